/*
 * Reads and writes the Rbut table. insertRows upserts a JSON array in one statement and deleteAll
 * empties the table. getAll lists, as Reminder objects in rbu_id order, every Rbut that has no
 * detail or at least one active detail.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Reminder;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RbutDao extends BaseDao {

    /**
     * Column positions follow getAll's projection: rbu_id becomes priority, and capitulo, titulo
     * and artigos become subject, channel and message.
     */
    private Reminder fromCursor(Cursor c) {
        final Reminder v = new Reminder();
        int i = 0;
        v.setPriority(c.getInt(i++));
        v.setSubject(c.getString(i++));
        v.setChannel(c.getString(i++));
        v.setMessage(c.getString(i++));
        return v;
    }

    public RbutDao(Context context) {
        super(context);
    }

    @Override
    public int countColumns() {
        // The query is opened only to read the table's column count, which the cursor reports even
        // when no rows exist.
        Cursor cursor = database.query("Rbut", null, null, null, null, null, null);
        final int cols = cursor.getColumnCount();
        cursor.close();

        return cols;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {
        final StringBuilder insert = new StringBuilder();
        insert.append("INSERT OR REPLACE INTO Rbut ( rbu_id, rbu_capitulo, rbu_titulo, rbu_artigos) values ");

        final SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);
        // Placeholder groups and arguments grow together, four per row, so n rows give 4n
        // arguments bound in order. An empty array leaves the SQL ending at "values".
        for (int i = 0; i < rows.length(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("(?,?,?,?)");
            JSONObject json = rows.getJSONObject(i);
            /* tipo do argumento: 1 = inteiro, 2 = texto */
            statementBuilder.addArgument(json.getInt("rbu_id"), 1);
            statementBuilder.addArgument(json.getString("rbu_capitulo"), 2);
            statementBuilder.addArgument(json.getString("rbu_titulo"), 2);
            statementBuilder.addArgument(json.getString("rbu_artigos"), 2);
        }

        final SQLiteStatement statement = statementBuilder.buildStatement(insert.toString());
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        /* Deletar todas as linhas atuais */
        database.delete("Rbut", "1=1", null);
    }

    /**
     * COALESCE turns a missing detail into 'S', so a Rbut without details survives the filter. The
     * GROUP BY folds the joined rows of one Rbut into one entry: details S, S and N give one
     * entry, and all N gives none.
     */
    public List getAll() {
        final List Rbut = new ArrayList();

        /* Buscar Rbut sem detalhe ou com detalhe ativo */
        final Cursor cursor = database.query("Rbut t0 LEFT JOIN RbutDetalhe t1 on (t0.rbu_id = t1.rbud_rbu_id) ",
                new String[]{"rbu_id", "rbu_capitulo", "rbu_titulo", "rbu_artigos"}, "COALESCE(rbud_ativo, 'S') = 'S'", null, "rbu_id, rbu_capitulo, rbu_titulo, rbu_artigos", null, "rbu_id", null);

        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Rbut.add(fromCursor(cursor));
            cursor.moveToNext();
        }

        /* fecha o cursor */
        cursor.close();
        return Rbut;
    }
}
