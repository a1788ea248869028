/*
 * Keeps the links between enquadramento ids and tag ids in EnquadramentoTagV2. insertRows
 * bulk-loads the links, deleteAll clears them and getByTagIds reads the links for a set of tags.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Counter;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EnquadramentoTagDao extends BaseDao {

    public EnquadramentoTagDao(Context context) {
        super(context);
    }

    /**
     * Column 0 goes into count and column 1 into total. With the columns getByTagIds asks for,
     * that is the tag id and the enquadramento id.
     */
    private Counter readEnquadramentoTag(Cursor cursor) {

        Counter result = new Counter();
        result.setCount(cursor.getInt(0));
        result.setTotal(cursor.getInt(1));
        return result;
    }

    @Override
    public int countColumns() {

        Cursor cursor = database.query("EnquadramentoTagV2", null, null, null, null, null, null);
        int result = cursor.getColumnCount();
        cursor.close();
        return result;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        cmd.append("INSERT OR REPLACE INTO EnquadramentoTagV2 (");
        cmd.append("eta_enq_id,");
        cmd.append(" eta_tag_id) values ");

        for (int i = 0; i < rows.length(); i++) {

            if (i > 0) {
                cmd.append(",");
            }

            cmd.append("(?,?)");

            // Each row is a positional JSON array of [enquadramento id, tag id]. Two rows build
            // values (?,?),(?,?) with four arguments, all in one statement.
            JSONArray row = rows.getJSONArray(i);
            sqb.addArgument(row.getInt(0), 1);
            sqb.addArgument(row.getInt(1), 1);
        }

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("EnquadramentoTagV2", "1=1", null);
    }

    public List getByTagIds(String tagIds) {

        List results = new ArrayList();

        String[] columns = new String[]{"eta_tag_id", "eta_enq_id",};

        // tagIds is pasted into the IN list as SQL text, so it must be a comma-separated list of
        // ids: "3,5" gives eta_tag_id in (3,5). Results come back in tag id order.
        Cursor cursor = database.query("EnquadramentoTagV2", columns, "eta_tag_id in (" + tagIds +
                ")",
                                       null, null, null, "eta_tag_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readEnquadramentoTag(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }
}
