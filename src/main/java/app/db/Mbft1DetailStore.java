/*
 * Stores the Mbft1Detalhe detail rows, each carrying a parent id in mbd1_mb1_id, and reads them
 * back as ListaItem objects. insertRows loads a JSON array in one multi-row INSERT OR REPLACE, and
 * deleteAll clears the table. The single-row finders walk every match and keep the last one, and
 * when nothing matches they return a fresh empty ListaItem instead of null. listByParent returns
 * all children of a parent in mbd1_ordem order, and countDistinctSubtitles counts how many
 * different subtitles that parent's children use.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.ListaItem;
import app.util.SqlStatementBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mbft1DetailStore extends BaseDao {

    public Mbft1DetailStore(Context context) {
        super(context);
    }

    /**
     * Reads columns by position in the order mbd1_id, mbd1_ordem, mbd1_anexo, mbd1_anexoDetalhe,
     * mbd1_conteudo, mbd1_subTitulo, mbd1_mb1_id, which every query below selects.
     */
    private ListaItem readRow(Cursor cursor) {
        ListaItem entry = new ListaItem();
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
     * Reads only the cursor header, so the count is the same whether the table holds rows or not.
     */
    @Override
    public int countColumns() {
        String table = "Mbft1Detalhe";
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        int size = cursor.getColumnCount();
        cursor.close();
        return size;
    }

    @Override
    public void insertRows(JSONArray jArray) throws JSONException {
        StringBuilder q1 = new StringBuilder();
        q1.append("INSERT OR REPLACE INTO Mbft1Detalhe ( mbd1_id, mbd1_ordem, mbd1_anexo, mbd1_anexoDetalhe, mbd1_conteudo, mbd1_subTitulo, mbd1_mb1_id) values ");
        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < jArray.length(); i++) {
            if(i > 0){
                q1.append(",");
            }

            q1.append("(?,?,?,?,?,?,?)");
            // A missing or mistyped key throws JSONException here, before any SQL runs, so nothing
            // from the array is stored.
            JSONObject jsonObject = jArray.getJSONObject(i);
            builder.addArgument(jsonObject.getInt("mbd1_id"), 1);
            builder.addArgument(jsonObject.getInt("mbd1_ordem"), 1);
            builder.addArgument(jsonObject.getString("mbd1_anexo"), 2);
            builder.addArgument(jsonObject.getString("mbd1_anexoDetalhe"), 2);
            builder.addArgument(jsonObject.getString("mbd1_conteudo"), 2);
            builder.addArgument(jsonObject.getString("mbd1_subTitulo"), 2);
            builder.addArgument(jsonObject.getInt("mbd1_mb1_id"), 1);
        }

        SQLiteStatement statement = builder.buildStatement(q1.toString());
        // A row that collides with a stored one on a unique key replaces it rather than aborting
        // the insert.
        statement.execute();
        // Clear bindings
        statement.clearBindings();
        statement.close();
    }

    @Override
    public void deleteAll() {
        // "1=1" matches every row, so all details are removed.
        database.delete("Mbft1Detalhe", "1=1" , null);
    }

    /**
     * The id is concatenated into the SQL. A null id gives "mbd1_id = null", which SQL never
     * evaluates as true, so the empty ListaItem created above is returned.
     */
    public ListaItem findById(Integer id) {
        ListaItem tupla = new ListaItem();
        String table = "Mbft1Detalhe";
        String[] columns = { "mbd1_id", "mbd1_ordem", "mbd1_anexo", "mbd1_anexoDetalhe", "mbd1_conteudo", "mbd1_subTitulo", "mbd1_mb1_id" };
        String selection = "mbd1_id = " + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd1_id";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        // Each pass overwrites tupla. With the mbd1_id ordering, the highest id wins when several
        // rows match.
        while (!cursor.isAfterLast()) {
            tupla = readRow(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tupla;
    }

    /**
     * Prefix match: "Anexo" finds both "Anexo I" and "Anexo II", and the one with the larger
     * mbd1_id is returned. SQLite's default LIKE ignores ASCII case, and a % or _ inside subTitle
     * acts as a wildcard.
     */
    public ListaItem findBySubtitle(String subTitle) {
        ListaItem tupla = new ListaItem();
        String table = "Mbft1Detalhe";
        String[] columns = { "mbd1_id", "mbd1_ordem", "mbd1_anexo", "mbd1_anexoDetalhe", "mbd1_conteudo", "mbd1_subTitulo", "mbd1_mb1_id" };
        String selection = "mbd1_subTitulo like ?";
        String[] selectionArgs = { subTitle + "%"
        };
        String groupBy = null;
        String having = null;
        String orderBy = "mbd1_id";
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
     * Returns a single child, the one with the largest mbd1_id under that parent; listByParent
     * gives all of them.
     */
    public ListaItem findByParentId(Integer idParent) {
        ListaItem tupla = new ListaItem();
        String table = "Mbft1Detalhe";
        String[] columns = { "mbd1_id", "mbd1_ordem", "mbd1_anexo", "mbd1_anexoDetalhe", "mbd1_conteudo", "mbd1_subTitulo", "mbd1_mb1_id" };
        String selection = "mbd1_mb1_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd1_id";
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
     * Passing "DISTINCT mbd1_subTitulo" as the column makes the query select each subtitle once,
     * so the cursor's row count is the answer. For example, children with subtitles A, A and B
     * give 2.
     */
    public Integer countDistinctSubtitles(int idParent) {
        Integer tupla = 0;
        String table = "Mbft1Detalhe";
        String[] columns = { "DISTINCT mbd1_subTitulo" };
        String selection = "mbd1_mb1_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd1_subTitulo";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        // Every pass assigns the same count. When the parent has no children the loop never runs
        // and 0 is returned.
        while (!cursor.isAfterLast()) {
            tupla = cursor.getCount();
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return tupla;
    }

    /**
     * Returns every child of the parent in mbd1_ordem order, or an empty list when there are none.
     */
    public List listByParent(Integer idParent) {
        List list = new ArrayList();
        String table = "Mbft1Detalhe";
        String[] columns = { "mbd1_id", "mbd1_ordem", "mbd1_anexo", "mbd1_anexoDetalhe", "mbd1_conteudo", "mbd1_subTitulo", "mbd1_mb1_id" };
        String selection = "mbd1_mb1_id = " + idParent;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "mbd1_ordem";
        String limit = null;

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ListaItem entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

}
