/*
 * Keeps the SinistroTransito table, a tree of items linked by sin_parent_id and marked active by
 * sin_ativo. insertRows loads a JSON batch in one INSERT OR REPLACE. The query methods read only
 * active rows: all of them, one by id, the roots, or the children of one parent. Each query
 * returns rows in sin_id order and decodes them through readSinistro. A parent id of 0 or null
 * marks a root.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model2.Sinistro;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinistroDao extends BaseDao {

    public SinistroDao(Context context) {
        super(context);
    }

    /**
     * Positions follow the columns arrays of the queries below: 0 sin_id, 1 sin_parent_id, 2
     * sin_titulo, 3 sin_conteudo, 4 sin_ativo.
     */
    private Sinistro readSinistro(Cursor cursor) {

        Sinistro result = new Sinistro();
        result.setId(cursor.getInt(0));
        result.setParentId(cursor.getInt(1));
        result.setTitulo(cursor.getString(2));
        result.setConteudo(cursor.getString(3));
        result.setAtivo(cursor.getInt(4));
        return result;
    }

    @Override
    public int countColumns() {

        Cursor cursor = database.query("SinistroTransito", null, null, null, null, null, null);
        int result = cursor.getColumnCount();
        cursor.close();
        return result;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        cmd.append("INSERT OR REPLACE INTO SinistroTransito (");
        cmd.append(" sin_id,");
        cmd.append(" sin_parent_id,");
        cmd.append(" sin_titulo,");
        cmd.append(" sin_conteudo,");
        cmd.append(" sin_ativo) values ");

        // Each row adds one (?,?,?,?,?) tuple and five arguments, so three rows give fifteen
        // arguments. Any JSONException stops the batch before execute and leaves the table
        // unchanged. Callers pass at least one row.
        for (int i = 0; i < rows.length(); i++) {

            if (i > 0) {
                cmd.append(",");
            }

            cmd.append("(?,?,?,?,?)");

            JSONObject row = rows.getJSONObject(i);
            sqb.addArgument(row.getInt("sin_id"), 1);
            // an empty sin_parent_id is stored as 0
            String parentIdText = row.getString("sin_parent_id");
            // For example, "" is bound as 0, which makes the item a root. Any other text goes
            // through getInt and must read as a number.
            int parentId = parentIdText.equals("") ? 0 : row.getInt("sin_parent_id");
            sqb.addArgument(parentId, 1);
            sqb.addArgument(row.getString("sin_titulo"), 2);
            sqb.addArgument(row.getString("sin_conteudo"), 2);
            sqb.addArgument(row.getInt("sin_ativo"), 1);
        }

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("SinistroTransito", "1=1", null);
    }

    public List getAllActive() {

        List results = new ArrayList();

        String[] columns = new String[]{
            "sin_id",
            "sin_parent_id",
            "sin_titulo",
            "sin_conteudo",
            "sin_ativo"};

        // Returns every active row, roots and children together, ordered only by sin_id.
        Cursor cursor = database.query("SinistroTransito", columns, "sin_ativo = 1",
                                              null, null, null, "sin_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readSinistro(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public Sinistro getById(Integer id) {

        Sinistro sin = new Sinistro();

        String[] columns = new String[]{
            "sin_id",
            "sin_parent_id",
            "sin_titulo",
            "sin_conteudo",
            "sin_ativo"};

        // Inactive rows are excluded, so an id that exists but has sin_ativo other than 1 gives
        // the same result as a missing id: the empty Sinistro made above, never null.
        String where = "sin_ativo = 1 and sin_id = " + id;
        Cursor cursor = database.query("SinistroTransito", columns, where, null, null, null, "sin_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            sin = readSinistro(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return sin;
    }

    public List getRootActive() {

        List results = new ArrayList();

        String[] columns = new String[]{
            "sin_id",
            "sin_parent_id",
            "sin_titulo",
            "sin_conteudo",
            "sin_ativo"};

        // coalesce makes a null parent count the same as 0, which is the value insertRows stores
        // for an empty parent.
        Cursor cursor = database.query("SinistroTransito", columns,
                                       "sin_ativo = 1 and coalesce(sin_parent_id, 0) = 0", null,
                                       null, null, "sin_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readSinistro(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public List getChildrenActive(Integer parentId) {

        List results = new ArrayList();

        String[] columns = new String[]{
            "sin_id",
            "sin_parent_id",
            "sin_titulo",
            "sin_conteudo",
            "sin_ativo"};

        // Uses the same coalesce as getRootActive, so getChildrenActive(0) returns exactly the
        // active roots. A null parentId becomes "= null" in the SQL, which matches no row.
        Cursor cursor = database.query("SinistroTransito", columns,
                                       "sin_ativo = 1 and coalesce(sin_parent_id, 0) = " +
                                               parentId,
                                       null, null, null, "sin_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(readSinistro(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }
}
