/*
 * Keeps the Mbft2 table of id and title pairs. insertRows loads the pairs from a JSON array in one
 * multi-row INSERT OR REPLACE, deleteAll clears the table, and listAll returns every row as a
 * FineEntry ordered by mb2_id.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.FineEntry;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbft2Store extends BaseDao {

    public Mbft2Store(Context context) {
        super(context);
    }

    /**
     * Column 0 is mb2_id and column 1 is mb2_titulo, as selected in listAll.
     */
    private FineEntry readRow(Cursor cursor) {
        FineEntry entry = new FineEntry();
        entry.setId(cursor.getInt(0));
        entry.setTitulo(cursor.getString(1));
        return entry;
    }

    /**
     * Only the cursor header is inspected, so an empty table still reports both columns.
     */
    @Override
    public int countColumns() {
        String table = "Mbft2";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        int size = cursor.getColumnCount();
        cursor.close();
        return size;
    }

    @Override
    public void insertRows(JSONArray jArray) throws JSONException {
        StringBuilder q1 = new StringBuilder();
        q1.append("INSERT OR REPLACE INTO Mbft2 ( mb2_id, mb2_titulo) values ");
        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < jArray.length(); i++) {
            if(i > 0){
                q1.append(",");
            }

            q1.append("(?,?)");
            JSONObject jsonObject = jArray.getJSONObject(i);
            builder.addArgument(jsonObject.getInt("mb2_id"), 1);
            builder.addArgument(jsonObject.getString("mb2_titulo"), 2);
        }

        SQLiteStatement statement = builder.buildStatement(q1.toString());
        // A pair whose id collides with a stored unique key overwrites that row.
        statement.execute();
        // Clear bindings
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // "1=1" is true for every row, so the whole table is emptied.
        database.delete("Mbft2", "1=1" , null);
    }

    /**
     * Returns every pair in mb2_id order, or an empty list when the table has no rows.
     */
    public List listAll() {
        List list = new ArrayList();
        String table = "Mbft2";
        String[] columns = { "mb2_id", "mb2_titulo" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mb2_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            FineEntry entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

}
