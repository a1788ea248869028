/*
 * Keeps the Placas table in step with JSON data and reads its rows back as Notification objects
 * through the database handle inherited from BaseDao. insertRows writes the whole array in one
 * INSERT OR REPLACE, and deleteAll empties the table. Every query projects the same 17 columns in
 * insertRows order so that the positional fromCursor can map them. Lookups by id or by pla_codigo
 * return a single object, and two list methods return the rows whose code begins with A or with R,
 * in pla_id order.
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

import app.model.Notification;
import app.util.SqlStatementBuilder;

public class PlacaDao extends BaseDao {

    public PlacaDao(Context context) {
        super(context);
    }

    /**
     * Reads by position, so every projection passed here must list the 17 pla_ columns in the same
     * order as insertRows, from pla_id at 0 to pla_separacao at 16.
     */
    private Notification fromCursor(Cursor cursor) {
        Notification x = new Notification();

        // Only positions 0 (pla_id) and 4 (pla_versao) are read as integers, matching the two
        // integer bindings in insertRows; the other fifteen are text.
        x.setNumber(cursor.getInt(0));
        x.setTitle(cursor.getString(1));
        x.setCode(cursor.getString(2));
        x.setCity(cursor.getString(3));
        x.setYear(cursor.getInt(4));
        x.setOwner(cursor.getString(5));
        x.setPlate(cursor.getString(6));
        x.setPlace(cursor.getString(7));
        x.setNote(cursor.getString(8));
        x.setModel(cursor.getString(9));
        x.setFine(cursor.getString(10));
        x.setOfficer(cursor.getString(11));
        x.setRemark(cursor.getString(12));
        x.setStatus(cursor.getString(13));
        x.setVehicle(cursor.getString(14));
        x.setStreet(cursor.getString(15));
        x.setTime(cursor.getString(16));

        return x;
    }

    @Override
    public int countColumns() {
        // Selecting all columns without reading any row gives the table's column count as it
        // stands in the database.
        Cursor cursor = database.query("Placas", null, null, null, null, null, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Override
    public void insertRows(JSONArray arr) throws JSONException {
        // The column list spans several appends; each piece keeps its leading space and trailing
        // comma-space so that the names stay separated once joined.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO Placas (");
        sb.append(" pla_id, pla_codigo, pla_descricao, pla_enquadramento, pla_versao, pla_significado, pla_utilizacao, ");
        sb.append(" pla_posicionamento, pla_exemplos, pla_sinalizacoesRelacionadas, pla_informacao, pla_diagrama, pla_grupo, pla_subGrupo, ");
        sb.append(" pla_utilizacaoExemplo, pla_posicionamentoExemplo, pla_separacao");
        sb.append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < arr.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            // Seventeen placeholders per object, so an array of 2 objects adds two groups and 34
            // bindings; the count must match both the column list and the addArgument calls below.
            sb.append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // second argument: 1 binds an integer, 2 binds text
            JSONObject obj = arr.getJSONObject(i);
            // Bindings follow the column list exactly; a missing key throws JSONException before
            // the statement is built, so no row of the batch is written.
            builder.addArgument(obj.getInt("pla_id"), 1);
            builder.addArgument(obj.getString("pla_codigo"), 2);
            builder.addArgument(obj.getString("pla_descricao"), 2);
            builder.addArgument(obj.getString("pla_enquadramento"), 2);
            builder.addArgument(obj.getInt("pla_versao"), 1);
            builder.addArgument(obj.getString("pla_significado"), 2);
            builder.addArgument(obj.getString("pla_utilizacao"), 2);
            builder.addArgument(obj.getString("pla_posicionamento"), 2);
            builder.addArgument(obj.getString("pla_exemplos"), 2);
            builder.addArgument(obj.getString("pla_sinalizacoesRelacionadas"), 2);
            builder.addArgument(obj.getString("pla_informacao"), 2);
            builder.addArgument(obj.getString("pla_diagrama"), 2);
            builder.addArgument(obj.getString("pla_grupo"), 2);
            builder.addArgument(obj.getString("pla_subGrupo"), 2);
            builder.addArgument(obj.getString("pla_utilizacaoExemplo"), 2);
            builder.addArgument(obj.getString("pla_posicionamentoExemplo"), 2);
            builder.addArgument(obj.getString("pla_separacao"), 2);

        }

        // A single execute writes the whole batch; rows that clash on a unique constraint replace
        // the stored ones.
        SQLiteStatement stmt = builder.buildStatement(sb.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();

    }

    @Override
    public void deleteAll() {
        database.delete("Placas", "1=1", null);
    }

    /**
     * A null id yields the clause 'pla_id = null', which SQL never treats as true, so an empty
     * Notification comes back, as for any id without a row; with several matches the last row read
     * would be kept.
     */
    public Notification findById(Integer id) {
        Notification x = new Notification();

        Cursor cursor = database.query("Placas",
                new String[]{"pla_id", "pla_codigo", "pla_descricao", "pla_enquadramento", "pla_versao",
                        "pla_significado", "pla_utilizacao", "pla_posicionamento", "pla_exemplos",
                        "pla_sinalizacoesRelacionadas", "pla_informacao", "pla_diagrama", "pla_grupo", "pla_subGrupo",
                        "pla_utilizacaoExemplo", "pla_posicionamentoExemplo", "pla_separacao"},
                "pla_id = " + id, null, null, null, "pla_id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            x = fromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return x;
    }

    /**
     * The code is bound as a parameter and compared for equality; as in findById, no match gives
     * an empty Notification rather than null.
     */
    public Notification findByCodigo(String codigo) {
        Notification x = new Notification();

        Cursor cursor = database.query("Placas",
                new String[]{"pla_id", "pla_codigo", "pla_descricao", "pla_enquadramento", "pla_versao",
                        "pla_significado", "pla_utilizacao", "pla_posicionamento", "pla_exemplos",
                        "pla_sinalizacoesRelacionadas", "pla_informacao", "pla_diagrama", "pla_grupo", "pla_subGrupo",
                        "pla_utilizacaoExemplo", "pla_posicionamentoExemplo", "pla_separacao"},
                "pla_codigo = ?", new String[]{codigo}, null, null, "pla_id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            x = fromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return x;
    }

    /**
     * LIKE 'A%' keeps codes starting with A; SQLite's LIKE ignores ASCII case by default, so codes
     * starting with a lowercase a match too.
     */
    public List findAllStartingWithA(){
        List list = new ArrayList();
        Cursor cursor = database.query("Placas",
                new String[]{"pla_id", "pla_codigo", "pla_descricao", "pla_enquadramento", "pla_versao",
                        "pla_significado", "pla_utilizacao", "pla_posicionamento", "pla_exemplos",
                        "pla_sinalizacoesRelacionadas", "pla_informacao", "pla_diagrama", "pla_grupo", "pla_subGrupo",
                        "pla_utilizacaoExemplo", "pla_posicionamentoExemplo", "pla_separacao"},
                "pla_codigo like 'A%'", null, null, null, "pla_id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Works like findAllStartingWithA but for codes beginning with R (or r); an empty table gives
     * an empty list.
     */
    public List findAllStartingWithR(){
        List list = new ArrayList();
        Cursor cursor = database.query("Placas",
                new String[]{"pla_id", "pla_codigo", "pla_descricao", "pla_enquadramento", "pla_versao",
                        "pla_significado", "pla_utilizacao", "pla_posicionamento", "pla_exemplos",
                        "pla_sinalizacoesRelacionadas", "pla_informacao", "pla_diagrama", "pla_grupo", "pla_subGrupo",
                        "pla_utilizacaoExemplo", "pla_posicionamentoExemplo", "pla_separacao"},
                "pla_codigo like 'R%'", null, null, null, "pla_id", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification x = fromCursor(cursor);
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

}
