/*
 * Tests the app's Firebase messaging service. deliver builds a notification message carrying an
 * action and an id, clears the notification manager, and passes the message to a freshly set up
 * service. It then requires exactly one posted notification. tap reads the intent saved in that
 * notification's content PendingIntent. With this, the tests check the title, text and icon of the
 * notification and which screen its tap opens, with or without a logged-in user. They also check
 * that a "refresh" push reloads the user's access from the server and that a new token is stored
 * as a preference.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.services.MyFirebaseMessagingService;

/** Push messages: the notification built, where its tap leads, the "refresh" action, a new token. */
public class PushTest extends AppTestBase {

    /** Plays the push service's part: a notification message with data action and id, handed to the app's service. */
    private static Notification deliver(String action, String id) {
        // The title and body travel as data keys the messaging library reads as a notification,
        // while "action" and "id" are the app's own data.
        RemoteMessage message = new RemoteMessage.Builder("app@fcm.example")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Aviso QAP").addData("gcm.n.body", "Texto do aviso")
                .addData("action", action).addData("id", id).build();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling everything first makes the one-notification assertion below describe only
        // this delivery.
        nm.cancelAll();
        // The service is created and attached as Android would, but onMessageReceived is called
        // directly, with no transport in between.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent tap(Notification n) {
        // Robolectric keeps the intent a PendingIntent was made from, which shows where a tap
        // would lead without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensTheSplash() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        Notification n = deliver("noticia", "Nova resolução publicada");
        assertEquals("Aviso QAP", shadowOf(n).getContentTitle().toString());
        assertEquals("Texto do aviso", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_qap_w, n.getSmallIcon().getResId());
        Intent open = tap(n);
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("noticia", open.getStringExtra("action"));
        // The message's "id" comes back in the "id_action" extra, beside the unchanged action.
        assertEquals("Nova resolução publicada", open.getStringExtra("id_action"));

        // A news push whose news is not stored here yet: its screen closes, with no crash.
        assertTrue(launch(NotificacaoDetalheActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotificacaoDetalheActivity.class)
                .putExtra("notTitle", "Aviso ainda não baixado")).isFinishing());
    }

    @Test
    public void refreshReReadsAccessAndNewTokenIsStored() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        // The server's validity is read before setUser overwrites the local row, so it can be
        // compared after the refresh.
        String serverValidity = sqlValue("SELECT usr_validade FROM Usuario");
        // These local values differ from the server's, so the refresh below must replace each of
        // them.
        setUser("assinante cartao", "restrito", System.currentTimeMillis() + 86400000L);
        Intent open = tap(deliver("refresh", ""));
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("trial", sqlValue("SELECT usr_tipoAcesso FROM Usuario"));
        assertEquals("ativo", sqlValue("SELECT usr_statusAcesso FROM Usuario"));
        assertEquals(serverValidity, sqlValue("SELECT usr_validade FROM Usuario"));
        // The refresh updates the one existing user row and does not add a second.
        assertEquals("1", sqlValue("SELECT count(*) FROM Usuario"));
        // The session, not only the table, carries the refreshed access type.
        assertEquals("trial", new UserSession(RuntimeEnvironment.getApplication()).getUser().getNotice());

        // No message is needed here, and the token is read back from the app's preferences.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-novo-123");
        assertEquals("token-novo-123", SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "notificationToken"));
    }

    @Test
    public void withoutUserTheTapFollowsTheAction() throws Exception {
        // An empty "usuario" preference means no user is logged in for the taps below.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "usuario", "");
        Intent pay = tap(deliver("pagamento", ""));
        assertEquals(PagamentoActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("internalAccess", false));
        // With no user, "refresh" opens the initial splash, while "link" still opens the plain
        // splash.
        assertEquals(InitialSplashScreen.class.getName(), tap(deliver("refresh", "")).getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), tap(deliver("link", "https://www.app.example/")).getComponent().getClassName());
    }
}
