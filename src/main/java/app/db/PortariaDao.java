/*
 * Loads Portaria rows from JSON and reads them back as Appeal objects through the database handle
 * inherited from BaseDao. insertRows writes the whole array in one INSERT OR REPLACE, and
 * deleteAll clears the table. The queries list every row newest first, or look one up by id or by
 * number and year. All of them project the nine por_ columns in insertRows order for the
 * positional fromCursor.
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

import app.model.Appeal;
import app.util.SqlStatementBuilder;

public class PortariaDao extends BaseDao {

    public PortariaDao(Context context) {
        super(context);
    }

    /**
     * Positions 0, 1, 2 and 8 (por_id, por_ano, por_numero, por_versao) are read as integers and
     * the rest as text, matching the bindings in insertRows.
     */
    private Appeal fromCursor(Cursor cursor) {
        Appeal x = new Appeal();

        x.setFilingNumber(cursor.getInt(0));
        x.setPriority(cursor.getInt(1));
        x.setCount(cursor.getInt(2));
        x.setReason(cursor.getString(3));
        x.setDecision(cursor.getString(4));
        x.setJudge(cursor.getString(5));
        x.setResult(cursor.getString(6));
        x.setJustification(cursor.getString(7));
        x.setWeight(cursor.getInt(8));

        return x;
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("Portaria", null, null, null, null, null, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Override
    public void insertRows(JSONArray arr) throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO Portaria (");
        sb.append(" por_id, por_ano , por_numero, por_publicacao, por_assunto, por_observacao, por_status, por_anexo, por_versao");
        sb.append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < arr.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Nine placeholders per object, joined by commas, so 3 objects give
            // "(...),(...),(...)" and 27 bindings.
            sb.append("(?,?,?,?,?,?,?,?,?)");

            // second argument: 1 binds an integer, 2 binds text
            JSONObject obj = arr.getJSONObject(i);
            // Bindings must keep the column order above; a missing key, or an integer field whose
            // value cannot be read as a number, throws JSONException before anything is written.
            builder.addArgument(obj.getInt("por_id"), 1);
            builder.addArgument(obj.getInt("por_ano"), 1);
            builder.addArgument(obj.getInt("por_numero"), 1);
            builder.addArgument(obj.getString("por_publicacao"), 2);
            builder.addArgument(obj.getString("por_assunto"), 2);
            builder.addArgument(obj.getString("por_observacao"), 2);
            builder.addArgument(obj.getString("por_status"), 2);
            builder.addArgument(obj.getString("por_anexo"), 2);
            builder.addArgument(obj.getInt("por_versao"), 1);

        }

        SQLiteStatement stmt = builder.buildStatement(sb.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();

    }

    @Override
    public void deleteAll() {
        database.delete("Portaria", "1=1", null);
    }

    public List listOrderedByYearAndNumber() {
        List list = new ArrayList();

        // Sorting by year and then by number, both descending, puts the latest first: year 2021
        // number 5 precedes 2021 number 3, which precedes 2020 number 40.
        Cursor cursor = database.query("Portaria",
                new String[]{"por_id", "por_ano", "por_numero", "por_publicacao", "por_assunto", "por_observacao", "por_status", "por_anexo", "por_versao"},
                null, null, null, null, "por_ano desc, por_numero desc", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Appeal x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    public Appeal findById(Integer id) {
        // Starts as an empty Appeal, so an id with no row returns that object, not null.
        Appeal x = new Appeal();

        Cursor cursor = database.query("Portaria",
                new String[]{"por_id", "por_ano", "por_numero", "por_publicacao", "por_assunto", "por_observacao", "por_status", "por_anexo", "por_versao"},
                "por_id = " + id, null, null, null, "por_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            x = fromCursor(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return x;
    }

    /**
     * Number and year arrive as strings and are bound as parameters. Unlike findById, no match
     * returns null, and with several matches the last row read is kept.
     */
    public Appeal findByNumberAndYear(String number, String year) {

        Cursor cursor = database.query("Portaria",
                new String[]{"por_id", "por_ano", "por_numero", "por_publicacao", "por_assunto", "por_observacao", "por_status", "por_anexo", "por_versao"},
                "por_numero = ? and por_ano = ?", new String[]{number, year}, null, null, null, null);

        cursor.moveToFirst();
        Appeal m = null;
        while (!cursor.isAfterLast()) {
            m = fromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return m;
    }

}
