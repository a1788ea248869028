/*
 * Keeps the Mbft1 table of id and title pairs. insertRows loads the pairs from a JSON array in one
 * multi-row INSERT OR REPLACE, deleteAll clears the table, and listAll returns every row as an
 * Mbft1Entry in mb1_id order.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Mbft1Entry;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbft1Store extends BaseDao {

    public Mbft1Store(Context context) {
        super(context);
    }

    /**
     * Column 0 is mb1_id and column 1 is mb1_titulo, matching the selection in listAll.
     */
    private Mbft1Entry readRow(Cursor cursor) {
        Mbft1Entry entry = new Mbft1Entry();
        entry.setId(cursor.getInt(0));
        entry.setTitulo(cursor.getString(1));
        return entry;
    }

    /**
     * Reads only the cursor header, so an empty table still reports both columns.
     */
    @Override
    public int countColumns() {
        String table = "Mbft1";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        int size = cursor.getColumnCount();
        cursor.close();
        return size;
    }

    @Override
    public void insertRows(JSONArray jArray) throws JSONException {
        StringBuilder q1 = new StringBuilder();
        q1.append("INSERT OR REPLACE INTO Mbft1 ( mb1_id, mb1_titulo) values ");
        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < jArray.length(); i++) {
            if(i > 0){
                q1.append(",");
            }

            q1.append("(?,?)");
            JSONObject jsonObject = jArray.getJSONObject(i);
            builder.addArgument(jsonObject.getInt("mb1_id"), 1);
            builder.addArgument(jsonObject.getString("mb1_titulo"), 2);
        }

        SQLiteStatement statement = builder.buildStatement(q1.toString());
        // A pair whose id collides with a stored unique key replaces that row.
        statement.execute();
        // Clear bindings
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // "1=1" is true for every row.
        database.delete("Mbft1", "1=1" , null);
    }

    /**
     * Returns all pairs ordered by mb1_id, or an empty list when the table is empty.
     */
    public List listAll() {
        List list = new ArrayList();
        String table = "Mbft1";
        String[] columns = { "mb1_id", "mb1_titulo" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mb1_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Mbft1Entry entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

}
