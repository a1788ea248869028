/*
 * Exercises NovoMenu, the hub, end to end under Robolectric: bottom tabs and drawer entries, the
 * expiry banner and badge count, a server-queued message shown in a full-screen dialog, and the
 * prompts and legacy-data migration run at start-up. Each test first puts state in place:
 * preferences through SettingsStore, rows through QapMultasDbHelper and the stored user through
 * the base class. It then creates a hub, or pauses and resumes one, so the hub reads that state
 * again. Started activities are read from a queue with nextStarted, so each check drains or
 * consumes that queue before the action it inspects. Dialogs are found through ShadowDialog.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.db.NotificationQueueDao;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.materiais.CtbListaActivity;
import gf.qapmultas.novoLayout.MinhaContaActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import historico.HistoricoFragment;

/** The main hub: tabs, drawer, banner and badges, queued remote messages, start-up prompts. */
public class HubTest extends AppTestBase {

    /** Logs in, sets the user paid (test code) and opens the hub afresh. */
    private static ActivityController<NovoMenu> paidHub() throws Exception {
        // The 800 ms idle lets posted start-up work run before tests read the screen.
        ActivityController<NovoMenu> hub = paidHub(newAccount());
        idle(800);
        return hub;
    }

    @Test
    public void tabsAndDrawerItemsOpenTheirScreens() throws Exception {
        NovoMenu hub = paidHub().get();
        drainStarted();
        // The hub opens on the contentWelvinia panel, and the history fragment is attached from
        // the start under the tag "historico".
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contentWelvinia).getVisibility());
        assertTrue(hub.getSupportFragmentManager().findFragmentByTag("historico") instanceof HistoricoFragment);
        click(hub, R.id.menu_historico);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contentHistorico).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.contentWelvinia).getVisibility());
        click(hub, R.id.menu_favorito);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contentFavorito).getVisibility());
        click(hub, R.id.menu_material);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contentMaterial).getVisibility());
        // The CTB tab starts a separate activity instead of switching panels, so the material
        // panel stays shown.
        click(hub, R.id.menu_ctb);
        assertEquals(CtbListaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.contentMaterial).getVisibility());

        Menu drawer = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        // The database update entry stays hidden while no newer database version is saved.
        assertFalse("no database update is due", drawer.findItem(R.id.nav_bd).isVisible());
        assertEquals(NotificacaoActivity.class.getName(), select(drawer, R.id.nav_notificacao).getComponent().getClassName());
        assertEquals(MinhaContaActivity.class.getName(), select(drawer, R.id.nav_acc).getComponent().getClassName());
        Intent pay = select(drawer, R.id.nav_pagar);
        assertEquals(PagamentoActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("internalAccess", false));
        assertEquals(FaleConoscoActivity.class.getName(), select(drawer, R.id.nav_send).getComponent().getClassName());
        assertEquals(SuporteActivity.class.getName(), select(drawer, R.id.nav_suport).getComponent().getClassName());
        // Share wraps a plain text send in a chooser, and the text carries the app's store page.
        Intent share = select(drawer, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=gf.qapmultas"));
        assertEquals("https://www.facebook.com/exampleapp", select(drawer, R.id.nav_face).getDataString());
        assertEquals("http://instagram.com/exampleapp", select(drawer, R.id.nav_insta).getDataString());
        assertTrue(select(drawer, R.id.nav_youtube).getDataString().startsWith("https://www.youtube.com/channel/"));
        assertEquals("https://minhaconta.exampleapp.example/termos", select(drawer, R.id.nav_termo).getDataString());
        assertEquals("https://minhaconta.exampleapp.example/privacidade", select(drawer, R.id.nav_privacidade).getDataString());

        // A newer database on the server: the update entry shows, and its answer starts the download.
        SettingsStore.savePreference(hub, "ultimaVersaoDB", "4");
        // A fresh hub is built after saving the newer version, and the drawer checks below run
        // against it.
        NovoMenu due = Robolectric.buildActivity(NovoMenu.class).setup().get();
        drainStarted();
        Menu dueDrawer = ((NavigationView) due.findViewById(R.id.nav_view)).getMenu();
        assertTrue(dueDrawer.findItem(R.id.nav_bd).isVisible());
        Intent update = select(dueDrawer, R.id.nav_bd);
        assertEquals(UpdateDesatualizado.class.getName(), update.getComponent().getClassName());
        // Simulates UpdateDesatualizado answering RESULT_OK with ACTION "IMPORTAR". The hub then
        // passes the saved version "4" on to DownloadActivity.
        shadowOf(due).receiveResult(update, Activity.RESULT_OK, new Intent().putExtra("ACTION", "IMPORTAR"));
        Intent download = nextStarted();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("4", download.getStringExtra("versaoDB"));

        drawer.performIdentifierAction(R.id.nav_sobre, 0);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        drawer.performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja realmente sair do aplicativo?", ((TextView) logout.findViewById(R.id.txtTeste)).getText().toString());
        // Confirming logout starts MainActivity, empties the stored usuario and finishes the hub.
        // idle(100) lets those posted steps run first.
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SettingsStore.readPreference(hub, "usuario"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void bannerCountdownAndBadgesFollowThePlan() throws Exception {
        ActivityController<NovoMenu> c = paidHub();
        NovoMenu hub = c.get();
        // Notices are marked read before the resume so a premium user's badge starts at 0.
        markNewsRead(hub);
        c.pause().resume();
        MenuItem subscribe = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_pagar);
        assertEquals(View.GONE, hub.findViewById(R.id.banner).getVisibility());
        assertEquals("ASSINANTE PREMIUM \n", text(hub, R.id.txtValidade));
        assertFalse(subscribe.isVisible());
        assertEquals("0", badge(hub));
        // Reads the private visible flag of the hub's actionBarHelper by reflection. It is false
        // at a count of 0.
        assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(hub, "actionBarHelper"), "visible"));

        // A paid plan shows the countdown only in its last 7 days.
        long now = System.currentTimeMillis();
        // 7 days and 1 hour left (7 × 86,400,000 + 3,600,000 ms) is outside the last-7-days
        // window, so the banner stays hidden.
        setUser("assinante boleto", "ativo", now + 7 * 86400000L + 3600000L);
        c.pause().resume();
        assertEquals(View.GONE, hub.findViewById(R.id.banner).getVisibility());
        // With 6 days and 1 hour left the banner shows "6d" and a clock. The clock starts 00 or 01
        // because time passes during the test. The subscribe entry comes back and the badge counts
        // 1.
        setUser("assinante boleto", "ativo", now + 6 * 86400000L + 3600000L);
        c.pause().resume();
        idle(300);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.banner).getVisibility());
        assertEquals("SEU ACESSO\n TERMINA EM", text(hub, R.id.textBanner));
        assertTrue(text(hub, R.id.txtValidade).contains("Você tem 6 dia(s) restante(s)"));
        assertEquals("6d", text(hub, R.id.dias));
        assertTrue(text(hub, R.id.horas).matches("0[01]:\\d\\d:\\d\\d"));
        assertTrue(subscribe.isVisible());
        assertEquals("1", badge(hub));

        // A trial with time left; then badges for an unseen feature, an unread notice and an unread answer.
        setUser("trial", "ativo", now + 2 * 86400000L);
        SQLiteDatabase db = new QapMultasDbHelper(hub).getWritableDatabase();
        String user = SettingsStore.readPreference(hub, "usuario");
        db.execSQL("UPDATE Usuario SET usr_validado = 0");
        // The stored user id is passed as a bound argument, so these rows belong to the logged-in
        // user.
        db.execSQL("INSERT INTO Notificacao (not_usr_id, not_titulo, not_dataLeitura, not_excluido) VALUES (?, 'Aviso', '', 'N')", new Object[]{user});
        db.execSQL("INSERT INTO FaleConosco (fal_usr_id, fal_assunto, fal_resposta, fal_dataResposta) VALUES (?, 'Dúvida', 'Resposta', '2026-01-01 10:00:00')", new Object[]{user});
        db.close();
        c.pause().resume();
        assertEquals("EXPERIMENTAÇÃO GRÁTIS", text(hub, R.id.txtValidade));
        assertEquals("GRATUIDADE\n TERMINA EM", text(hub, R.id.textBanner));
        assertEquals("ASSINAR AGORA", text(hub, R.id.bannerBotao));
        // With these rows a trial shows 4. Once notices are marked read the count drops to 3 and
        // the notice entry loses its action view.
        assertEquals("4", badge(hub));
        Menu drawer = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(drawer.findItem(R.id.nav_notificacao).getActionView());
        assertNotNull(drawer.findItem(R.id.nav_send).getActionView());
        markNewsRead(hub);
        c.pause().resume();
        assertEquals("3", badge(hub));
        assertNull(drawer.findItem(R.id.nav_notificacao).getActionView());

        drainStarted();
        // The banner itself is tappable and starts the payment screen.
        click(hub, R.id.banner);
        assertEquals(PagamentoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void queuedRemoteMessageShowsOnceInAFullScreenDialog() throws Exception {
        // The count must reach exactly one row, within a bound of 15, before the test goes on, so
        // the fetched message is stored before the new hub is built.
        login(newAccount(), "senha123", NovoMenu.class);
        // The hub asks the server for queued messages on resume and keeps them for the next one.
        assertTrue(idleUntil(() -> "1".equals(sqlValue("select count(*) from NotificacaoFila")), 15));
        setUserPaid();
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        drainStarted();
        // The new hub's first resume takes the queued row and shows it under the tag
        // fullscreen_dialog. The row is deleted, so the count falls to 0.
        ActivityController<NovoMenu> c = Robolectric.buildActivity(NovoMenu.class).setup();
        NovoMenu hub = c.get();
        Fragment shown = hub.getSupportFragmentManager().findFragmentByTag("fullscreen_dialog");
        assertNotNull("the queued message is shown", shown);
        LinearLayout content = shown.getView().findViewById(R.id.linLayout);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Novidade no aplicativo"));
        assertEquals("0", sqlValue("select count(*) from NotificacaoFila"));

        Button button = shown.getView().findViewById(R.id.btn);
        assertEquals("ENTENDI", button.getText().toString());
        drainStarted();
        // ENTENDI opens the message's link and removes the fragment. idle(300) lets the dismissal
        // run.
        button.performClick();
        idle(300);
        assertEquals("https://static.app.example/novidades", nextStarted().getDataString());
        assertFalse(shown.isAdded());

        // Later resumes find nothing new: the message is not shown again.
        for (int i = 0; i < 2; i++) {
            c.pause().resume();
            idle(1500);
        }
        Fragment later = hub.getSupportFragmentManager().findFragmentByTag("fullscreen_dialog");
        assertTrue(later == shown && !later.isAdded());
        assertEquals("0", sqlValue("select count(*) from NotificacaoFila"));

        // The queue's rules: an empty answer stores nothing and fails nothing; an expired message
        // is never picked; the one expiring first comes first; the same server id replaces its row.
        NotificationQueueDao dao = new NotificationQueueDao(hub);
        dao.open();
        // An empty array must neither throw nor add rows.
        dao.insertFromServer(new JSONArray(), hub);
        // Expiry times are in epoch seconds, so the clock is divided by 1000. now - 10 is already
        // past.
        long now = System.currentTimeMillis() / 1000;
        Integer user = Integer.valueOf(SettingsStore.readPreference(hub, "usuario"));
        dao.insertFromServer(new JSONArray("[{\"notIdBanco\":7,\"notExpiracao\":" + (now - 10) + "}]"), hub);
        // The only row has expired, so there is nothing to pick.
        assertNull(dao.findNext(user));
        // Id 7 comes again with a later expiry and id 8 with an earlier one. Row 7 is replaced,
        // and 8, expiring at now + 30, comes before 7 at now + 60.
        dao.insertFromServer(new JSONArray("[{\"notIdBanco\":7,\"notExpiracao\":" + (now + 60) + "},"
                + "{\"notIdBanco\":8,\"notExpiracao\":" + (now + 30) + "}]"), hub);
        assertEquals(Integer.valueOf(8), dao.findNext(user).getId());
        // Another user id finds nothing, because rows are kept per user.
        assertNull(dao.findNext(user + 1));
        dao.close();
        // Two rows remain, 7 and 8. Sending 7 a second time replaced its row instead of doubling
        // it.
        assertEquals("2", sqlValue("select count(*) from NotificacaoFila"));
    }

    @Test
    public void startUpPromptsAndLegacyMigration() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        drainStarted();
        String user = SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "usuario");
        // Left by an older version of the app (before the migration existed): a note and a
        // favourite in the old tables.
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO MinhasAnotacoes (min_usr_id, min_enq_id, min_conteudo, min_data) VALUES (?, 1, 'nota antiga', '2020-01-01 10:00:00')", new Object[]{user});
        db.execSQL("INSERT INTO Favorito (fav_usr_id, fav_enq_id) VALUES (?, 1)", new Object[]{user});
        db.close();
        // Empty legacy markers let the migration run. Afterwards each holds the user id, and the
        // later "migrated once" count shows that this stops a second run.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "legacyAnotacoes", "");
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "legacyFavoritos", "");
        SharedPreferences uses = RuntimeEnvironment.getApplication().getSharedPreferences("PromptScheduler", 0);
        // First use was 8 days ago with 8 uses counted, so this start is the ninth, one short of
        // the rating prompt.
        uses.edit().putLong("primeiroUso", System.currentTimeMillis() - 8 * 86400000L).putInt("usos", 8).commit();
        // A version far above the installed one makes the hub start a non-blocking DialogActivity
        // with the aplicativoDesatualizado text.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "ultimaVersaoApp", "999");

        NovoMenu hub = Robolectric.buildActivity(NovoMenu.class).setup().get();
        idle(800);
        // A newer version exists: told, not blocked.
        Intent update = startedOf(DialogActivity.class);
        assertEquals(hub.getString(R.string.aplicativoDesatualizado), update.getStringExtra("text"));
        assertFalse(update.getBooleanExtra("finishApp", true));
        // Old data moved once into the current tables.
        assertTrue(sqlValue("select ano_conteudo from Anotacao where ano_usr_id = ?", user).contains("antiga"));
        assertEquals("1", sqlValue("select count(*) from FavoritoPastaItem i join FavoritoPasta p on i.fpi_fpa_id = p.fpa_id"
                + " where p.fpa_nome = 'Favoritos' and i.fpi_tipo_id = 1"));
        assertEquals(user, SettingsStore.readPreference(hub, "legacyAnotacoes"));
        assertEquals(user, SettingsStore.readPreference(hub, "legacyFavoritos"));
        // Nine uses: no rate prompt yet; the new-feature alert shows.
        assertFalse(shownWith("Avalie o aplicativo"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.msgInstrucoesIniciais), ((TextView) alert.findViewById(R.id.txt)).getText().toString());
        ((CheckBox) alert.findViewById(R.id.check)).setChecked(true);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("ok", SettingsStore.readPreference(hub, "checkAlertFiltroFuncaoNova"));

        // The tenth use after seven days asks for a rating; the alert is not shown again.
        ShadowDialog.reset();
        hub = Robolectric.buildActivity(NovoMenu.class).setup().get();
        idle(800);
        assertTrue(shownWith("Avalie o aplicativo"));
        int alerts = 0;
        // Counts the AlertDialogs shown by this start. Only the rating one appears, so the feature
        // alert stayed hidden.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) alerts++;
        assertEquals("only the rate prompt", 1, alerts);
        assertEquals("migrated once", "1", sqlValue("select count(*) from FavoritoPastaItem"));

        // Many uses within seven days: no prompt.
        uses.edit().putLong("primeiroUso", System.currentTimeMillis() - 6 * 86400000L).putInt("usos", 20).commit();
        ShadowDialog.reset();
        Robolectric.buildActivity(NovoMenu.class).setup();
        idle(800);
        assertFalse(shownWith("Avalie o aplicativo"));
    }

    /** The first activity of the class the app started (skipping others), or null. */
    private static Intent startedOf(Class<?> cls) {
        Intent next;
        while ((next = nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    /**
     * True only for an AlertDialog that is still showing with exactly this title. Dismissed
     * dialogs do not count.
     */
    private static boolean shownWith(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return true;
        }
        return false;
    }

    /** Test code standing for the user having read every notice. */
    private static void markNewsRead(NovoMenu hub) {
        // Sets a read date on every Notificacao row of every user.
        SQLiteDatabase db = new QapMultasDbHelper(hub).getWritableDatabase();
        db.execSQL("UPDATE Notificacao SET not_dataLeitura = '2026-01-01 10:00:00'");
        db.close();
    }

    private static String text(NovoMenu hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    /** The count drawn on the drawer button. */
    private static String badge(NovoMenu hub) {
        // Reads the private text field of actionBarHelper by reflection. The tests compare it as a
        // string, "0" included.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(hub, "actionBarHelper"), "text");
    }

    /** Picks a drawer entry as a tap does; returns the activity it started. */
    private static Intent select(Menu drawer, int id) {
        // Gives null when the entry starts no activity, as with entries that only open a dialog.
        drawer.performIdentifierAction(id, 0);
        return nextStarted();
    }

}
