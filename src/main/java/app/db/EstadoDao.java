/*
 * Stores Estado rows (est_id, est_uf). They are loaded in bulk by insertRows or one at a time by
 * insertEstado, read back by id through readEstado, and edited through updateUf.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Estado;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstadoDao extends BaseDao {

    public EstadoDao(Context context) {
        super(context);
    }

    private Estado readEstado(Cursor cursor) {

        Estado result = new Estado();
        // Column 0 is est_id and column 1 is est_uf, matching the column list in getById.
        result.setId(cursor.getInt(0));
        result.setUf(cursor.getString(1));
        return result;
    }

    @Override
    public int countColumns() {

        Cursor cursor = database.query("Estado", null, null, null, null, null, null);
        int result = cursor.getColumnCount();
        cursor.close();
        return result;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        cmd.append("INSERT OR REPLACE INTO Estado (");
        cmd.append(" est_id,");
        cmd.append(" est_uf) values ");

        // Rows are JSON objects with est_id and est_uf. n rows build n (?,?) tuples and 2n
        // arguments in one statement. A JSONException on any row stops the batch before anything
        // is written.
        for (int i = 0; i < rows.length(); i++) {

            if (i > 0) {
                cmd.append(",");
            }

            cmd.append("(?,?)");

            JSONObject row = rows.getJSONObject(i);
            sqb.addArgument(row.getInt("est_id"), 1);
            sqb.addArgument(row.getString("est_uf"), 2);
        }

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("Estado", "1=1", null);
    }

    /**
     * This is a plain insert with no conflict clause, unlike the INSERT OR REPLACE of insertRows,
     * so it does not replace an existing row.
     */
    public void insertEstado(Integer key, String value) {

        ContentValues values = new ContentValues();
        values.put("est_id", key);
        values.put("est_uf", value);
        database.insert("Estado", null, values);
    }

    public Estado getById(Integer id) {

        Estado result = new Estado();
        String[] columns = new String[]{"est_id", "est_uf"};
        Cursor cursor = database.query("Estado", columns, "est_id=" + id, null, null,
                                       null, "est_id", null);

        // With no matching row, the blank Estado made above is returned. With several matches, the
        // loop keeps the last one in est_id order.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            result = readEstado(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    /**
     * Changes only est_uf, and only on rows whose est_id equals key. If no row matches, nothing
     * changes.
     */
    public void updateUf(Integer key, String value) {
        ContentValues values = new ContentValues();
        values.put("est_uf", value);
        database.update("Estado", values, "est_id=" + key, null);
    }
}
