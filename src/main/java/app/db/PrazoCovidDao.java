/*
 * Fills the PrazosCovid table from JSON and reads its rows back as PrazoCovid objects through the
 * database handle inherited from BaseDao. insertRows writes the whole array in one INSERT OR
 * REPLACE, storing empty parent and order fields as 0, and deleteAll clears the table. Every query
 * keeps only rows with pra_ativo = 1 and projects the eleven pra_ columns in insertRows order,
 * which the positional fromCursor relies on.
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

import app.model2.PrazoCovid;
import app.util.SqlStatementBuilder;

public class PrazoCovidDao extends BaseDao {

    public PrazoCovidDao(Context context) {
        super(context);
    }

    /**
     * Integers sit at positions 0, 1, 5 and 7 (id, parent id, order, active flag); the other
     * positions are text.
     */
    private PrazoCovid fromCursor(Cursor cursor) {
        PrazoCovid x = new PrazoCovid();

        x.setId(cursor.getInt(0));
        x.setParentId(cursor.getInt(1));
        x.setState(cursor.getString(2));
        x.setNorms(cursor.getString(3));
        x.setContent(cursor.getString(4));
        x.setOrder(cursor.getInt(5));
        x.setInfractions(cursor.getString(6));
        x.setActive(cursor.getInt(7));
        x.setAction(cursor.getString(8));
        x.setAgentInfo(cursor.getString(9));
        x.setTopic(cursor.getString(10));

        return x;
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("PrazosCovid", null, null, null, null, null, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Override
    public void insertRows(JSONArray arr) throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO PrazosCovid (");
        sb.append(" pra_id, pra_parent_id, pra_estado, pra_normas, pra_conteudo, pra_ordem, pra_infracoes, pra_ativo, pra_acao, pra_infoAgente, pra_topico");
        sb.append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < arr.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Eleven placeholders per object, so 2 objects give two groups and 22 bindings, in the
            // order of the column list.
            sb.append("(?,?,?,?,?,?,?,?,?,?,?)");

            // second argument: 1 binds an integer, 2 binds text
            JSONObject obj = arr.getJSONObject(i);
            builder.addArgument(obj.getInt("pra_id"), 1);
            // An empty pra_parent_id string is stored as 0 rather than being passed to getInt,
            // which would throw on it; any other value must parse as an int. For example, ""
            // becomes 0 and "7" becomes 7.
            builder.addArgument(obj.getString("pra_parent_id").equals("") ? 0 : obj.getInt("pra_parent_id"), 1);
            builder.addArgument(obj.getString("pra_estado"), 2);
            builder.addArgument(obj.getString("pra_normas"), 2);
            builder.addArgument(obj.getString("pra_conteudo"), 2);
            // pra_ordem gets the same treatment, so an entry with no order is stored with order 0
            // when listByParentAndInfraction sorts.
            builder.addArgument(obj.getString("pra_ordem").equals("") ? 0 : obj.getInt("pra_ordem"), 1);
            builder.addArgument(obj.getString("pra_infracoes"), 2);
            // pra_ativo has no empty-string fallback, so it must be present and numeric; the
            // queries below keep only rows where it is 1.
            builder.addArgument(obj.getInt("pra_ativo"), 1);
            builder.addArgument(obj.getString("pra_acao"), 2);
            builder.addArgument(obj.getString("pra_infoAgente"), 2);
            builder.addArgument(obj.getString("pra_topico"), 2);

        }

        // One execute writes the whole batch; a row that clashes on a unique constraint replaces
        // the stored one.
        SQLiteStatement stmt = builder.buildStatement(sb.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();

    }

    @Override
    public void deleteAll() {
        database.delete("PrazosCovid", "1=1", null);
    }

    /**
     * Returns every active row in pra_id order; an empty table gives an empty list.
     */
    public List listActive() {
        List list = new ArrayList();

        Cursor cursor = database.query("PrazosCovid",
                new String[]{
                        "pra_id", "pra_parent_id", "pra_estado", "pra_normas", "pra_conteudo", "pra_ordem", "pra_infracoes",
                        "pra_ativo", "pra_acao", "pra_infoAgente", "pra_topico"
                },
                "pra_ativo = 1", null, null, null, "pra_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PrazoCovid x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * The infraction is wrapped in % wildcards, so "123" matches any pra_infracoes containing 123
     * anywhere, such as "45, 123, 9". A null parentId produces 'pra_parent_id = null', which
     * matches no row. Results follow pra_ordem.
     */
    public List listByParentAndInfraction(Integer parentId, String infraction) {
        List list = new ArrayList();

        Cursor cursor = database.query("PrazosCovid",
                new String[]{
                        "pra_id", "pra_parent_id", "pra_estado", "pra_normas", "pra_conteudo", "pra_ordem", "pra_infracoes",
                        "pra_ativo", "pra_acao", "pra_infoAgente", "pra_topico"
                },
                "pra_ativo = 1 and pra_parent_id = " + parentId + " and pra_infracoes like ?",
                new String[]{"%" + infraction + "%"}, null, null, "pra_ordem", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PrazoCovid x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * String.valueOf turns a null state into the text "null". With no active match an empty
     * PrazoCovid is returned. With several matches the one with the highest pra_id is returned,
     * since rows come in pra_id order and the last row read is kept.
     */
    public PrazoCovid findByState(String pra_estado) {
        PrazoCovid x = new PrazoCovid();

        Cursor cursor = database.query("PrazosCovid",
                new String[]{
                        "pra_id", "pra_parent_id", "pra_estado", "pra_normas", "pra_conteudo", "pra_ordem", "pra_infracoes",
                        "pra_ativo", "pra_acao", "pra_infoAgente", "pra_topico"
                },
                "pra_ativo = 1 and pra_estado = ?", new String[]{String.valueOf(pra_estado)}, null, null, "pra_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            x = fromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return x;
    }
}
