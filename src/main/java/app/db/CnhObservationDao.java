/*
 * Loads CNH observation records from JSON into ObservacoesCNH and reads them back as Curso
 * objects, through three list queries that filter on related norms or on the numeric value of
 * ocnh_codigo, plus a lookup by id. The database handle comes from BaseDao, and every read maps
 * the same eleven-column projection through fromCursor.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Curso;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnhObservationDao extends BaseDao {

	public CnhObservationDao(Context context) {
		super(context);
	}

	/**
	 * Relies on the projection order every query here uses; ocnh_id and ocnh_versao are read as
	 * ints, the rest as strings.
	 */
	private Curso fromCursor(Cursor cursor) {
		Curso curso = new Curso();
		curso.setId(cursor.getInt(0));
		curso.setCodigo(cursor.getString(1));
		curso.setTextoOriginal(cursor.getString(2));
		curso.setTextoImpresso(cursor.getString(3));
		curso.setTitulo(cursor.getString(4));
		curso.setInfracoes(cursor.getString(5));
		curso.setProvidencias(cursor.getString(6));
		curso.setInformacoesAgente(cursor.getString(7));
		curso.setReferenciaLegal(cursor.getString(8));
		curso.setVersao(cursor.getInt(9));
		curso.setNormasRelacionadas(cursor.getString(10));
		return curso;
	}

	/**
	 * Opens a cursor over the whole table only to read its column count, closing it before
	 * returning.
	 */
	@Override
	public int countColumns() {
		Cursor cursor = database.query("ObservacoesCNH", null, null, null, null, null, null);
		int count = cursor.getColumnCount();
		cursor.close();
		return count;
	}

	/**
	 * All JSON objects go into one statement: each adds an eleven-placeholder group and eleven
	 * arguments in column order, so three objects bind 33 values. A row with a conflicting key is
	 * replaced, and an empty array leaves the statement with no value groups.
	 */
	@Override
	public void insertRows(JSONArray jsonArray) throws JSONException {
		StringBuilder sql = new StringBuilder();
		sql.append(
				"INSERT OR REPLACE INTO ObservacoesCNH ( ocnh_id, ocnh_codigo, ocnh_textoOriginal, ocnh_textoImpresso, " +
				"ocnh_titulo, ocnh_infracoes, ocnh_providencias,  ocnh_informacoesAgente, ocnh_referenciaLegal, " +
				"ocnh_versao, ocnh_normasRelacionadas) values ");
        SqlStatementBuilder stmtBuilder = new SqlStatementBuilder(database);
		JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i > 0) {
            	sql.append(",");
        	}
        	sql.append("(?,?,?,?,?,?,?,?,?,?,?)");
			json = jsonArray.getJSONObject(i);
			// argument type: 1 = integer, 2 = string
			stmtBuilder.addArgument(json.getInt("ocnh_id"), 1);
			stmtBuilder.addArgument(json.getString("ocnh_codigo"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_textoOriginal"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_textoImpresso"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_titulo"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_infracoes"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_providencias"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_informacoesAgente"), 2);
			stmtBuilder.addArgument(json.getString("ocnh_referenciaLegal"), 2);
			stmtBuilder.addArgument(json.getInt("ocnh_versao"), 1);
			stmtBuilder.addArgument(json.getString("ocnh_normasRelacionadas"), 2);
        }
        SQLiteStatement stmt = stmtBuilder.buildStatement(sql.toString());
		stmt.execute();
		stmt.clearBindings();
		stmt.close();
	}

	/**
	 * The always-true clause removes every row.
	 */
	@Override
	public void deleteAll() {
		database.delete("ObservacoesCNH", "1=1", null);
	}

	/**
	 * Coalescing null to '' excludes both null and empty ocnh_normasRelacionadas.
	 */
	public ArrayList findWithRelatedNorms() {
		ArrayList items = new ArrayList();
		Cursor cursor = database.query("ObservacoesCNH", 
			      new String[] { "ocnh_id", "ocnh_codigo", "ocnh_textoOriginal", 
			          "ocnh_textoImpresso", "ocnh_titulo", "ocnh_infracoes", 
			          "ocnh_providencias", "ocnh_informacoesAgente", "ocnh_referenciaLegal",
			          "ocnh_versao", "ocnh_normasRelacionadas" },
				"coalesce(ocnh_normasRelacionadas, '') <> ''" , null, null, null, "ocnh_id", null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and the list stays empty.
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursor(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}

	/**
	 * In SQLite the type name unsigned gives NUMERIC affinity, so "12" casts to 12 and non-numeric
	 * text casts to 0; only codes above zero are returned.
	 */
	public ArrayList findWithPositiveCode() {
		ArrayList items = new ArrayList();
		Cursor cursor = database.query("ObservacoesCNH", 
			      new String[] { "ocnh_id", "ocnh_codigo", "ocnh_textoOriginal", 
			          "ocnh_textoImpresso", "ocnh_titulo", "ocnh_infracoes", 
			          "ocnh_providencias", "ocnh_informacoesAgente", "ocnh_referenciaLegal",
			          "ocnh_versao", "ocnh_normasRelacionadas" },
				"cast(ocnh_codigo as unsigned) > 0" , null, null, null, "ocnh_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursor(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}

	/**
	 * Complement of findWithPositiveCode: "0", "00" or non-numeric text cast to 0, while a null
	 * code casts to null and appears in neither list.
	 */
	public ArrayList findWithZeroCode() {
		ArrayList items = new ArrayList();
		Cursor cursor = database.query("ObservacoesCNH", 
			      new String[] { "ocnh_id", "ocnh_codigo", "ocnh_textoOriginal", 
			          "ocnh_textoImpresso", "ocnh_titulo", "ocnh_infracoes", 
			          "ocnh_providencias", "ocnh_informacoesAgente", "ocnh_referenciaLegal",
			          "ocnh_versao", "ocnh_normasRelacionadas" },
				"cast(ocnh_codigo as unsigned) = 0" , null, null, null, "ocnh_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursor(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}

	/**
	 * Returns an empty Curso when nothing matches; the id is concatenated into the filter.
	 */
	public Curso findById(Integer id) {
		Curso result = new Curso();
		Cursor cursor = database.query("ObservacoesCNH", 
			      new String[] { "ocnh_id", "ocnh_codigo", "ocnh_textoOriginal", 
			          "ocnh_textoImpresso", "ocnh_titulo", "ocnh_infracoes", 
			          "ocnh_providencias", "ocnh_informacoesAgente", "ocnh_referenciaLegal",
			          "ocnh_versao", "ocnh_normasRelacionadas" },
				"ocnh_id = " + id, null, null, null, "ocnh_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      result = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return result;
	}

}
