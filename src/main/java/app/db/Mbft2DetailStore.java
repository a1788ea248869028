/*
 * Stores the Mbft2Detalhe detail rows, each holding a parent id in mbd2_mb2_id, and reads them
 * back as FineItem objects. insertRows loads a JSON array in one multi-row INSERT OR REPLACE, and
 * deleteAll empties the table. findById and findByParentId keep the last matching row and return a
 * new empty FineItem when none match. listByParent lists a parent's children by mbd2_ordem, and
 * countDistinctSubtitles counts that parent's different subtitles.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.FineItem;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbft2DetailStore extends BaseDao {

    public Mbft2DetailStore(Context context) {
        super(context);
    }

    /**
     * Reads by position in the order mbd2_id, mbd2_ordem, mbd2_anexo, mbd2_anexoDetalhe,
     * mbd2_conteudo, mbd2_subTitulo, mbd2_mb2_id, as selected by every query here.
     */
    private FineItem readRow(Cursor cursor) {
        FineItem entry = new FineItem();
        entry.setId(cursor.getInt(0));
        entry.setOrdem(cursor.getInt(1));
        entry.setAnexo(cursor.getString(2));
        entry.setAnexoDetalhe(cursor.getString(3));
        entry.setConteudo(cursor.getString(4));
        entry.setSubTitulo(cursor.getString(5));
        entry.setParentId(cursor.getInt(6));
        return entry;
    }

    /**
     * Only the header is read, so the result does not depend on how many rows exist.
     */
    @Override
    public int countColumns() {
        String table = "Mbft2Detalhe";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        int size = cursor.getColumnCount();
        cursor.close();
        return size;
    }

    @Override
    public void insertRows(JSONArray jArray) throws JSONException {
        StringBuilder q1 = new StringBuilder();
        q1.append("INSERT OR REPLACE INTO Mbft2Detalhe ( mbd2_id, mbd2_ordem, mbd2_anexo, mbd2_anexoDetalhe, mbd2_conteudo, mbd2_subTitulo, mbd2_mb2_id) values ");
        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < jArray.length(); i++) {
            if(i > 0){
                q1.append(",");
            }

            q1.append("(?,?,?,?,?,?,?)");
            // A missing or mistyped key raises JSONException before the statement is built, so no
            // row from this array is stored.
            JSONObject jsonObject = jArray.getJSONObject(i);
            builder.addArgument(jsonObject.getInt("mbd2_id"), 1);
            builder.addArgument(jsonObject.getInt("mbd2_ordem"), 1);
            builder.addArgument(jsonObject.getString("mbd2_anexo"), 2);
            builder.addArgument(jsonObject.getString("mbd2_anexoDetalhe"), 2);
            builder.addArgument(jsonObject.getString("mbd2_conteudo"), 2);
            builder.addArgument(jsonObject.getString("mbd2_subTitulo"), 2);
            builder.addArgument(jsonObject.getInt("mbd2_mb2_id"), 1);
        }

        SQLiteStatement statement = builder.buildStatement(q1.toString());
        // A row that collides with a stored one on a unique key replaces it instead of failing.
        statement.execute();
        // Clear bindings
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // "1=1" selects every row.
        database.delete("Mbft2Detalhe", "1=1" , null);
    }

    /**
     * The id is concatenated into the SQL, so a null id yields "mbd2_id = null". That never
     * matches, and the empty FineItem is returned.
     */
    public FineItem findById(Integer id) {
        FineItem tupla = new FineItem();
        String table = "Mbft2Detalhe";
        String[] columns = { "mbd2_id", "mbd2_ordem", "mbd2_anexo", "mbd2_anexoDetalhe", "mbd2_conteudo", "mbd2_subTitulo", "mbd2_mb2_id" };
        String selection = "mbd2_id = " + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd2_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        // The loop overwrites tupla on each row, so with ascending mbd2_id the last, highest id is
        // kept.
        while (!cursor.isAfterLast()) {
            tupla = readRow(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tupla;
    }

    /**
     * Returns only one child of the parent, the one with the largest mbd2_id; use listByParent for
     * all of them.
     */
    public FineItem findByParentId(Integer idParent) {
        FineItem tupla = new FineItem();
        String table = "Mbft2Detalhe";
        String[] columns = { "mbd2_id", "mbd2_ordem", "mbd2_anexo", "mbd2_anexoDetalhe", "mbd2_conteudo", "mbd2_subTitulo", "mbd2_mb2_id" };
        String selection = "mbd2_mb2_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd2_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tupla = readRow(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tupla;
    }

    /**
     * The column "DISTINCT mbd2_subTitulo" makes each subtitle appear once, so the row count is
     * the number of different subtitles. For example, subtitles X, Y, Y give 2.
     */
    public Integer countDistinctSubtitles(int idParent) {
        Integer tupla = 0;
        String table = "Mbft2Detalhe";
        String[] columns = { "DISTINCT mbd2_subTitulo" };
        String selection = "mbd2_mb2_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd2_subTitulo";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        // The same count is assigned on every pass. With no children the loop is skipped and 0
        // remains.
        while (!cursor.isAfterLast()) {
            tupla = cursor.getCount();
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tupla;
    }

    /**
     * All children of the parent, in mbd2_ordem order; an empty list when none exist.
     */
    public List listByParent(Integer idParent) {
        List list = new ArrayList();
        String table = "Mbft2Detalhe";
        String[] columns = { "mbd2_id", "mbd2_ordem", "mbd2_anexo", "mbd2_anexoDetalhe", "mbd2_conteudo", "mbd2_subTitulo", "mbd2_mb2_id" };
        String selection = "mbd2_mb2_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd2_ordem";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            FineItem entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

}
