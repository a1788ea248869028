/*
 * Keeps the TagV2 table of tags, each with an id, a descricao and an optional pretty label.
 * insertRows loads the tags from positional JSON arrays. getAllTags and getByDescricao return
 * Driver objects through readTag, and getLabels builds display strings through readTagLabel after
 * joining the tags to their enquadramento links.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.Driver;
import util.AppUtils;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TagDao extends BaseDao {

    public TagDao(Context context) {
        super(context);
    }

    /**
     * The Driver setters receive tag_id as age, tag_descricao as name and tag_pretty as license,
     * in that column order.
     */
    private Driver readTag(Cursor cursor) {

        Driver result = new Driver();
        result.setAge(cursor.getInt(0));
        result.setName(cursor.getString(1));
        result.setLicense(cursor.getString(2));
        return result;
    }

    /**
     * Prefers tag_pretty at position 2 and falls back to tag_descricao at position 1 when pretty
     * is null or empty. For descricao "abc" and pretty "", the label is "abc".
     */
    private String readTagLabel(Cursor cursor) {
        return AppUtils.isNullOrEmpty(cursor.getString(2)) ? cursor.getString(1) :
                cursor.getString(2);
    }

    @Override
    public int countColumns() {

        Cursor cursor = database.query("TagV2", null, null, null, null, null, null);
        int result = cursor.getColumnCount();
        cursor.close();
        return result;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        cmd.append("INSERT OR REPLACE INTO TagV2 (");
        cmd.append(" tag_id,");
        cmd.append(" tag_descricao,");
        cmd.append(" tag_pretty) values ");

        for (int i = 0; i < rows.length(); i++) {

            if (i > 0) {
                cmd.append(",");
            }

            cmd.append("(?,?,?)");

            // Each row is [tag_id, descricao, pretty]. n rows give n (?,?,?) tuples and 3n
            // arguments in one statement.
            JSONArray row = rows.getJSONArray(i);
            sqb.addArgument(row.getInt(0), 1);
            sqb.addArgument(row.getString(1), 2);
            sqb.addArgument(row.getString(2), 2);
        }

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("TagV2", "1=1", null);
    }

    public List getAllTags() {

        List results = new ArrayList();

        String[] columns = new String[]{"tag_id", "tag_descricao", "tag_pretty",};

        Cursor cursor = database.query("TagV2", columns, null, null, null, null, "tag_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readTag(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public String[] getLabels() {
        String[] columns = new String[]{"tag_id", "tag_descricao", "tag_pretty"};

        // The left joins keep tags with no link, because their missing enq_ativo coalesces to 'S'.
        // A tag whose every link leads to an enquadramento with enq_ativo other than 'S' is
        // dropped, while one with at least one 'S' link stays. Grouping by the tag columns
        // collapses the extra rows from several links, so each tag appears once, in tag_id order.
        Cursor cursor = database.query("TagV2 t0" +
                                               " LEFT JOIN EnquadramentoTagV2 t1" +
                                               " ON t0.tag_id = t1.eta_tag_id" +
                                               " LEFT JOIN Enquadramento t2" +
                                               " ON t1.eta_enq_id = t2.enq_id ",
                                       columns,
                                       "coalesce(t2.enq_ativo, 'S') = 'S'",
                                       null,
                                       "tag_id, tag_descricao, tag_pretty",
                                       null,
                                       "tag_id", null);

        cursor.moveToFirst();
        // The array is sized from the grouped row count, so the loop fills every slot exactly
        // once.
        String[] results = new String[cursor.getCount()];
        int i = 0;

        while (!cursor.isAfterLast()) {
            results[i] = readTagLabel(cursor);
            cursor.moveToNext();
            i++;
        }

        cursor.close();

        return results;
    }

    public Driver getByDescricao(String code) {

        String[] columns = new String[]{"tag_id", "tag_descricao", "tag_pretty"};
        // The search text has its accents stripped and is lowercased before matching, so
        // tag_descricao must already be stored in that form for the equality test to match.
        Cursor cursor = database.query("TagV2", columns, "tag_descricao = ?",
                                       new String[]{AppUtils.stripAccents(code).toLowerCase()}, null,
                                       null, "tag_id", null);

        // Returns the match with the lowest tag_id, or null when nothing matches. The finally
        // block closes the cursor on both paths.
        try {

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return readTag(cursor);
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }
}
