/*
 * Stores chapter rows of the Ctb table from JSON and lists them as Penalty objects through the
 * database handle inherited from BaseDao. insertRows writes the whole array with one INSERT OR
 * REPLACE, deleteAll empties the table, and listChapters reads the chapters back in ctb_id order,
 * using the positional fromCursor.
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

import app.model.Penalty;
import app.util.SqlStatementBuilder;

public class CapituloDao extends BaseDao {

    public CapituloDao(Context context) {
        super(context);
    }

    /**
     * Positions 0 to 3 follow the listChapters projection: ctb_id to points, ctb_capitulo to
     * description, ctb_titulo to article and ctb_artigos to severity.
     */
    private Penalty fromCursor(Cursor cursor) {
        Penalty x = new Penalty();
        x.setPoints(cursor.getInt(0));
        x.setDescription(cursor.getString(1));
        x.setArticle(cursor.getString(2));
        x.setSeverity(cursor.getString(3));
        return x;
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("Ctb", null, null, null, null, null, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Override
    public void insertRows(JSONArray arr) throws JSONException {
        // One (?,?,?,?) group and four bindings are added per JSON object, in column order, and
        // the whole batch runs as a single statement.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO Ctb (");
        sb.append(" ctb_id, ctb_capitulo, ctb_titulo, ctb_artigos");
        sb.append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < arr.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("(?,?,?,?)");

            // second argument: 1 binds an integer, 2 binds text
            JSONObject obj = arr.getJSONObject(i);
            builder.addArgument(obj.getInt("ctb_id"), 1);
            builder.addArgument(obj.getString("ctb_capitulo"), 2);
            builder.addArgument(obj.getString("ctb_titulo"), 2);
            builder.addArgument(obj.getString("ctb_artigos"), 2);

        }

        SQLiteStatement stmt = builder.buildStatement(sb.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("Ctb", "1=1", null);
    }

    public List listChapters() {
        List list = new ArrayList();

        // The LEFT JOIN with the COALESCE filter keeps chapters that have at least one active
        // detail row or no detail rows at all, and drops chapters whose detail rows are all
        // inactive; grouping on the four Ctb columns collapses the joined rows back to one per
        // chapter.
        Cursor cursor = database.query("Ctb t0 LEFT JOIN CtbDetalhe t1 on (t0.ctb_id = t1.ctd_ctb_id) ",
                new String[]{"ctb_id", "ctb_capitulo", "ctb_titulo", "ctb_artigos"},
                "COALESCE(ctd_ativo, 'S') = 'S'", null, "ctb_id, ctb_capitulo, ctb_titulo, ctb_artigos", null, "ctb_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Penalty x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

}
