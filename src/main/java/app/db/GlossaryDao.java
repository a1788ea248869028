/*
 * Mirrors glossary terms from JSON into the CtbAnexo table and lists them back as Owner objects
 * ordered by cta_id, using the database handle held by BaseDao.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Owner;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlossaryDao extends BaseDao {

	public GlossaryDao(Context context) {
		super(context);
	}

	/**
	 * cta_id goes to number, cta_termo to document and cta_conceito to name.
	 */
	private Owner fromCursor(Cursor cursor) {
		Owner glossary = new Owner();
		glossary.setNumber(cursor.getInt(0));
		glossary.setDocument(cursor.getString(1));
		glossary.setName(cursor.getString(2));
		return glossary;
	}

	@Override
	public int countColumns() {
		// Opens a cursor over all columns only to count them.
		Cursor cursor = database.query("CtbAnexo", null, null, null, null, null, null);
		int count = cursor.getColumnCount();
		cursor.close();
		return count;
	}

	/**
	 * Packs every JSON object into one INSERT OR REPLACE with a (?,?,?) group each, arguments
	 * added in matching order; the array must hold at least one object.
	 */
	@Override
	public void insertRows(JSONArray jsonArray) throws JSONException {
		StringBuilder sql = new StringBuilder();
		sql.append(
				"INSERT OR REPLACE INTO CtbAnexo ( cta_id, cta_termo, cta_conceito) values ");
        SqlStatementBuilder stmtBuilder = new SqlStatementBuilder(database);
		JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (i > 0) {
            	sql.append(",");
        	}
        	sql.append("(?,?,?)");
			json = jsonArray.getJSONObject(i);
			// argument type: 1 = integer, 2 = string
			stmtBuilder.addArgument(json.getInt("cta_id"), 1);
			stmtBuilder.addArgument(json.getString("cta_termo"), 2);
			stmtBuilder.addArgument(json.getString("cta_conceito"), 2);
        }
        SQLiteStatement stmt = stmtBuilder.buildStatement(sql.toString());
		stmt.execute();
		stmt.clearBindings();
		stmt.close();
	}

	@Override
	public void deleteAll() {
		database.delete("CtbAnexo", "1=1", null);
	}

	/**
	 * Returns every row sorted by cta_id, or an empty list for an empty table.
	 */
	public List findAll() {
		List items = new ArrayList();
		Cursor cursor = database.query("CtbAnexo", 
			      new String[] { "cta_id", "cta_termo", "cta_conceito" },
				null, null, null,
				null, "cta_id", null);
		cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	items.add(fromCursor(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
		
		return items;
	}

}
