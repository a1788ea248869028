/*
 * Keeps the AnexoA table: replaces its rows in bulk from JSON and reads them back as FormA
 * objects. Through BaseDao, insertAll takes countColumns and divides the 300-value budget by it to
 * get rows per chunk. It then calls insertRows once per chunk inside one transaction, and halves
 * the chunk after a failure. For example, a table with 10 columns gives 30 rows, so each statement
 * binds 300 values. open must run before any method here, since every one uses the database field
 * it sets.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.FormA;
import app.util.SqlStatementBuilder;

/**
 * Serviços de DAO de Anexo A
 * 
 */
public class AnnexDao extends BaseDao {

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public AnnexDao(Context context) {
		super(context);
	}

	/**
	 * Carrega o item do Anexo A do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private FormA readAnnex(Cursor cursor) {
		FormA annex = new FormA();
		annex.setSequence(cursor.getInt(0));
		annex.setName(cursor.getString(1));
		annex.setDocument(cursor.getString(2));
		annex.setAddress(cursor.getString(3));
		annex.setCity(cursor.getString(4));
		annex.setZip(cursor.getString(5));
		annex.setPhone(cursor.getString(6));
		annex.setEmail(cursor.getString(7));
		annex.setGroup(cursor.getString(8));
		annex.setKind(cursor.getInt(9));
		return annex;
	}

	/**
	 * @see app.bulk.BulkTable#countColumns()
	 */
	@Override
	public int countColumns() {
		// Selects every column only to read the table's column count, which sizes the insert
		// chunks.
		Cursor cursor = database.query("AnexoA", null, null, null, null, null,
				null);
		int result = cursor.getColumnCount();
		cursor.close();
		return result;
	}

	/**
	 * @see app.bulk.BulkTable#insertRows(org.json.JSONArray)
	 */
	@Override
	public void insertRows(JSONArray jsonArray) throws JSONException {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE INTO AnexoA (");
		// The column list fixes the order of the ten placeholders per row and of the addArgument
		// calls below; a change to one needs the same change to the others.
		sql.append(" aneA_id, aneA_equipamento, aneA_obrigatoriedade, aneA_norma, aneA_observacoes, aneA_tags, aneA_status, aneA_docRelacionados, aneA_infracoes, aneA_ativo) values ");
		SqlStatementBuilder builder = new SqlStatementBuilder(database);
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i > 0)
				sql.append(",");
			sql.append("(?,?,?,?,?,?,?,?,?,?)");
			// A missing key or wrong type in any object throws JSONException before the statement
			// is built, so no row of this chunk is written.
			JSONObject object = jsonArray.getJSONObject(i);
			builder.addArgument(object.getInt("aneA_id"), 1);
			builder.addArgument(object.getString("aneA_equipamento"), 2);
			builder.addArgument(object.getString("aneA_obrigatoriedade"), 2);
			builder.addArgument(object.getString("aneA_norma"), 2);
			builder.addArgument(object.getString("aneA_observacoes"), 2);
			builder.addArgument(object.getString("aneA_tags"), 2);
			builder.addArgument(object.getString("aneA_status"), 2);
			builder.addArgument(object.getString("aneA_docRelacionados"), 2);
			builder.addArgument(object.getString("aneA_infracoes"), 2);
			builder.addArgument(object.getInt("aneA_ativo"), 1);
		}
		// One execute writes the whole chunk; a row that hits a uniqueness constraint replaces the
		// existing row.
		SQLiteStatement statement = builder.buildStatement(sql.toString());
		statement.execute();
		statement.clearBindings();
		statement.close();
	}

	/**
	 * @see app.bulk.BulkTable#deleteAll()
	 */
	@Override
	public void deleteAll() {
		database.delete("AnexoA", "1=1", null);
	}

	/**
	 * Lista os itens ativos
	 * 
	 * @return Lista
	 */
	public List findActive() {
		List annex = new ArrayList();
		String columns[] = { "aneA_id", "aneA_equipamento",
				  "aneA_obrigatoriedade",
				"aneA_norma", "aneA_observacoes", "aneA_tags", "aneA_status",
				"aneA_docRelacionados", "aneA_infracoes", "aneA_ativo" };
		// coalesce counts a NULL aneA_ativo as active, so only rows holding some other value are
		// left out; results are sorted by aneA_equipamento.
		Cursor cursor = database.query("AnexoA", columns,
				"coalesce(aneA_ativo, 1) = 1",
				null, null, null, "aneA_equipamento", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FormA item = readAnnex(cursor);
			annex.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return annex;
	}

	/**
	 * Localiza pelo ID
	 * 
	 * @param id ID
	 * @return Anexo A
	 */
	public FormA findById(Integer id) {
		FormA annex = new FormA();
		String columns[] = {  "aneA_id", "aneA_equipamento",
				  "aneA_obrigatoriedade",
				"aneA_norma", "aneA_observacoes", "aneA_tags", "aneA_status",
				"aneA_docRelacionados", "aneA_infracoes", "aneA_ativo" };
		// When no row matches, an empty FormA comes back; if several matched, the last one read
		// would win.
		Cursor cursor = database.query("AnexoA", columns,
				"aneA_id = "+id,
				null, null, null, "aneA_equipamento", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			annex = readAnnex(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return annex;
	}

}
