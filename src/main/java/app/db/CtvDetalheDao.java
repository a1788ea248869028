/*
 * Keeps the CtvDetalhe content rows of each Ctv. insertRows upserts a JSON array in one statement
 * and deleteAll clears the table. The read methods return only active rows for one ctv_id, with a
 * null ctdv_ativo counting as active. getContents gives the text of one section or of all
 * sections, getSections the distinct section headings wrapped in Agent objects, and countSections
 * how many distinct sections exist.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Agent;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtvDetalheDao extends BaseDao {

    public CtvDetalheDao(Context context) {
        super(context);
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("CtvDetalhe", null, null, null, null, null, null);
        final int cols = cursor.getColumnCount();
        cursor.close();

        return cols;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {
        final StringBuilder insert = new StringBuilder();
        insert.append("INSERT OR REPLACE INTO CtvDetalhe ( ctdv_id, ctdv_conteudo, ctdv_ordem, ctdv_secao, ctdv_subTitulo, ctdv_ctv_id, ctdv_ativo) values ");

        final SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);
        // Each row appends seven placeholders and adds seven values in column-list order, so two
        // rows give fourteen arguments bound by position. A missing JSON key throws JSONException
        // before any SQL runs.
        for (int i = 0; i < rows.length(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("(?,?,?,?,?,?,?)");
            JSONObject json = rows.getJSONObject(i);
            /* tipo do argumento: 1 = inteiro, 2 = texto */
            statementBuilder.addArgument(json.getInt("ctvd_id"), 1);
            statementBuilder.addArgument(json.getString("ctdv_conteudo"), 2);
            statementBuilder.addArgument(json.getInt("ctdv_ordem"), 1);
            statementBuilder.addArgument(json.getString("ctdv_secao"), 2);
            statementBuilder.addArgument(json.getString("ctdv_subTitulo"), 2);
            statementBuilder.addArgument(json.getInt("ctdv_ctv_id"), 1);
            statementBuilder.addArgument(json.getString("ctdv_ativo"), 2);
        }

        // The whole array is written by this single statement. With OR REPLACE, a row that clashes
        // on a unique key replaces the stored row instead of failing.
        final SQLiteStatement statement = statementBuilder.buildStatement(insert.toString());
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        /* Deletar todas as linhas atuais */
        database.delete("CtvDetalhe", "1=1", null);
    }

    /**
     * Both placeholders receive the same secao, so an empty string makes "? = ''" true and returns
     * every section's content in ctdv_ordem order. A null secao becomes the text "null" through
     * String.valueOf and matches only a section stored with that text. A null item gives
     * "ctdv_ctv_id = null", which matches no row.
     */
    public List getContents(Integer item, String secao) {
        final List CtvDet = new ArrayList();
        /* Buscar o conteudo ativo da secao (ou de todas, se a secao for vazia) */
        final Cursor cursor = database.query("CtvDetalhe",
                new String[]{"ctdv_conteudo"
                }, "(ctdv_secao = ? or ? = '') and ctdv_ctv_id = " + item + " and COALESCE(ctdv_ativo, 'S') = 'S'", new String[]{String.valueOf(secao), String.valueOf(secao)}, null, null, "ctdv_ordem", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Agent ctvd = new Agent();
            ctvd.setName(cursor.getString(0));
            CtvDet.add(ctvd);
            cursor.moveToNext();
        }
        /* fecha o cursor */
        cursor.close();
        return CtvDet;
    }

    /**
     * DISTINCT applies to all three selected columns, so a section that appears with two different
     * subtitles yields two entries. The ctdv_ctv_id filter drops Ctv rows that have no detail, so
     * the LEFT JOIN behaves like an inner join here, and every row shares the same ctv_id sort
     * key.
     */
    public List getSections(Integer item) {
        final List CtvDet = new ArrayList();
        /* Buscar as secoes ativas do CTV */
        final Cursor cursor = database.query("ctv t0 LEFT JOIN CtvDetalhe t1 on (t0.ctv_id = t1.ctdv_ctv_id) ",
                new String[]{" distinct ctdv_secao", "ctdv_subTitulo", "ctv_titulo"
                }, "ctdv_ctv_id = " + item + " and COALESCE(ctdv_ativo, 'S') = 'S'", null, null, null, "ctv_id", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Agent ctvd = new Agent();
            // The section goes to registration, the subtitle to city, the Ctv title to phone, and
            // the requested id to age.
            ctvd.setRegistration(cursor.getString(0));
            ctvd.setCity(cursor.getString(1));
            ctvd.setPhone(cursor.getString(2));
            ctvd.setAge(item);
            CtvDet.add(ctvd);
            cursor.moveToNext();
        }
        /* fecha o cursor */
        cursor.close();
        return CtvDet;
    }

    /**
     * Returns the number of distinct active section values, with NULL counting as one value:
     * sections A, A, B and null give 3. The loop only runs when a row exists, so no match leaves
     * count at 0.
     */
    public Integer countSections(int item) {
        Integer count = 0;
        final Cursor cursor = database.query("CtvDetalhe", new String[]{"DISTINCT ctdv_secao"}, "ctdv_ctv_id = " + item + " and COALESCE(ctdv_ativo, 'S') = 'S'", null, null, null, "ctdv_id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getCount();
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }
}
