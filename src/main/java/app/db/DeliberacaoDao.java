/*
 * Stores Deliberacao rows and reads them back as Fee objects. insertRows upserts a JSON array in a
 * single statement and deleteAll clears the table. getAll, findByNumberAndYear and findById each
 * select the same nine columns in the order fromCursor expects.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.model.Fee;
import app.util.SqlStatementBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliberacaoDao extends BaseDao {

    /**
     * Columns are read by position. del_id, del_ano and del_numero fill baseValue, discount and
     * surcharge. The five text columns fill receipt, paymentDate, dueDate, status and description,
     * and del_versao fills installments. Reordering any projection changes this mapping.
     */
    private Fee fromCursor(Cursor c) {
        final Fee delib = new Fee();
        int i = 0;
        delib.setBaseValue(c.getInt(i++));
        delib.setDiscount(c.getInt(i++));
        delib.setSurcharge(c.getInt(i++));
        delib.setReceipt(c.getString(i++));
        delib.setPaymentDate(c.getString(i++));
        delib.setDueDate(c.getString(i++));
        delib.setStatus(c.getString(i++));
        delib.setDescription(c.getString(i++));
        delib.setInstallments(c.getInt(i++));
        return delib;
    }

    public DeliberacaoDao(Context context) {
        super(context);
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("Deliberacao", null, null, null, null, null, null);
        final int cols = cursor.getColumnCount();
        cursor.close();

        return cols;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {
        final StringBuilder insert = new StringBuilder();
        insert.append("INSERT OR REPLACE INTO Deliberacao ( del_id, del_ano , del_numero, del_publicacao, del_assunto, del_observacao, del_status, del_anexo, del_versao) values ");

        final SqlStatementBuilder statementBuilder = new SqlStatementBuilder(database);
        // Each row appends nine placeholders and adds nine values: three integers, five strings,
        // then an integer, matching the column list. A missing key makes getInt or getString throw
        // JSONException inside the loop, before the statement is built.
        for (int i = 0; i < rows.length(); i++) {
            if (i > 0) {
                insert.append(",");
            }
            insert.append("(?,?,?,?,?,?,?,?,?)");
            JSONObject json = rows.getJSONObject(i);
            /* tipo do argumento: 1 = inteiro, 2 = texto */
            statementBuilder.addArgument(json.getInt("del_id"), 1);
            statementBuilder.addArgument(json.getInt("del_ano"), 1);
            statementBuilder.addArgument(json.getInt("del_numero"), 1);
            statementBuilder.addArgument(json.getString("del_publicacao"), 2);
            statementBuilder.addArgument(json.getString("del_assunto"), 2);
            statementBuilder.addArgument(json.getString("del_observacao"), 2);
            statementBuilder.addArgument(json.getString("del_status"), 2);
            statementBuilder.addArgument(json.getString("del_anexo"), 2);
            statementBuilder.addArgument(json.getInt("del_versao"), 1);
        }

        // The batch runs as one statement. With OR REPLACE, a row that conflicts with an existing
        // one on a unique key replaces it instead of aborting.
        final SQLiteStatement statement = statementBuilder.buildStatement(insert.toString());
        statement.execute();
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        /* Deletar todas as linhas atuais */
        database.delete("Deliberacao", "1=1", null);
    }

    /**
     * Results are sorted by year, newest first, then by highest number. Rows (ano 3, numero 1),
     * (ano 3, numero 9) and (ano 2, numero 50) come back as 3/9, 3/1, 2/50.
     */
    public List getAll() {
        final List deliberacoes = new ArrayList();

        /* Buscar todas as deliberacoes */
        final Cursor cursor = database.query("Deliberacao",
                new String[]{"del_id", "del_ano", "del_numero", "del_publicacao"
                        , "del_assunto", "del_observacao", "del_status", "del_anexo", "del_versao"
                }, null, null, null, null, "del_ano desc, del_numero desc", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            deliberacoes.add(fromCursor(cursor));
            cursor.moveToNext();
        }

        /* fecha o cursor */
        cursor.close();
        return deliberacoes;
    }

    /**
     * Returns null when nothing matches. If several rows share the number and year, the loop
     * overwrites the result and returns the last row read.
     */
    public Fee findByNumberAndYear(String number, String year) {
        Fee deliberacao = null;
        final Cursor cursor = database.query("Deliberacao", new String[]{"del_id",
                "del_ano", "del_numero", "del_publicacao", "del_assunto",
                "del_observacao", "del_status", "del_anexo", "del_versao"
        }, "del_numero = ? and del_ano = ?", new String[]{number, year}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            deliberacao = fromCursor(cursor);
            cursor.moveToNext();
        }

        /* fecha o cursor */
        cursor.close();
        return deliberacao;
    }

    /**
     * Unlike findByNumberAndYear, a miss returns an empty Fee rather than null. A null id produces
     * "del_id = null", which matches nothing and so also yields the empty Fee.
     */
    public Fee findById(Integer id) {
        Fee delib = new Fee();
        final Cursor cursor = database.query("Deliberacao",
                new String[]{"del_id", "del_ano", "del_numero", "del_publicacao"
                        , "del_assunto", "del_observacao", "del_status", "del_anexo", "del_versao"
                }, "del_id = " + id, null, null, null, "del_id", null);
        /* adiciona as linhas para a resposta */
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            delib = fromCursor(cursor);

            cursor.moveToNext();
        }

        /* fecha o cursor */
        cursor.close();
        return delib;
    }
}
