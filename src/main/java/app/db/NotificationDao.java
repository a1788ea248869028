/*
 * Keeps a local Notificacao table for each user in step with a server. Rows arrive in bulk from a
 * JSON array through insertRows, or one at a time through insert and updateFromServer, and the
 * user's own changes are written through update, which clears not_sincronizado. toSyncJson exports
 * the user's rows whose not_sincronizado is 0 or NULL, and markSynced then sets that flag to 1
 * using the same filter. The list and find methods read a fixed fifteen-column projection that
 * readFull maps by position, while toSyncJson uses a seven-column projection read by readSummary.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model.NotificationItem;
import app.util.SqlStatementBuilder;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDao extends BaseDao {

    public NotificationDao(Context context) {
        super(context);
    }

    /**
     * Indices match the fifteen-column projection shared by the list and find methods, from 0 for
     * not_id through 14 for not_sincronizado.
     */
    private NotificationItem readFull(Cursor cursor) {
        NotificationItem notification = new NotificationItem();

        notification.setId(cursor.getInt(0));
        notification.setUserId(cursor.getInt(1));
        notification.setGroup(cursor.getString(2));
        notification.setTitle(cursor.getString(3));
        notification.setSummary(cursor.getString(4));
        notification.setMessageDate(cursor.getString(5));
        notification.setFullText(cursor.getString(6));
        notification.setReadDate(cursor.getString(7));
        notification.setSource(cursor.getString(8));
        notification.setFavorite(cursor.getString(9));
        notification.setDeleted(cursor.getString(10));
        notification.setRating(cursor.getString(11));
        notification.setBankId(cursor.getInt(12));
        notification.setLink(cursor.getString(13));
        notification.setSynced(cursor.getInt(14));

        return notification;
    }

    /**
     * Indices match the seven-column projection in toSyncJson, where index 4 is the expression
     * coalesce(not_excluido, 'N'), so a NULL deleted flag arrives here as "N".
     */
    private NotificationItem readSummary(Cursor cursor) {
        NotificationItem notification = new NotificationItem();

        notification.setId(cursor.getInt(0));
        notification.setUserId(cursor.getInt(1));
        notification.setReadDate(cursor.getString(2));
        notification.setFavorite(cursor.getString(3));
        notification.setDeleted(cursor.getString(4));
        notification.setRating(cursor.getString(5));
        notification.setBankId(cursor.getInt(6));

        return notification;
    }

    @Override
    public int countColumns() {
        // A null projection returns all columns; only their count is read.
        Cursor cursor = database.query("Notificacao", null, null, null, null, null, null);
        int columns = cursor.getColumnCount();
        cursor.close();
        return columns;
    }

    @Override
    public void insertRows(JSONArray list) throws JSONException {
        StringBuilder sql = new StringBuilder();

        // not_id and not_sincronizado are absent from the column list, so each new row takes
        // whatever the table supplies for omitted columns.
        sql
            .append("INSERT OR REPLACE INTO Notificacao ")
            .append("( not_usr_id, not_grupo, not_titulo, not_textoResumido, not_dataMensagem, not_textoCompleto, not_dataLeitura, ")
            .append(" not_fonte, not_favorito, not_excluido, not_avaliacao, not_idBanco, not_link")
            .append(") values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        // Each JSON object contributes one thirteen-placeholder group and thirteen arguments in
        // column-list order, so three objects give three groups and thirty-nine arguments. Int
        // arguments are passed with type 1 and strings with type 2.
        for (int i = 0; i < list.length(); i++) {
            if (i > 0) {
                sql.append(",");
            }

            sql.append("(?,?,?,?,?,?,?,?,?,?,?,?,?)");

            JSONObject notification = list.getJSONObject(i);

            // JSON keys do not all match column names. ntu_usr_id fills not_usr_id, not_data fills
            // not_dataMensagem, and the ntu_ read date, favorite, deleted and rating keys fill
            // their not_ columns. ntu_id fills not_idBanco.
            builder.addArgument(notification.getInt("ntu_usr_id"), 1);
            builder.addArgument(notification.getString("not_grupo"), 2);
            builder.addArgument(notification.getString("not_titulo"), 2);
            builder.addArgument(notification.getString("not_textoResumido"), 2);
            builder.addArgument(notification.getString("not_data"), 2);
            builder.addArgument(notification.getString("not_textoCompleto"), 2);
            builder.addArgument(notification.getString("ntu_dataLeitura"), 2);
            builder.addArgument(notification.getString("not_fonte"), 2);
            builder.addArgument(notification.getString("ntu_favorito"), 2);
            builder.addArgument(notification.getString("ntu_excluido"), 2);
            builder.addArgument(notification.getString("ntu_avaliacao"), 2);
            builder.addArgument(notification.getInt("ntu_id"), 1);
            builder.addArgument(notification.getString("not_link"), 2);
        }

        SQLiteStatement savedStatement = builder.buildStatement(sql.toString());
        savedStatement.execute();
        savedStatement.clearBindings();
        savedStatement.close();
    }

    @Override
    public void deleteAll() {
        // The clause "1=1" matches every row.
        database.delete("Notificacao", "1=1", null);
    }

    //------------ métodos especializados

    public void insert(Integer userId, String group, String title, String text, String date,
                       String content, String read, String source, String favorite,
                       String deleted, String rating, Integer bankId, String link) {
        // Writes a single row with thirteen columns. As in insertRows, not_id and not_sincronizado
        // are left out.
        ContentValues registro = new ContentValues();
        registro.put("not_usr_id", userId);
        registro.put("not_grupo", group);
        registro.put("not_titulo", title);
        registro.put("not_textoResumido", text);
        registro.put("not_dataMensagem", date);
        registro.put("not_textoCompleto", content);
        registro.put("not_dataLeitura", read);
        registro.put("not_fonte", source);
        registro.put("not_favorito", favorite);
        registro.put("not_excluido", deleted);
        registro.put("not_avaliacao", rating);
        registro.put("not_idBanco", bankId);
        registro.put("not_link", link);

        database.insert("Notificacao", null, registro);
    }

    public void deleteDeleted() {
        // Removes only rows flagged 'S'; a NULL flag counts as 'N', so those rows stay.
        database.delete("Notificacao", "coalesce(not_excluido, 'N') = 'S'", null);
    }

    public List listNotFavorites(Integer userId) {
        List notifications = new ArrayList();

        // userId is concatenated into the selection. not_favorito must equal 'N' exactly, so a row
        // whose favorite flag is NULL appears in neither this list nor listFavorites. Results are
        // ordered newest first by not_id.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                    "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                    "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                    "not_idBanco", "not_link", "not_sincronizado"
                },
                " not_usr_id = " + userId + " and not_favorito = 'N' and coalesce(not_excluido, 'N') = 'N'",
                null, null, null, "not_id desc", null
        );

        // An empty result skips the loop and yields an empty list.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notifications.add(readFull(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return notifications;
    }

    public List listFavorites(Integer userId) {
        List notifications = new ArrayList();

        // Same projection and ordering as listNotFavorites, with only the favorite flag differing;
        // deleted rows are excluded in both.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                        "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                        "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                        "not_idBanco", "not_link", "not_sincronizado"
                },
                " not_usr_id = " + userId + " and not_favorito = 'S' and coalesce(not_excluido, 'N') = 'N'",
                null, null, null, "not_id desc", null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notifications.add(readFull(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return notifications;
    }

    public List listUnread(Integer userId) {
        List notifications = new ArrayList();

        // A read date that is NULL and one that is the empty string both count as unread.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                    "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                    "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                    "not_idBanco", "not_link", "not_sincronizado"
                },
                " not_usr_id = " + userId + " and coalesce(not_dataLeitura, '') = '' and coalesce(not_excluido, 'N') = 'N'",
                null, null, null, "not_id desc", null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notifications.add(readFull(cursor));
            cursor.moveToNext();
        }

        cursor.close();

        return notifications;
    }

    public JSONObject toSyncJson(String userId) {
        JSONObject json = new JSONObject();
        JSONArray data = new JSONArray();

        try {
            // Only rows with not_sincronizado 0 or NULL are exported. The result has the shape
            // {"usuario": userId, "dados": [...]}, so two unsynced rows give two objects in dados,
            // each with the five keys below. not_id and not_usr_id are read into the item but are
            // not written to the JSON.
            Cursor cursor = database.query(
                    "Notificacao", new String[]{"not_id", "not_usr_id", "not_dataLeitura", "not_favorito", "coalesce(not_excluido, 'N')", "not_avaliacao", "not_idBanco"},
                    " coalesce(not_sincronizado, 0) = 0 and not_usr_id = " + userId, null, null, null, "not_id desc", null
            );

            json.put("usuario", userId);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NotificationItem notification = readSummary(cursor);

                JSONObject item = new JSONObject();

                item.put("not_favorito", notification.getFavorite());
                item.put("not_excluido", notification.getDeleted());
                item.put("not_avaliacao", notification.getRating());
                item.put("not_idBanco", notification.getBankId());
                item.put("not_dataLeitura", notification.getReadDate());

                data.put(item);

                cursor.moveToNext();
            }

            // "dados" is added only after the loop. If an exception is thrown earlier, the
            // returned object carries "usuario" alone, or nothing at all if the query itself
            // failed.
            json.put("dados", data);

            cursor.close();
        } catch (Exception e) {
            // Errors are reported and swallowed, so callers always get a JSONObject back.
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return json;
    }

    public NotificationItem findById(Integer id) {
        NotificationItem notification = new NotificationItem();

        // A blank NotificationItem is returned rather than null when no row has this not_id.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                    "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                    "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                    "not_idBanco", "not_link", "not_sincronizado"
                },
                "not_id=" + id,
                null, null, null, "not_id", null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notification = readFull(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return notification;
    }

    public NotificationItem findByTitle(String value, Integer userId) {
        NotificationItem notification = new NotificationItem();

        // The title is bound as a parameter while userId is concatenated. A limit of "1" with
        // ordering by not_id returns the match with the smallest not_id. A null title becomes the
        // string "null" through String.valueOf.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                    "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                    "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                    "not_idBanco", "not_link", "not_sincronizado"
                },
                "not_titulo=? and not_usr_id = " + userId,
                new String[]{String.valueOf(value)}, null, null, "not_id", String.valueOf(1)
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notification = readFull(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return notification;
    }

    public NotificationItem findByBankId(Integer value) {
        NotificationItem notification = new NotificationItem();

        // Several rows may share a bank id. Because the rows are ordered by not_id, the loop keeps
        // the one with the largest not_id, and no match gives a blank item.
        Cursor cursor = database.query(
                "Notificacao", new String[]{
                "not_id", "not_usr_id", "not_grupo", "not_titulo", "not_textoResumido", "not_dataMensagem",
                "not_textoCompleto", "not_dataLeitura", "not_fonte", "not_favorito", "not_excluido", "not_avaliacao",
                "not_idBanco", "not_link", "not_sincronizado"
        },
                "not_idBanco=" + value,
                null, null, null, "not_id", null
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            notification = readFull(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return notification;
    }

    public void markSynced(Integer userId) {
        try {
            StringBuilder sql = new StringBuilder();

            // Uses the same filter as toSyncJson, so the rows it exported are the ones flagged
            // here, as long as no matching row was written between the two calls.
            sql
                .append("update Notificacao set not_sincronizado = 1 ")
                .append("where coalesce(not_sincronizado, 0) = 0 ")
                .append("and not_usr_id = " + userId + ";");

            // endTransaction in the finally block commits only when setTransactionSuccessful was
            // reached; any exception in between rolls the update back.
            database.beginTransaction();

            SQLiteStatement savedStatement = database.compileStatement(sql.toString());
            savedStatement.execute();
            savedStatement.clearBindings();
            savedStatement.close();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void updateFromServer(Integer user, String group, String title, String text, String date, String content,
                         String source, Integer bankId, String link) {
        // Writes only the server-owned fields, so read date, favorite, deleted and rating keep
        // their local values.
        ContentValues registro = new ContentValues();
        registro.put("not_usr_id", user);
        registro.put("not_grupo", group);
        registro.put("not_titulo", title);
        registro.put("not_textoResumido", text);
        registro.put("not_dataMensagem", date);
        registro.put("not_textoCompleto", content);
        registro.put("not_fonte", source);
        registro.put("not_idBanco", bankId);
        registro.put("not_link", link);
        // Clearing the flag puts the row back into the next toSyncJson export.
        registro.put("not_sincronizado", 0);

        // Rows are matched by not_idBanco, not not_id. If no row has this bank id, nothing changes
        // and no row is inserted.
        database.update("Notificacao", registro, "not_idBanco=" + bankId, null);
    }

    public void update(NotificationItem notification) {
        // Overwrites every column from the item except not_id, which only selects the row.
        ContentValues val = new ContentValues();

        val.put("not_usr_id", notification.getUserId());
        val.put("not_grupo", notification.getGroup());
        val.put("not_titulo", notification.getTitle());
        val.put("not_textoResumido", notification.getSummary());
        val.put("not_dataMensagem", notification.getMessageDate());
        val.put("not_textoCompleto", notification.getFullText());
        val.put("not_dataLeitura", notification.getReadDate());
        val.put("not_fonte", notification.getSource());
        val.put("not_favorito", notification.getFavorite());
        val.put("not_excluido", notification.getDeleted());
        val.put("not_avaliacao", notification.getRating());
        val.put("not_idBanco", notification.getBankId());
        val.put("not_link", notification.getLink());
        // Zero marks the local change as pending, so the next toSyncJson picks it up.
        val.put("not_sincronizado", 0);

        database.update("Notificacao", val, "not_id=" + notification.getId(), null);
    }

}
