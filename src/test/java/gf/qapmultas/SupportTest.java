/*
 * Tests of the support screen reached from the hub's drawer and of MaisOpcoesActivity, run under
 * Robolectric with AppTestBase's helpers. supportFromHub stores the hub and the intent that
 * started SuporteActivity in static fields. returnToHub later uses both to hand the screen's
 * result back to the hub, so each test has to call supportFromHub before returnToHub. confirm
 * presses the positive button of the latest dialog. The tests check the ACTION extra the screen
 * returns: IMPORTAR after a data restore, ZERAR after a general reset and LOGOFF after logging
 * out. They also check what the app does next: download the tables again, or start over from the
 * intro.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.LocalDbUtil;
import app.util.SettingsStore;
import gf.qapmultas.novoLayout.AssinaturaActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.novoLayout.StepperActivity;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** The support screen reached from the hub's drawer (SuporteActivity), and MaisOpcoesActivity. */
public class SupportTest extends AppTestBase {

    /** Logs in, sets the user paid (test code), opens the hub and picks "Suporte técnico". */
    private static SuporteActivity supportFromHub(String email) throws Exception {
        // The hub goes into the static field that returnToHub reads later.
        hub = paidHub(email).get();
        drainStarted();
        Menu drawer = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_suport, 0);
        // The intent the drawer item started is kept, so that returnToHub can pass it back with
        // the result, and SuporteActivity is launched with that same intent.
        support = nextStarted();
        return launch(SuporteActivity.class, support);
    }

    /**
     * Shared by every test in the class; each call to supportFromHub overwrites both fields.
     */
    private static NovoMenu hub;
    private static Intent support;

    /** Confirms the dialog the screen shows; returns its text. */
    private static String confirm() {
        // Assumes the latest dialog is an AlertDialog whose message sits in the txtTeste view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.txtTeste)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    /** Hands the support screen's result back to the hub, as Android does when it finishes. */
    private static void returnToHub(SuporteActivity screen) {
        assertTrue(screen.isFinishing());
        // Delivers the support screen's result code and intent to the hub, as its onActivityResult
        // would receive them. The hub must then finish so that the restart follows.
        shadowOf(hub).receiveResult(support, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void restoreDataDownloadsTheTablesAgainOnTheNextStart() throws Exception {
        SuporteActivity screen = supportFromHub(newAccount());
        assertEquals(StubServer.DB_VERSION, LocalDbUtil.readDefaultValue(screen));
        click(screen, R.id.relRestaurarDados);
        assertEquals("Deseja realmente restaurar os dados do aplicativo?", confirm());
        assertTrue(idleUntil(screen::isFinishing, 10));
        assertEquals("0", LocalDbUtil.readDefaultValue(screen));
        assertEquals("IMPORTAR", shadowOf(screen).getResultIntent().getStringExtra("ACTION"));
        returnToHub(screen);

        // The restart passes through DownloadActivity and reaches the hub with a longer allowance,
        // then holds the server's version again.
        assertNotNull("the restart downloads again", follow(DownloadActivity.class, 20));
        assertNotNull(follow(NovoMenu.class, 90));
        assertEquals(StubServer.DB_VERSION, LocalDbUtil.readDefaultValue(screen));
    }

    @Test
    public void generalResetClearsTheAppAndStartsOver() throws Exception {
        String email = newAccount();
        SuporteActivity screen = supportFromHub(email);
        click(screen, R.id.relResetGeral);
        // The expected text ends with a space, and assertEquals compares it exactly.
        assertEquals("Deseja realmente prosseguir com o reset geral do aplicativo? ", confirm());
        // Waits out the reset's delay before the closing dialog, which names the user's e-mail, is
        // read.
        idle(3500);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.txtTeste)).getText().toString().contains(email));
        // Reset leaves both the user and the terms preference empty, so the app starts from the
        // intro again.
        assertEquals("", SettingsStore.readPreference(screen, "usuario"));
        assertEquals("", SettingsStore.readPreference(screen, "termo"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("ZERAR", shadowOf(screen).getResultIntent().getStringExtra("ACTION"));
        returnToHub(screen);
        assertNotNull("the app starts over with the intro", follow(StepperActivity.class, 10));
    }

    @Test
    public void leavingDuringTheResetWaitShowsNoDialogOnTheClosedScreen() throws Exception {
        SuporteActivity screen = supportFromHub(newAccount());
        click(screen, R.id.relResetGeral);
        confirm();
        idle(300);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The user cancels the wait dialog and leaves before the reset's delay ends. Once the
        // delay passes, the latest dialog must still be this one, meaning nothing new opened over
        // the closed screen.
        progress.cancel();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        idle(3500);
        assertSame(progress, ShadowDialog.getLatestDialog());
        returnToHub(screen);
    }

    @Test
    public void moreOptionsScreenReachedByItsIntent() throws Exception {
        // Launched directly with its own intent, with no hub behind it.
        MaisOpcoesActivity more = launch(MaisOpcoesActivity.class);
        click(more, R.id.relAjuda);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        help.findViewById(R.id.relEmail).performClick();
        // The help dialog's e-mail row starts a mailto intent carrying the support address and a
        // fixed subject.
        assertEquals("mailto:contato@suporte.example?subject=Ajuda", nextStarted().getDataString());
        // With no e-mail app the tap says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        help.findViewById(R.id.relEmail).performClick();
        assertEquals("Nenhum aplicativo de e-mail encontrado.", ShadowToast.getTextOfLatestToast());
        // Turned off again so that the launches later in this test are only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(more, R.id.relAssinatura);
        assertNotNull(follow(AssinaturaActivity.class, 5));

        click(more, R.id.relSair);
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja realmente sair do aplicativo?", ((TextView) logout.findViewById(R.id.txtTeste)).getText().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(more.isFinishing());
        // Confirming logout closes the screen with RESULT_OK and ACTION set to LOGOFF.
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals("LOGOFF", shadowOf(more).getResultIntent().getStringExtra("ACTION"));
    }
}
