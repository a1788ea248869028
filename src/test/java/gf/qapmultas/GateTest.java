/*
 * Drives NovoMenu's resume-time access gate under Robolectric and checks which DialogActivity it
 * starts for each account state. One test follows a fresh login whose trial has ended into the
 * gate and taps through to the plans screen. The other changes preferences and the stored user
 * between pause/resume cycles of one hub controller and reads each outcome through gateOpened.
 * gateOpened keeps the gate's intent in the static gateIntent, so a caller that relaunches the
 * gate must call it first.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.SettingsStore;
import gf.qapmultas.novoLayout.NovoMenu;

/** The access gate NovoMenu runs on every resume (DialogActivity). */
public class GateTest extends AppTestBase {

    @Test
    public void unpaidTrialUserIsBlockedAndSentToThePlans() throws Exception {
        // A brand-new account counts as an ended trial, so the hub's first resume after login
        // already opens the gate.
        login(newAccount(), "senha123", NovoMenu.class);
        DialogActivity gate = follow(DialogActivity.class, 10);
        assertNotNull("the ended trial is blocked at the hub", gate);
        assertTrue(text(gate).contains(gate.getString(R.string.msg0dias)));
        Button button = gate.findViewById(R.id.btn);
        assertEquals("CONHECER PLANOS", button.getText().toString());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.imgMore).getVisibility());

        // Earlier starts are drained so the next intent read is the one the click caused.
        drainStarted();
        button.performClick();
        Intent pay = nextStarted();
        assertEquals(PagamentoActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("zeroDiasTrial", pay.getStringExtra("ref"));
        // The gate finishes itself once it hands over to the payment screen.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateBranchesOnResume() throws Exception {
        login(newAccount(), "senha123", NovoMenu.class);
        drainStarted();
        long now = System.currentTimeMillis();
        // The controller is built but not set up yet, so its first resume runs only after appAtivo
        // is "0" and the outdated check sees that value.
        ActivityController<NovoMenu> hub = Robolectric.buildActivity(NovoMenu.class);

        // Outdated app first, even for a paid user.
        setUser("assinante cartao", "ativo", now + 30L * 86400000L);
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "appAtivo", "0");
        hub.setup();
        assertEquals(R.string.aplicativoDesatualizadoBloqueado, gateOpened(hub));
        // Relaunches the gate from the intent that gateOpened kept, so its button can be tested.
        DialogActivity gate = launch(DialogActivity.class, gateIntent);
        drainStarted();
        ((Button) gate.findViewById(R.id.btn)).performClick();
        assertEquals("market://details?id=gf.qapmultas", nextStarted().getDataString());
        // Put back to "1" so the later cases reach the user checks.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "appAtivo", "1");

        // Then a restricted user (even with time over); then the time left.
        setUser("assinante cartao", "restrito", now - 5000L);
        // Restricted wins even though the expiry passed 5 s ago.
        assertEquals(R.string.usuarioBloqueado, resumeGate(hub));
        setUser("assinante cartao", "ativo", now + 3600000L);
        // One hour left (3,600,000 ms) opens no gate, so the result is 0.
        assertEquals(0, resumeGate(hub));
        setUser("assinante pix", "ativo", now - 5000L);
        assertEquals(R.string.msg0diasAssinante, resumeGate(hub));
        setUser("trial", "ativo", now - 5000L);
        assertEquals(R.string.msg0dias, resumeGate(hub));
        // Same expired trial, now flagged for multiple devices. The flag stays set for the
        // free-plan case below, which still opens nothing.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "multiplos", "true");
        assertEquals(R.string.msg0diasMultiplosDispositivos, resumeGate(hub));
        // The free plan is never blocked, and its banner is hidden.
        setUser("gratuito", "ativo", now - 5000L);
        assertEquals(0, resumeGate(hub));
        assertEquals(View.GONE, hub.get().findViewById(R.id.banner).getVisibility());
    }

    /**
     * Each gateOpened call sets this to the first DialogActivity started since the last drain, or
     * to null. The second test reads it to relaunch the gate.
     */
    private static Intent gateIntent;

    /** Pauses and resumes the hub; returns the text id of the gate it opened, or 0. */
    private static int resumeGate(ActivityController<NovoMenu> hub) throws Exception {
        hub.pause().resume();
        return gateOpened(hub);
    }

    /**
     * Idles 300 ms, then drains every started intent and keeps the first DialogActivity. Returns 0
     * when none started. When its "text" extra equals one of the five gate messages, it returns
     * that string id and asserts finishApp is true. It returns -1 for any other text.
     */
    private static int gateOpened(ActivityController<NovoMenu> hub) throws Exception {
        idle(300);
        gateIntent = null;
        Intent next;
        while ((next = nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                if (gateIntent == null) gateIntent = next; // the gate's own; the countdown's end may follow
            }
        }
        if (gateIntent == null) return 0;
        String text = gateIntent.getStringExtra("text");
        for (int id : new int[]{R.string.aplicativoDesatualizadoBloqueado, R.string.usuarioBloqueado,
                R.string.msg0diasAssinante, R.string.msg0dias, R.string.msg0diasMultiplosDispositivos}) {
            if (hub.get().getString(id).equals(text)) {
                assertTrue("a blocking gate closes the app", gateIntent.getBooleanExtra("finishApp", false));
                return id;
            }
        }
        return -1;
    }

    /**
     * Joins, with no separators, the text of the direct TextView children of linLayout. Nested
     * views are not searched, and a layout with no TextView gives "".
     */
    private static String text(DialogActivity a) {
        android.widget.LinearLayout content = a.findViewById(R.id.linLayout);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.widget.TextView) {
                b.append(((android.widget.TextView) content.getChildAt(i)).getText());
            }
        }
        return b.toString();
    }
}
