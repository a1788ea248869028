/*
 * Holds the RbutDetalhe content rows of each Rbut. insertRows upserts a JSON array as one
 * statement and deleteAll clears the table. The read methods return only active rows for a given
 * rbu_id, with a null rbud_ativo counting as active, packed into Vehicle objects. getContents
 * returns content text, getSections the distinct section headings with the Rbut title, and
 * countSections the number of distinct sections.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Vehicle;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RbutDetalheDao extends BaseDao {

    public RbutDetalheDao(Context context) {

        super(context);

    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("RbutDetalhe", null, null, null, null, null, null);
        final int cols = cursor.getColumnCount();
        cursor.close();

        return cols;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {
        final StringBuilder insert = new StringBuilder();
        insert.append(

                "INSERT OR REPLACE INTO RbutDetalhe ( rbud_id, rbud_conteudo, rbud_ordem, rbud_secao, rbud_subTitulo, rbud_rbu_id, rbud_ativo) values ");

        final SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);

        // Each row adds seven placeholders and seven arguments: integers for id, order and parent
        // id, strings for the rest. The order of addArgument calls must follow the column list,
        // because binding is by position.
        for (int i = 0; i < rows.length(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("(?,?,?,?,?,?,?)");
            JSONObject json = rows.getJSONObject(i);
            /* tipo do argumento: 1 = inteiro, 2 = texto */
            statementBuilder.addArgument(json.getInt("rbud_id"), 1);
            statementBuilder.addArgument(json.getString("rbud_conteudo"), 2);
            statementBuilder.addArgument(json.getInt("rbud_ordem"), 1);
            statementBuilder.addArgument(json.getString("rbud_secao"), 2);
            statementBuilder.addArgument(json.getString("rbud_subTitulo"), 2);
            statementBuilder.addArgument(json.getInt("rbud_rbu_id"), 1);
            statementBuilder.addArgument(json.getString("rbud_ativo"), 2);

        }

        // One statement writes the whole array. OR REPLACE makes a row that clashes on a unique
        // key overwrite the stored one.
        final SQLiteStatement statement = statementBuilder.buildStatement(insert.toString());
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        /* Deletar todas as linhas atuais */
        database.delete("RbutDetalhe", "1=1", null);
    }

    /**
     * An empty secao satisfies "? = ''" and returns the content of all sections in rbud_ordem
     * order. Any other value must equal rbud_secao exactly, including the text "null" that
     * String.valueOf yields for a null secao.
     */
    public List getContents(Integer item, String secao) {
        final List RbutDet = new ArrayList();
        /* Buscar o conteudo ativo da secao (ou de todas, se a secao for vazia) */
        final Cursor cursor = database.query("RbutDetalhe",

                new String[]{"rbud_conteudo"
                }, "(rbud_secao = ? or ? = '') and rbud_rbu_id = " + item + " and COALESCE(rbud_ativo, 'S') = 'S'",

                new String[]{String.valueOf(secao), String.valueOf(secao)}, null, null, "rbud_ordem", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Vehicle rbutd = new Vehicle();
            rbutd.setBrand(cursor.getString(0));

            RbutDet.add(rbutd);
            cursor.moveToNext();
        }
        /* fecha o cursor */
        cursor.close();
        return RbutDet;
    }

    /**
     * DISTINCT covers all three selected columns, so one section with two subtitles gives two
     * entries. The rbud_rbu_id filter removes Rbut rows without details, and results are sorted by
     * rbud_ordem, then rbud_id.
     */
    public List getSections(Integer item) {
        final List RbutDet = new ArrayList();
        /* Buscar as secoes ativas do Rbut */
        final Cursor cursor = database.query("Rbut t0 LEFT JOIN RbutDetalhe t1 on (t0.rbu_id = t1.rbud_rbu_id) ",

                new String[]{" distinct rbud_secao", "rbud_subTitulo", "rbu_titulo"
                }, "rbud_rbu_id = " + item + " and COALESCE(rbud_ativo, 'S') = 'S'",

                null, null, null, "rbud_ordem, rbud_id", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final Vehicle RbutD = new Vehicle();
            // The section goes to color, the subtitle to chassis, the Rbut title to renavam, and
            // the requested id to year.
            RbutD.setColor(cursor.getString(0));
            RbutD.setChassis(cursor.getString(1));
            RbutD.setRenavam(cursor.getString(2));
            RbutD.setYear(item);

            RbutDet.add(RbutD);
            cursor.moveToNext();
        }

        /* fecha o cursor */
        cursor.close();
        return RbutDet;
    }

    /**
     * Counts distinct active rbud_secao values, with NULL counting once: sections X, X and Y give
     * 2. The loop only runs when a row exists, so zero rows leave count at 0.
     */
    public Integer countSections(int item) {
        Integer count = 0;
        final Cursor cursor = database.query("RbutDetalhe",

                new String[]{"DISTINCT rbud_secao"
                },

                "rbud_rbu_id = " + item + " and COALESCE(rbud_ativo, 'S') = 'S'", null, null, null, "rbud_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            count = cursor.getCount();
            cursor.moveToNext();
        }
        cursor.close();
        return count;
    }
}
