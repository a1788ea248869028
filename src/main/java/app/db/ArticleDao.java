/*
 * Keeps the Artigo table in step with JSON rows and reads single articles back as Deadline
 * objects. It uses the database field provided by BaseDao, and its countColumns, insertRows and
 * deleteAll override BaseDao methods.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Deadline;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDao extends BaseDao {

	public ArticleDao(Context context) {
		super(context);
	}

	/**
	 * Positional mapping of the seven Artigo columns in findById's order: art_id goes to dayCount,
	 * art_numero to maxDays, and the five text columns to the remaining setters in order.
	 */
	private Deadline fromCursor(Cursor cursor) {
		Deadline deadline = new Deadline();
		deadline.setDayCount(cursor.getInt(0));
		deadline.setMaxDays(cursor.getInt(1));
		deadline.setStartDate(cursor.getString(2));
		deadline.setWarnDate(cursor.getString(3));
		deadline.setEndDate(cursor.getString(4));
		deadline.setLimit(cursor.getString(5));
		deadline.setLastDate(cursor.getString(6));
		return deadline;
	}

	@Override
	public int countColumns() {
		Cursor cursor = database.query("Artigo", null, null, null, null, null, null);
		int count = cursor.getColumnCount();
		cursor.close();
		return count;
	}

	/**
	 * Builds one multi-row INSERT OR REPLACE with a seven-placeholder group per JSON object and
	 * adds arguments in the same order, so two objects bind 14 values. The array needs at least
	 * one element, and a missing key throws JSONException before anything runs.
	 */
	@Override
	public void insertRows(JSONArray jsonArray) throws JSONException {
		StringBuilder sql = new StringBuilder();
		sql.append(
				"INSERT OR REPLACE INTO Artigo (art_id, art_numero, art_inciso, " +
				"art_alinea, art_paragrafo, art_tipificacaoLegal, art_letraDaLei) values ");
		SqlStatementBuilder stmtBuilder = new SqlStatementBuilder(database);
		JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i > 0) {
            	sql.append(",");
        	}
        	sql.append("(?,?,?,?,?,?,?)");
			json = jsonArray.getJSONObject(i);
			// argument type: 1 = integer, 2 = string
			stmtBuilder.addArgument(json.getInt("art_id"), 1);
			stmtBuilder.addArgument(json.getInt("art_numero"), 1);
			stmtBuilder.addArgument(json.getString("art_inciso"), 2);
			stmtBuilder.addArgument(json.getString("art_alinea"), 2);
			stmtBuilder.addArgument(json.getString("art_paragrafo"), 2);
			stmtBuilder.addArgument(json.getString("art_tipificacaoLegal"), 2);
			stmtBuilder.addArgument(json.getString("art_letraDaLei"), 2);
        }
        SQLiteStatement stmt = stmtBuilder.buildStatement(sql.toString());
		stmt.execute();
		stmt.clearBindings();
		stmt.close();
	}

	@Override
	public void deleteAll() {
		database.delete("Artigo", "1=1", null);
	}

	/**
	 * id is concatenated into the filter; an empty Deadline is returned when no row matches.
	 */
	public Deadline findById(Integer id) {
		Deadline result = new Deadline();
		Cursor cursor = database.query("Artigo", 
			      new String[] { "art_id", "art_numero", "art_inciso", 
			          "art_alinea", "art_paragrafo", "art_tipificacaoLegal", "art_letraDaLei" },
				"art_id = " + id, null, null, null, "art_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      result = fromCursor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return result;
	}

}
