/*
 * Mirrors the Itt table of items locally. insertRows loads a JSON array of item records in one
 * multi-row INSERT OR REPLACE, and deleteAll empties the table. The list and find methods read
 * rows back in itt_id order as ItemEntry objects. Every read goes through readRow, so each query
 * has to select the same nine columns in the same order. All methods use the database handle
 * inherited from BaseDao.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model2.ItemEntry;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemStore extends BaseDao {

    public ItemStore(Context context) {
        super(context);
    }

    /**
     * Reads columns by position, 0 to 8, in the order itt_id through itt_type, as listed in every
     * query below.
     */
    private ItemEntry readRow(Cursor cursor) {
        ItemEntry entry = new ItemEntry();
        entry.setId(cursor.getInt(0));
        entry.setTextButton(cursor.getString(1));
        entry.setIcon(cursor.getString(2));
        entry.setItemId(cursor.getString(3));
        entry.setDescription(cursor.getString(4));
        entry.setUf(cursor.getString(5));
        entry.setOcupacao(cursor.getString(6));
        entry.setFonte(cursor.getString(7));
        entry.setType(cursor.getString(8));
        return entry;
    }

    /**
     * Queries the whole table only to read its header; the column count does not depend on the
     * rows, so an empty table still reports every column.
     */
    @Override
    public int countColumns() {
        String table = "Itt";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        int size = cursor.getColumnCount();
        cursor.close();
        return size;
    }

    @Override
    public void insertRows(JSONArray jArray) throws JSONException {
        StringBuilder q1 = new StringBuilder();
        q1.append("INSERT OR REPLACE INTO Itt ( itt_id, itt_text_button, itt_icon, itt_item_id, itt_description, itt_uf, itt_ocupacao, itt_fonte, itt_type) values ");
        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < jArray.length(); i++) {
            if(i > 0){
                q1.append(",");
            }

            q1.append("(?,?,?,?,?,?,?,?,?)");
            // getJSONObject, getInt and getString throw JSONException for a missing or mistyped
            // key. That exits the method before the statement is built or executed, so no part of
            // the batch is written.
            JSONObject jsonObject = jArray.getJSONObject(i);
            builder.addArgument(jsonObject.getInt("itt_id"), 1);
            builder.addArgument(jsonObject.getString("itt_text_button"), 2);
            builder.addArgument(jsonObject.getString("itt_icon"), 2);
            builder.addArgument(jsonObject.getString("itt_item_id"), 2);
            builder.addArgument(jsonObject.getString("itt_description"), 2);
            builder.addArgument(jsonObject.getString("itt_uf"), 2);
            builder.addArgument(jsonObject.getString("itt_ocupacao"), 2);
            builder.addArgument(jsonObject.getString("itt_fonte"), 2);
            builder.addArgument(jsonObject.getString("itt_type"), 2);
        }

        SQLiteStatement statement = builder.buildStatement(q1.toString());
        // With INSERT OR REPLACE, an incoming row that collides with a stored row on a unique key
        // replaces it instead of failing the whole batch.
        statement.execute();
        // Clear bindings
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // The "1=1" condition is true for every row, so the whole table is cleared.
        database.delete("Itt", "1=1" , null);
    }

    public List listAll() {
        List list = new ArrayList();
        String table = "Itt";
        String[] columns = { "itt_id", "itt_text_button", "itt_icon", "itt_item_id", "itt_description", "itt_uf", "itt_ocupacao", "itt_fonte", "itt_type" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "itt_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ItemEntry entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }


    /**
     * With idEnquadramento 12 the pattern is "%|enq12|%". It matches an itt_item_id such as
     * "|enq5|enq12|" but not "|enq123|", because the closing pipe has to follow the number
     * directly. A null id turns into the text "%|enqnull|%". Rows must also have itt_uf equal to
     * uf.
     */
    public List findByUfAndItem(Integer idEnquadramento, String uf) {
        List list = new ArrayList();
        String table = "Itt";
        String[] columns = { "itt_id", "itt_text_button", "itt_icon", "itt_item_id", "itt_description", "itt_uf", "itt_ocupacao", "itt_fonte", "itt_type" };
        String selection = "itt_uf = ? and itt_item_id like ?";
        String[] selectionArgs = { uf, "%|enq" +idEnquadramento + "|%"
        };
        String groupBy = null;
        String having = null;
        String orderBy = "itt_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ItemEntry entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Exact, parameter-bound match on itt_type, returned in itt_id order; no match gives an empty
     * list.
     */
    public List findByType(String paramType) {
        List list = new ArrayList();
        String table = "Itt";
        String[] columns = { "itt_id", "itt_text_button", "itt_icon", "itt_item_id", "itt_description", "itt_uf", "itt_ocupacao", "itt_fonte", "itt_type" };
        String selection = "itt_type = ?";
        String[] selectionArgs = { paramType
        };
        String groupBy = null;
        String having = null;
        String orderBy = "itt_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ItemEntry entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Only the row count matters here, so the column list and ordering do not affect the result.
     * It is true as soon as the table holds one row.
     */
    public boolean hasAny() {
        String table = "Itt";
        String[] columns = { "itt_id", "itt_text_button", "itt_icon", "itt_item_id", "itt_description", "itt_uf", "itt_ocupacao", "itt_fonte", "itt_type" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "itt_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
            return false;
        }
    }

}
