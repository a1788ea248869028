/*
 * Receives push messages, turns each into a notification that opens the splash intent, and stores
 * new registration tokens. onMessageReceived pulls the action and id data fields and passes them,
 * with the notification payload, to showNotification. showNotification also runs refreshAccess
 * when the action is "refresh". refreshAccess posts device and account details to the server and,
 * on a 200 reply, rewrites the stored user row with the access fields returned. Exceptions in
 * either path are reported to Sentry and printed.
 */
package gf.qapmultas.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.net.HttpRequests;

import app.util.SettingsStore;
import app.util.LocalDbUtil;
import app.util.UserSession;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

import app.model.Term;

import app.db.UsuarioDao;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Runs synchronously, so the notification is posted only after the request and the database
     * work finish or fail.
     */
    private void refreshAccess() {
        UsuarioDao usuarioDao = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("versaoDB", LocalDbUtil.readDefaultValue(getApplicationContext()));
            params.put("apiKey", (new UserSession(getApplicationContext())).getUser().getDueDate());
            params.put("versaoApp", AppUtils.getAppVersion(getApplicationContext()));
            params.put("notificationToken", SettingsStore.readPreference(getApplicationContext(), "notificationToken"));
            params.put("imei", AppUtils.getDeviceImei(getApplicationContext()));
            params.put("tz", TimeZone.getDefault().getID());
            String result = HttpRequests.post(this, "/service/consultaBanco", params);
            // A null result, or any ret other than 200, leaves the stored user untouched.
            if (result != null) {
                JSONObject jo = new JSONObject(result);
                int retorno = jo.getInt("ret");
                if (retorno == 200) {
                    // The user is read before the table is cleared, so getUser never looks up a
                    // deleted row.
                    Term user = (new UserSession(this)).getUser();
                    usuarioDao = new UsuarioDao(this);
                    usuarioDao.open();
                    //apagando base antiga registrada
                    usuarioDao.deleteAll();
                    // If any of these keys is missing, getString throws after deleteAll and before
                    // the insert, and control moves to the catch.
                    user.setNotice(jo.getString("tipoAcesso"));
                    user.setReason(jo.getString("statusAcesso"));
                    user.setComment(jo.getString("planoContratado"));
                    user.setComputedDate(jo.getString("dataRenovacao"));
                    user.setDeadline(jo.getString("dateValidade"));

                    // The same user object is stored back with only these five fields replaced;
                    // clearUser runs only after the new row is written.
                    usuarioDao.insert(user);
                    //limpando Cache
                    (new UserSession(this)).clearUser();
                }
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            // The DAO is closed only if it was created, which happens only on a 200 reply.
            if (usuarioDao != null)
                usuarioDao.close();
        }

    }

    private void buildNotification(NotificationCompat.Builder builder, PendingIntent resultPendingIntent, RemoteMessage.Notification notification) {

        final String title = notification.getTitle();
        final String body = notification.getBody();
        // Both icons resolve the same payload icon name but fall back to different drawables: one
        // for the small status-bar icon and one for the large bitmap.
        final int smallIcon = AppUtils.getDrawableId(getApplicationContext(), notification.getIcon(), R.drawable.ic_qap_w);
        final int icon = AppUtils.getDrawableId(getApplicationContext(), notification.getIcon(), R.drawable.ic_launcher_menu);
        // An empty or missing payload color falls back to colorPrimary. Otherwise Color.parseColor
        // reads it, for example "#FF0000", and throws on a malformed value.
        final int color = AppUtils.isNullOrEmpty(notification.getColor()) ? ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary) : Color.parseColor(notification.getColor());

        // setDefaults(-1) turns on every default, so sound, vibration and lights use the system
        // defaults. setAutoCancel removes the notification once it is tapped.
        builder
                .setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), icon))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(color)
                .setContentIntent(resultPendingIntent);

    }

    private void showNotification(RemoteMessage.Notification notification, String action, String id) {


        // From here on action is never null, so the equals check below cannot throw.
        if (AppUtils.isNullOrEmpty(action))
            action = "";


        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getApplicationContext().getString(R.string.notification_channel_id);

        // From API 26 a notification needs a channel, so the channel is created before the builder
        // uses channelId.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(
                    channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("QAP Multas");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.YELLOW);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates another 1000
            // ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mNotifyMgr.createNotificationChannel(mChannel);
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Intent resultIntent = AppUtils.buildSplashIntent(this, action, id);

        if (action.equals("refresh")) {
            refreshAccess();
        }

        // NEW_TASK with CLEAR_TASK makes a tap start the splash in a fresh task, replacing any
        // activities already open.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // From API 23, FLAG_IMMUTABLE fixes the intent and FLAG_UPDATE_CURRENT refreshes the
        // extras on a matching PendingIntent; below that, no flags are passed.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : 0;
        // The request code matches the notification id, so each message keeps its own
        // PendingIntent and extras.
        final int notificationId = new Random().nextInt();
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationId, resultIntent, flags);
        buildNotification(builder, resultPendingIntent, notification);
        mNotifyMgr.notify(notificationId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            String action = "";
            String _id = "";
            String name = "action";
            /**
             * Verifica Action da notificacao...
             */
            Map<String, String> data = remoteMessage.getData();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Missing data keys leave action and id as empty strings, so showNotification gets
            // non-null values.
            if (data.get(name) != null) {
                action = data.get(name);
            }
            name = "id";
            if (data.get(name) != null) {
                _id = data.get(name);
            }

            // For a data-only message getNotification returns null. refreshAccess still runs for
            // "refresh", then buildNotification throws and the catch below reports it.
            showNotification(notification, action, _id);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }

    }


    @Override
    public void onNewToken(String s) {
        // Only stores the token; refreshAccess reads it back under the same key and sends it to
        // the server.
        SettingsStore.savePreference(getApplicationContext(), "notificationToken", s);
    }


}
