/*
 * Keeps the MedidaAdministrativa table of administrative measures: it bulk loads the table from
 * JSON through BaseDao and lists active records. With 5 columns, BaseDao's 300-value budget gives
 * chunks of 60 rows, and insertRows writes each chunk with one INSERT OR REPLACE. A record counts
 * as active only when med_ativo is the text S, and both finders filter on that. open must be
 * called before any method, since all of them use the database field it sets.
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

import app.model2.AdministrativeMeasure;
import app.util.SqlStatementBuilder;

/**
 * Implements the BulkTable operations for MedidaAdministrativa and adds two read queries.
 */
public class MeasureDao extends BaseDao {

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public MeasureDao(Context context) {
		super(context);
	}

	/**
	 * Carrega o registro do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private AdministrativeMeasure readRecord(Cursor cursor) {
		// Indexes follow the columns arrays of the finders, so active receives med_ativo as text.
		AdministrativeMeasure record = new AdministrativeMeasure();
		record.setId(cursor.getInt(0));
		record.setRef(cursor.getString(1));
		record.setTitle(cursor.getString(2));
		record.setSummary(cursor.getString(3));
		record.setActive(cursor.getString(4));
		return record;
	}

	/**
	 * @see app.bulk.BulkTable#countColumns()
	 */
	@Override
	public int countColumns() {
		Cursor cursor = database.query("MedidaAdministrativa", null, null,
				null, null, null, null);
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
		sql.append("INSERT OR REPLACE INTO MedidaAdministrativa (");
		sql.append("med_id, med_ref, med_titulo, med_textoResumido, med_ativo) values ");
		SqlStatementBuilder builder = new SqlStatementBuilder(database);
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i > 0)
				sql.append(",");
			sql.append("(?,?,?,?,?)");
			JSONObject object = jsonArray.getJSONObject(i);
			builder.addArgument(object.getInt("med_id"), 1);
			builder.addArgument(object.getString("med_ref"), 2);
			builder.addArgument(object.getString("med_titulo"), 2);
			builder.addArgument(object.getString("med_textoResumido"), 2);
			// med_ativo is read with getString and stored as text, which is what the S comparisons
			// in the finders match against.
			builder.addArgument(object.getString("med_ativo"), 2);
		}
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
		database.delete("MedidaAdministrativa", "1=1", null);
	}

	/**
	 * Lista por ativas
	 * 
	 * @return Lista
	 */
	public List findActive() {
		List records = new ArrayList();
		String columns[] = { "med_id", "med_ref", "med_titulo",
				"med_textoResumido", "med_ativo" };
		// S is bound as a parameter, and results sort by med_titulo.
		Cursor cursor = database.query("MedidaAdministrativa", columns,
				"med_ativo = ?", new String[] { "S" }, null, null, "med_titulo", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AdministrativeMeasure record = readRecord(cursor);
			records.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return records;
	}

	/**
	 * Lista por ids
	 * 
	 * @param ids
	 * @return Lista
	 */
	public List findByIds(String ids) {
		List records = new ArrayList();
		String columns[] = { "med_id", "med_ref", "med_titulo",
				"med_textoResumido", "med_ativo" };
		// ids is pasted into the IN list as given, so it must be a comma-separated list such as
		// 3,7, which gives med_id in (3,7); results sort by med_id.
		Cursor cursor = database.query("MedidaAdministrativa", columns,
				"med_id in (" + ids + ") and med_ativo = 'S'", null, null,
				null, "med_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AdministrativeMeasure record = readRecord(cursor);
			records.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return records;
	}

}
