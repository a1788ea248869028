/*
 * Maps rows of the CtbDetalhe table to and from Officer objects through the database handle
 * inherited from BaseDao. insertRows turns a JSON array into one multi-row INSERT OR REPLACE,
 * deleteAll empties the table, and the query methods select by id, article text, section or
 * chapter id (ctd_ctb_id). Several queries keep only rows whose ctd_ativo is 'S' and treat a
 * missing value as 'S'. Each query opens a cursor, walks it from the first row until after the
 * last, copies columns by position into Officer setters, and closes it before returning.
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

import app.model.Officer;
import app.util.SqlStatementBuilder;

public class ArtigoDao extends BaseDao {

    public ArtigoDao(Context context) {
        super(context);
    }

    /**
     * Reads by position, so the cursor must project the eight ctd_ columns in insertRows order, as
     * findById does; column 0 goes to badgeNumber and column 7 to title.
     */
    private Officer fromCursor(Cursor cursor) {
        Officer x = new Officer();

        x.setBadgeNumber(cursor.getInt(0));
        x.setSignature(cursor.getString(1));
        x.setRank(cursor.getString(2));
        x.setServiceYears(cursor.getInt(3));
        x.setUnit(cursor.getString(4));
        x.setDepartment(cursor.getString(5));
        x.setAge(cursor.getInt(6));
        x.setTitle(cursor.getString(7));

        return x;
    }

    @Override
    public int countColumns() {
        // With no projection or selection every column comes back, so the count reflects the table
        // as it stands in the database; no row is read.
        Cursor cursor = database.query("CtbDetalhe", null, null, null, null, null, null);
        int count = cursor.getColumnCount();
        cursor.close();
        return count;
    }

    @Override
    public void insertRows(JSONArray arr) throws JSONException {
        // One placeholder group is appended per JSON object, so an array of 3 objects ends the SQL
        // in three (?,?,?,?,?,?,?,?) groups and adds 24 bindings in the same order.
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT OR REPLACE INTO CtbDetalhe (");
        sb.append(" ctd_id, ctd_artigo, ctd_conteudo, ctd_ordem, ctd_secao, ctd_subTitulo, ctd_ctb_id, ctd_ativo");
        sb.append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < arr.length(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("(?,?,?,?,?,?,?,?)");

            // second argument: 1 binds an integer, 2 binds text
            JSONObject obj = arr.getJSONObject(i);
            // The eight bindings must follow the column list above; getInt or getString throws
            // JSONException for a missing key, which ends the method before any statement is
            // built, so nothing from the batch is written.
            builder.addArgument(obj.getInt("ctd_id"), 1);
            builder.addArgument(obj.getString("ctd_artigo"), 2);
            builder.addArgument(obj.getString("ctd_conteudo"), 2);
            builder.addArgument(obj.getInt("ctd_ordem"), 1);
            builder.addArgument(obj.getString("ctd_secao"), 2);
            builder.addArgument(obj.getString("ctd_subTitulo"), 2);
            builder.addArgument(obj.getInt("ctd_ctb_id"), 1);
            builder.addArgument(obj.getString("ctd_ativo"), 2);

        }

        // The whole batch runs as one statement; INSERT OR REPLACE makes a row that clashes on a
        // unique constraint replace the stored one instead of failing.
        SQLiteStatement stmt = builder.buildStatement(sb.toString());
        stmt.execute();
        stmt.clearBindings();
        stmt.close();
    }

    @Override
    public void deleteAll() {
        // The '1=1' clause matches every row, so the whole table is cleared.
        database.delete("CtbDetalhe", "1=1", null);
    }

    /**
     * Matches without regard to case by prefixing 'art. ' to the lowercased argument, so "5A"
     * looks for LOWER(ctd_artigo) = 'art. 5a'. Only id, article and content are read, into
     * badgeNumber, signature and rank. With several matches the last row read is kept; with none
     * the result is null.
     */
    public Officer findByArticle(String article) {
        Cursor cursor = database.query("CtbDetalhe",
                new String[]{"ctd_id", "ctd_artigo", "ctd_conteudo"},
                "LOWER(ctd_artigo) = ? AND ctd_ativo = 'S'", new String[]{"art. " + article.toLowerCase()}, null, null, null, null);

        cursor.moveToFirst();
        Officer m = null;
        while (!cursor.isAfterLast()) {
            m = new Officer();
            m.setBadgeNumber(cursor.getInt(0));
            m.setSignature(cursor.getString(1));
            m.setRank(cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();
        return m;
    }

    /**
     * An empty ctdSecao makes the "? = ''" test true and returns every active row of the chapter;
     * a null one becomes the text "null" through String.valueOf. Rows come in ctd_ordem order, and
     * each Officer carries only the content, in rank.
     */
    public List listContentBySection(Integer ctbId,String ctdSecao) {
        List list = new ArrayList();

        String section = String.valueOf(ctdSecao);
        Cursor cursor = database.query("CtbDetalhe",
                new String[]{"ctd_conteudo"},
                "(ctd_secao = ? or ? = '') and ctd_ctb_id = "+ctbId+" and COALESCE(ctd_ativo, 'S') = 'S'",
                new String[]{section, section}, null, null, "ctd_ordem", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Officer x = new Officer();
            x.setRank(cursor.getString(0));
            list.add(x);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    public Officer findById(int id) {
        Officer x = new Officer();

        // Starts from an empty Officer, so an id with no row returns that object rather than null.
        Cursor cursor = database.query("CtbDetalhe",
                new String[]{
                        "ctd_id", "ctd_artigo", "ctd_conteudo", "ctd_ordem", "ctd_secao", "ctd_subTitulo", "ctd_ctb_id", "ctd_ativo"
                },
                "ctd_id = " + id, null, null, null, "ctd_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            x = fromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return x;
    }

    /**
     * The leading ' distinct' on the first projected column turns the query into SELECT DISTINCT
     * over all three columns, so each distinct section and subtitle pair of the chapter gives one
     * item, carrying the chapter title from Ctb.
     */
    public List listSectionsByChapter(Integer chapterId) {
        List list = new ArrayList();

        Cursor cursor = database.query("Ctb t0 LEFT JOIN CtbDetalhe t1 on (t0.ctb_id = t1.ctd_ctb_id) ",
                new String[]{" distinct ctd_secao", "ctd_subTitulo", "ctb_titulo"},
                "ctd_ctb_id = "+chapterId+" and COALESCE(ctd_ativo, 'S') = 'S'",
                null, null, null, "ctb_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Officer m = new Officer();

            m.setUnit(cursor.getString(0));
            m.setDepartment(cursor.getString(1));
            m.setRegion(cursor.getString(2));
            // Each item carries the chapter id it was queried with, stored in serviceYears (the
            // field CtbSecaoActivity reads).
            m.setServiceYears(chapterId);

            list.add(m);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }
    /**
     * Reads the cursor's row count, which is the same on every pass of the loop, as the number of
     * distinct active sections of the chapter; with no rows the loop never runs and 0 is returned.
     */
    public Integer countSections(int ctbId){
        Integer sections= 0;
        Cursor cursor = database.query("CtbDetalhe",
                new String[]{
                        "DISTINCT ctd_secao"
                },
                "ctd_ctb_id = " + ctbId + " and COALESCE(ctd_ativo, 'S') = 'S'",
                null, null, null, "ctd_id", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sections = cursor.getCount();
            cursor.moveToNext();
        }

        cursor.close();
        return sections;
    }
}
