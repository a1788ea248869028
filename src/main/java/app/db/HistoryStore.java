/*
 * Records and reads per-user history rows in the Historico table. saveHistory is static and opens
 * and closes its own helper, so it needs no instance. It looks for rows with the same user, type
 * and type id, then either refreshes the timestamp of the latest one or inserts a new row.
 * listByUser reads through the instance's database field, and only open() assigns that field, so
 * callers need open() before it and close() after. Both paths carry rows in ValidationRule objects
 * whose setters hold the columns in the order his_id, his_usr_id, his_tipo, his_tipo_id, his_data.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model2.ValidationRule;
import util.AppUtils;
import app.util.QapMultasDbHelper;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Histórico por usuário (tabela Historico).
 */
public class HistoryStore {

    /**
     * Created once per instance in the constructor and released by close().
     */
    private QapMultasDbHelper helper;

    /**
     * Stays null until open() runs, and listByUser dereferences it.
     */
    private SQLiteDatabase database;

    public HistoryStore(Context context) {
        helper = new QapMultasDbHelper(context);
    }

    /**
     * Maps one row selected in listByUser's column order: minLength gets his_id, maxLength
     * his_usr_id, pattern his_tipo, position his_tipo_id and message his_data.
     */
    private ValidationRule readRow(Cursor cursor) {
        ValidationRule entry = new ValidationRule();
        entry.setMinLength(cursor.getInt(0));
        entry.setMaxLength(cursor.getInt(1));
        entry.setPattern(cursor.getString(2));
        entry.setPosition(cursor.getInt(3));
        entry.setMessage(cursor.getString(4));
        return entry;
    }

    /**
     * If a row for the same user, type and type id exists, its his_data is set to the current UTC
     * time and no row is added; otherwise one new row is inserted. Exceptions are sent to Sentry
     * and printed, not rethrown, so the caller gets no sign of whether the write happened.
     */
    public static void saveHistory(Context context, Integer usuarioId, String tipo, Integer tipoId) {
        QapMultasDbHelper dbHelper = null;
        try{
            dbHelper = new QapMultasDbHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String table = "Historico";
            String[] columns = { "his_id", "his_usr_id", "his_tipo", "his_tipo_id", "his_data" };
            String selection = "his_usr_id = ? and his_tipo = ? and his_tipo_id = ?";
            String[] selectionArgs = { String.valueOf(usuarioId), tipo, String.valueOf(tipoId)
            };
            String groupBy = null;
            String having = null;
            String orderBy = "his_id";
            String limit = null;

            // Rows come in ascending his_id, so after the loop entry holds the matching row with
            // the largest his_id, or stays null when nothing matches.
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            cursor.moveToFirst();
            ValidationRule entry = null;

            while (!cursor.isAfterLast()) {
                entry = new ValidationRule();
                entry.setMinLength(cursor.getInt(0));
                entry.setMaxLength(cursor.getInt(1));
                entry.setPattern(cursor.getString(2));
                entry.setPosition(cursor.getInt(3));
                entry.setMessage(cursor.getString(4));
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

            ContentValues cvalues = new ContentValues();

            // The update writes back the user, type and type id it just read, and these equal the
            // query arguments, so in effect only his_data changes on that one row.
            if (entry != null && entry.getMinLength() != null){
                cvalues.put("his_usr_id", entry.getMaxLength());
                cvalues.put("his_tipo", entry.getPattern());
                cvalues.put("his_tipo_id", entry.getPosition());
                // The zero-padded, fixed-width pattern makes the stored text sort in time order,
                // which is what the "his_data desc" ordering in listByUser works from.
                cvalues.put("his_data", AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                db.update("Historico", cvalues, "his_id = ?", new String[]{entry.getMinLength().toString()});
            } else {
                cvalues.put("his_usr_id", usuarioId);
                cvalues.put("his_tipo", tipo);
                cvalues.put("his_tipo_id", tipoId);
                cvalues.put("his_data", AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                db.insert("Historico", null, cvalues);
            }

        }catch (Exception ex){
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            // Runs on success and after a caught exception alike, so the helper opened above is
            // released on both paths.
            if (dbHelper!= null) {
                dbHelper.close();
            }
        }
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns at most 10 rows for the user, newest his_data first. For example, with 15 stored
     * rows only the latest 10 come back, and a user with no rows gets an empty list.
     */
    public List listByUser(Integer usuarioId) {
        List list = new ArrayList();
        String table = "Historico";
        String[] columns = { "his_id", "his_usr_id", "his_tipo", "his_tipo_id", "his_data" };
        String selection = "his_usr_id = ?";
        String[] selectionArgs = { String.valueOf(usuarioId)
        };
        String groupBy = null;
        String having = null;
        String orderBy = "his_data desc";
        String limit = "10";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ValidationRule entry = readRow(cursor);
            list.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Has to run before listByUser, which reads the field set here.
     */
    public void open() {
        database = helper.getWritableDatabase();
    }
}
