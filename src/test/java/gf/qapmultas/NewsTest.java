/*
 * Checks the news inbox from both ends: the UI path through the hub drawer, NotificacaoActivity
 * and NotificacaoDetalheActivity, and the NotificationDao queries under it. The first test walks
 * one account's two news items through reading, rating, favouriting, sharing, deleting, a sync on
 * the next SplashScreen start and a reinstall that must bring the favourite back. The second
 * inserts rows by hand and pins down which flags each DAO list and the sync JSON follow. State is
 * read straight from the Notificacao table with sqlValue.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.util.QapMultasDbHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import app.db.NotificationDao;
import app.model.NotificationItem;
import app.util.SettingsStore;
import gf.qapmultas.novoLayout.NovoMenu;

/** The news inbox: downloaded news listed, read, rated, favourited, deleted, synced back; the unread badge. */
public class NewsTest extends AppTestBase {

    /**
     * Overload of the base paidHub that makes its own new account. idle(500) lets queued work run
     * before the start queue is drained.
     */
    private static ActivityController<NovoMenu> paidHub() throws Exception {
        ActivityController<NovoMenu> hub = paidHub(newAccount());
        idle(500);
        drainStarted();
        return hub;
    }

    @Test
    public void newsAreReadRatedFavouritedDeletedAndSyncedBack() throws Exception {
        ActivityController<NovoMenu> c = paidHub();
        NovoMenu hub = c.get();
        Menu drawer = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        // An action view on the drawer item is the unread badge; null means no badge, as checked
        // after the deletion.
        assertNotNull("unread news mark the drawer entry", drawer.findItem(R.id.nav_notificacao).getActionView());

        drawer.performIdentifierAction(R.id.nav_notificacao, 0);
        NotificacaoActivity inbox = follow(NotificacaoActivity.class, 5);
        ListView recent = inbox.findViewById(R.id.listNotificacaoRecentes);
        // Two news items; position 0 is the one stored with not_idBanco 2, as the SQL checks after
        // opening it show.
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals("Atualização do aplicativo", ((NotificationItem) recent.getAdapter().getItem(0)).getTitle());
        assertEquals("Nova resolução publicada", ((NotificationItem) recent.getAdapter().getItem(1)).getTitle());

        // Open the newest: it is marked read; rate it yes and make it a favourite; share it. A news
        // item stored before links existed has none: its share points to the news page.
        SQLiteDatabase db = new QapMultasDbHelper(hub).getWritableDatabase();
        // Every row loses its link, so the share text must fall back to the news page URL asserted
        // below.
        db.execSQL("UPDATE Notificacao SET not_link = NULL");
        db.close();
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        NotificacaoDetalheActivity detail = follow(NotificacaoDetalheActivity.class, 5);
        assertEquals("Atualização do aplicativo", ((TextView) detail.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("FONTE: Redação", ((TextView) detail.findViewById(R.id.txtFonte)).getText().toString());
        assertEquals("05/12/2026 ÀS 09:00", ((TextView) detail.findViewById(R.id.txtData)).getText().toString());
        // Rating sim stores S in not_avaliacao.
        click(detail, R.id.grid_item_txtavaliacaosim);
        shadowOf(detail).clickMenuItem(R.id.fav);
        shadowOf(detail).clickMenuItem(R.id.share);
        // The share intent is wrapped in a chooser; the inner intent's text must hold the title
        // and the fallback page.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("Atualização do aplicativo"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://www.app.example/noticias.html"));
        // Read now, before freshInstall below, and used as the user id for the Usuario lookup and
        // for the DAO lists.
        String user = SettingsStore.readPreference(hub, "usuario");
        assertEquals("S", sqlValue("SELECT not_avaliacao FROM Notificacao WHERE not_idBanco = 2"));
        assertEquals("S", sqlValue("SELECT not_favorito FROM Notificacao WHERE not_idBanco = 2"));
        // Reading stamps not_dataLeitura in the yyyy-MM-dd HH:mm:ss form.
        assertTrue(sqlValue("SELECT not_dataLeitura FROM Notificacao WHERE not_idBanco = 2").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        detail.onBackPressed();

        // The favourite moved to the other tab; delete the one left in the recent tab.
        drawer.performIdentifierAction(R.id.nav_notificacao, 0);
        inbox = follow(NotificacaoActivity.class, 5);
        recent = inbox.findViewById(R.id.listNotificacaoRecentes);
        ListView favourites = inbox.findViewById(R.id.listNotificacaoFavoritos);
        // The favourite has left the recent list: one item in each tab.
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals(1, recent.getAdapter().getCount());
        // An unlaid ListView has no child views, so it is measured and laid out before
        // getChildAt(0) is used.
        recent.measure(0, 0);
        recent.layout(0, 0, 1080, 1920);
        recent.getChildAt(0).findViewById(R.id.grid_item_mais).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the trash item, as a tap on it would call
        // it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.trash));
        // Deletion only sets not_excluido to S and does not happen at once, so the test polls; the
        // row itself stays until the sync below.
        assertTrue(idleUntil(() -> "S".equals(sqlValue("SELECT not_excluido FROM Notificacao WHERE not_idBanco = 1")), 5));

        // Nothing unread is left (the other one is deleted): the badge goes.
        c.pause().resume();
        idle(300);
        assertNull(drawer.findItem(R.id.nav_notificacao).getActionView());

        // The next start syncs the state; a reinstall downloads the news with it.
        drainStarted();
        launch(SplashScreen.class);
        // After the start's sync, the deleted row (id 1) is gone from the table and the kept one
        // (id 2) has not_sincronizado = 1.
        assertTrue(idleUntil(() -> sqlValue("SELECT count(*) FROM Notificacao WHERE not_idBanco = 1").equals("0"), 30));
        assertEquals("1", sqlValue("SELECT not_sincronizado FROM Notificacao WHERE not_idBanco = 2"));
        // The login e-mail is looked up by the saved user id, because the reinstall must log in
        // again.
        String email = sqlValue("SELECT usr_login FROM Usuario WHERE usr_id = ?", user);
        freshInstall();
        login(email, "senha123", NovoMenu.class);
        // The lists for the same user id now hold just the favourite, downloaded again with its
        // rating S and its read date.
        NotificationDao dao = new NotificationDao(hub);
        dao.open();
        List<NotificationItem> favs = dao.listFavorites(Integer.valueOf(user));
        int others = dao.listNotFavorites(Integer.valueOf(user)).size();
        dao.close();
        assertEquals(0, others);
        assertEquals(1, favs.size());
        assertEquals("Atualização do aplicativo", favs.get(0).getTitle());
        assertEquals("S", favs.get(0).getRating());
        assertTrue(favs.get(0).getReadDate().length() > 0);
    }

    @Test
    public void unreadAndListsFollowTheFlags() throws Exception {
        // Five rows are inserted by hand, four for user 7 and one for user 8. The 7th argument is
        // the read date, the 9th the favourite flag and the 10th the deleted flag, as the counts
        // below bear out.
        login(newAccount(), "senha123", NovoMenu.class);
        NotificationDao dao = new NotificationDao(RuntimeEnvironment.getApplication());
        dao.open();
        // deleteAll empties the table first, so the counts see only these rows.
        dao.deleteAll();
        dao.insert(7, "G", "lida", "", "2026-01-01 10:00:00", "", "2026-01-02 10:00:00", "F", "N", "N", "", 10, "");
        dao.insert(7, "G", "vazia", "", "2026-01-01 10:00:00", "", "", "F", "S", "N", "", 11, "");
        dao.insert(7, "G", "nula", "", "2026-01-01 10:00:00", "", null, "F", "N", null, "", 12, "");
        dao.insert(7, "G", "excluida", "", "2026-01-01 10:00:00", "", "", "F", "N", "S", "", 13, "");
        dao.insert(8, "G", "outro", "", "2026-01-01 10:00:00", "", "", "F", "N", "N", "", 14, "");
        // Unread for user 7 means no read date, whether "" or null, and not deleted: vazia and
        // nula. lida has a date and excluida is deleted.
        assertEquals(2, dao.listUnread(7).size());
        assertEquals("nula", ((NotificationItem) dao.listUnread(7).get(0)).getTitle());
        // Not-favourites are lida and nula, because a null deleted flag counts as not deleted. The
        // one favourite is vazia.
        assertEquals(2, dao.listNotFavorites(7).size());
        assertEquals(1, dao.listFavorites(7).size());
        // toSyncJson takes the user id as a String and returns the rows under dados. All four of
        // user 7's rows go, the deleted one among them, and the first reports not_excluido S.
        org.json.JSONArray sent = dao.toSyncJson("7").getJSONArray("dados");
        assertEquals(4, sent.length());
        assertEquals("S", sent.getJSONObject(0).getString("not_excluido"));
        assertEquals("N", sent.getJSONObject(1).getString("not_excluido"));
        // markSynced is per user: afterwards user 7 has nothing to send, while user 8's one row
        // still goes.
        dao.markSynced(7);
        assertEquals(0, dao.toSyncJson("7").getJSONArray("dados").length());
        assertEquals(1, dao.toSyncJson("8").getJSONArray("dados").length());
        // deleteDeleted removes only the row flagged S, so 5 rows become 4.
        dao.deleteDeleted();
        assertEquals("4", sqlValue("SELECT count(*) FROM Notificacao"));
        dao.close();
    }
}
