/*
 * Reads and writes the Ctv table. insertRows turns a JSON array into one multi-row upsert and
 * deleteAll empties the table. getAll returns, as Alert objects built by fromCursor, each Ctv that
 * has no detail rows or at least one active detail.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Alert;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtvDao extends BaseDao {

    /**
     * Columns are read by position, so the cursor must list ctv_id, ctv_capitulo, ctv_titulo and
     * ctv_artigos in that order, as getAll's projection does. ctv_id goes to priority and the
     * three texts go to subject, channel and message.
     */
    private Alert fromCursor(Cursor c) {
        final Alert ctv = new Alert();
        int i = 0;
        ctv.setPriority(c.getInt(i++));
        ctv.setSubject(c.getString(i++));
        ctv.setChannel(c.getString(i++));
        ctv.setMessage(c.getString(i++));
        return ctv;
    }

    public CtvDao(Context context) {
        super(context);
    }

    @Override
    public int countColumns() {
        // The column count comes from the cursor's metadata, so it is right even when the table
        // has no rows.
        Cursor cursor = database.query("Ctv", null, null, null, null, null, null);
        final int cols = cursor.getColumnCount();
        cursor.close();

        return cols;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {
        final StringBuilder insert = new StringBuilder();
        insert.append("INSERT OR REPLACE INTO Ctv ( ctv_id, ctv_capitulo, ctv_titulo, ctv_artigos) values ");

        final SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);
        // Three rows give "values (?,?,?,?),(?,?,?,?),(?,?,?,?)" and twelve arguments, added in
        // the column-list order so they fill the placeholders by position. An empty array leaves
        // the SQL ending at "values".
        for (int i = 0; i < rows.length(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("(?,?,?,?)");
            JSONObject json = rows.getJSONObject(i);
            /* tipo do argumento: 1 = inteiro, 2 = texto */
            statementBuilder.addArgument(json.getInt("ctv_id"), 1);
            statementBuilder.addArgument(json.getString("ctv_capitulo"), 2);
            statementBuilder.addArgument(json.getString("ctv_titulo"), 2);
            statementBuilder.addArgument(json.getString("ctv_artigos"), 2);
        }

        final SQLiteStatement statement = statementBuilder.buildStatement(insert.toString());
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        /* Deletar todas as linhas atuais */
        database.delete("ctv", "1=1", null);
    }

    /**
     * A Ctv whose details are marked S, N and S joins to three rows; the filter keeps two and the
     * GROUP BY folds them into one entry. A Ctv whose details are all N is left out, and one with
     * no details passes through COALESCE as 'S'.
     */
    public List getAll() {
        final List ctv = new ArrayList();
        /* Buscar CTV sem detalhe ou com detalhe ativo */
        final Cursor cursor = database.query("Ctv t0 LEFT JOIN CtvDetalhe t1 on (t0.ctv_id = t1.ctdv_ctv_id) ",
                new String[]{"ctv_id", "ctv_capitulo", "ctv_titulo", "ctv_artigos"}, "COALESCE(ctdv_ativo, 'S') = 'S'", null, "ctv_id, ctv_capitulo, ctv_titulo, ctv_artigos", null, "ctv_id", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        // On an empty result isAfterLast is already true after moveToFirst, so an empty list is
        // returned.
        while (!cursor.isAfterLast()) {
            ctv.add(fromCursor(cursor));
            cursor.moveToNext();
        }
        /* fecha o cursor */
        cursor.close();
        return ctv;
    }
}
