/*
 * Holds queued server notifications in NotificacaoFila, with each row storing the raw JSON text,
 * an expiry time and the owning user. insertFromServer writes a whole JSON array in one INSERT OR
 * REPLACE. findNext picks the queued entry that expires soonest without having expired yet, and
 * deleteById removes an entry by id.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.model2.NotificationQueueItem;
import app.util.SqlStatementBuilder;
import app.util.UserSession;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationQueueDao extends BaseDao {

    public NotificationQueueDao(Context context) {
        super(context);
    }

    /**
     * Positions follow the projection in findNext: nof_id, nof_json, nof_data, nof_usr_id.
     */
    private NotificationQueueItem readRow(Cursor cursor) {
        NotificationQueueItem notification = new NotificationQueueItem();

        notification.setId(cursor.getInt(0));
        notification.setJson(cursor.getString(1));
        notification.setDate(cursor.getInt(2));
        notification.setUserId(cursor.getInt(3));

        return notification;
    }

    @Override
    public int countColumns() {
        Cursor cursor = database.query("NotificacaoFila", null, null, null, null, null, null);
        int columns = cursor.getColumnCount();
        cursor.close();
        return columns;
    }

    @Override
    public void insertRows(JSONArray list) {

    }

    @Override
    public void deleteAll() {
        database.delete("NotificacaoFila", "1=1", null);
    }

    //------------ métodos especializados

    public void deleteById(Integer id) {
        // The id is concatenated into the clause; a null id gives "nof_id=null", which deletes
        // nothing.
        database.delete("NotificacaoFila", "nof_id=" + id, null);
    }

    public NotificationQueueItem findNext(Integer userId) {
        NotificationQueueItem notificationQueueItem = null;

        // Compares nof_data with the current Unix time in seconds and takes the smallest later
        // value. At 1000 s with entries at 900, 1200 and 1500, the 1200 entry is returned and the
        // 900 entry is skipped as expired.
        Cursor cursor = database.query(
                "NotificacaoFila", new String[]{
                        "nof_id", "nof_json", "nof_data", "nof_usr_id"
                },
                " nof_usr_id = ? and nof_data > ?",
                new String[]{ String.valueOf(userId), String.valueOf(new Date().getTime() / 1000L) },
                null, null, "nof_data asc", "1"
        );

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notificationQueueItem = readRow(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        // Returns null when nothing qualifies, unlike the find methods of the other DAOs, which
        // return a blank object.
        return notificationQueueItem;
    }

    public void insertFromServer(JSONArray list, Context context) throws JSONException {
        // Nothing queued: an INSERT with no value rows is invalid SQL (the other bulk inserts skip
        // empty lists too).
        if (list.length() == 0) return;
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT OR REPLACE INTO NotificacaoFila ( nof_id, nof_json, nof_data, nof_usr_id) values ");

        SqlStatementBuilder builder = new SqlStatementBuilder(database);

        for (int i = 0; i < list.length(); i++) {
            if (i > 0) {
                sql.append(",");
            }

            // Each JSON object adds one four-placeholder group and four arguments in column order.
            sql.append("(?,?,?,?)");

            JSONObject item = list.getJSONObject(i);

            // nof_id takes notIdBanco, nof_json takes the whole object as text, nof_data takes
            // notExpiracao passed as a string, and nof_usr_id takes the current session user's id,
            // which is read anew for every row.
            builder.addArgument(item.getInt("notIdBanco"), 1);
            builder.addArgument(item.toString(), 2);
            builder.addArgument(String.valueOf(item.getLong("notExpiracao")), 2);
            builder.addArgument(new UserSession(context).getUser().getId(), 1);
        }

        SQLiteStatement savedStatement = builder.buildStatement(sql.toString());
        savedStatement.execute();
        savedStatement.clearBindings();
        savedStatement.close();
    }
}
