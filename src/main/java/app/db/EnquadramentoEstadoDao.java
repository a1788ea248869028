/*
 * Loads, clears and reads the EnquadramentoEstado table. insertRows writes a whole JSON batch as
 * one INSERT OR REPLACE statement, and deleteAll removes every row. getMapByEnqAndUf reads the
 * rows for one enq id and uf back as a map from field to value, using readEnquadramentoEstado to
 * decode each cursor row. The database field used by every method is inherited from BaseDao.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model2.Observation;
import app.util.SqlStatementBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquadramentoEstadoDao extends BaseDao {

    public EnquadramentoEstadoDao(Context context) {
        super(context);
    }

    /**
     * Maps columns by position: 0 enqe_id, 1 enqe_enq_id, 2 enqe_uf, 3 enqe_campo into note and 4
     * enqe_valor into detail. The cursor must list its columns in that order.
     */
    private Observation readEnquadramentoEstado(Cursor cursor) {

        Observation result = new Observation();
        result.setOrdinal(cursor.getInt(0));
        result.setLevel(cursor.getInt(1));
        result.setCode(cursor.getString(2));
        result.setNote(cursor.getString(3));
        result.setDetail(cursor.getString(4));
        return result;
    }

    @Override
    public int countColumns() {

        Cursor cursor = database.query("EnquadramentoEstado", null, null, null, null, null, null);
        int result = cursor.getColumnCount();
        cursor.close();
        return result;
    }

    @Override
    public void insertRows(JSONArray rows) throws JSONException {

        StringBuilder cmd = new StringBuilder();
        SqlStatementBuilder sqb = new SqlStatementBuilder(database);

        cmd.append("INSERT OR REPLACE INTO EnquadramentoEstado (");
        cmd.append(" enqe_id,");
        cmd.append(" enqe_enq_id,");
        cmd.append(" enqe_uf,");
        cmd.append(" enqe_campo,");
        cmd.append(" enqe_valor) values ");

        // Each row adds one tuple of five placeholders, so two rows give values
        // (?,?,?,?,?),(?,?,?,?,?) with ten arguments added in the same order. Callers pass at
        // least one row, because the rows supply every tuple after values.
        for (int i = 0; i < rows.length(); i++) {

            if (i > 0) {
                cmd.append(",");
            }

            cmd.append("(?,?,?,?,?)");

            // A missing key or a wrong type throws JSONException here, before execute, so one bad
            // row leaves the whole batch unwritten. Int values are added with 1 and string values
            // with 2.
            JSONObject row = rows.getJSONObject(i);
            sqb.addArgument(row.getInt("enqe_id"), 1);
            sqb.addArgument(row.getInt("enqe_enq_id"), 1);
            sqb.addArgument(row.getString("enqe_uf"), 2);
            sqb.addArgument(row.getString("enqe_campo"), 2);
            sqb.addArgument(row.getString("enqe_valor"), 2);
        }

        SQLiteStatement stmt = sqb.buildStatement(cmd.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        database.delete("EnquadramentoEstado", "1=1", null);
    }

    public HashMap getMapByEnqAndUf(Integer enqId, String uf) {

        HashMap map = new HashMap();

        String[] columns = new String[]{
            "enqe_id",
            "enqe_enq_id",
            "enqe_uf",
            "enqe_campo",
            "enqe_valor"};

        Cursor cursor = database.query("EnquadramentoEstado", columns,
                                       "enqe_enq_id = ? and enqe_uf = ?",
                                       new String[]{String.valueOf(enqId), uf}, null, null,
                                       "enqe_id", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Observation row = readEnquadramentoEstado(cursor);
            // Keys are enqe_campo and values are enqe_valor. Rows arrive in enqe_id order, so when
            // two rows share a campo the one with the higher enqe_id wins. No match gives an empty
            // map.
            map.put(row.getNote(), row.getDetail());
            cursor.moveToNext();
        }

        cursor.close();

        return map;
    }
}
