/*
 * Tests of the payment and subscription screens, the terms screen and the video player, run under
 * Robolectric through the helpers AppTestBase provides. The payment test opens PagamentoActivity
 * from the hub's drawer, checks the URL its WebView loaded, and feeds purchase JSON to
 * WebAppInterface.fecharCompra. The stored user is read again through user() after each purchase.
 * The subscription test reaches AssinaturaActivity from the account card and checks how the page's
 * WebViewClient handles a link off its host. After freshInstall, both payment screens finish at
 * once and start TermoPrivacidadeActivity, and VideoActivity without a videoId finishes with an
 * ERROR result.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import app.model.Term;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.novoLayout.AssinaturaActivity;
import gf.qapmultas.novoLayout.MinhaContaActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.util.WebAppInterface;
import org.robolectric.shadows.ShadowDialog;

/** Subscription screens, the terms screen and the video player. */
public class SubscriptionTest extends AppTestBase {

    /**
     * Opens the hub with a brand-new account and calls drainStarted before handing it back, so
     * intents queued while the hub opened are not mistaken for those a test triggers later.
     */
    private static NovoMenu paidHub() throws Exception {
        NovoMenu hub = paidHub(newAccount()).get();
        drainStarted();
        return hub;
    }

    /**
     * Each call builds a fresh UserSession, calls clearUser and then reads getUser, so the caller
     * gets the user as stored at that moment rather than a Term held from earlier; the assertions
     * below show getUser still returns the user after clearUser.
     */
    private static Term user() {
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        return new UserSession(RuntimeEnvironment.getApplication()).getUser();
    }

    @Test
    public void paymentFromTheDrawerLoadsTheOrderPageAndItsMenuOpensTheInfoScreens() throws Exception {
        NovoMenu hub = paidHub();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pagar, 0);
        PagamentoActivity pay = follow(PagamentoActivity.class, 5);
        assertNotNull(pay);
        // Gives the page time to load before its last loaded URL is read.
        idle(800);
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is compared: the id must equal the user's term number, and the value
        // after ip= is left unchecked.
        assertTrue(url, url.startsWith("https://pagamento.app.example/order?id=" + user().getTermNumber() + "&ip="));

        // The payment screen's own options menu leads to the billing and benefits screens; the
        // benefits screen is recognised by its title.
        shadowOf(pay).clickMenuItem(R.id.nav_cobranca);
        assertEquals(EntendaCobrancaActivity.class, follow(EntendaCobrancaActivity.class, 3).getClass());
        shadowOf(pay).clickMenuItem(R.id.nav_beneficios);
        assertEquals("Benefícios e Vantagens", follow(BeneficiosActivity.class, 3).getTitle().toString());

        // The page's script closes a purchase: the plan it names is stored for this user only.
        JSONObject bought = new JSONObject().put("usr_id", user().getTermNumber()).put("tipoAcesso", "assinante boleto")
                .put("statusAcesso", "ativo").put("planoContratado", "Anual").put("dataRenovacao", "2027-12-01")
                .put("dateValidade", "2027-12-01 00:00:00");
        // JSONObject.put replaces usr_id, so this call names a user one number off the stored one
        // (term number N gives N+1). The stored notice keeps its value, yet the screen still
        // finishes.
        new WebAppInterface(pay).fecharCompra(bought.put("usr_id", user().getTermNumber() + 1).toString());
        assertEquals("assinante cartao", user().getNotice());
        assertTrue(pay.isFinishing());
        // The same object with usr_id set back to N is now applied: tipoAcesso becomes the notice,
        // planoContratado the comment and dateValidade the deadline.
        new WebAppInterface(pay).fecharCompra(bought.put("usr_id", user().getTermNumber()).toString());
        Term u = user();
        assertEquals("assinante boleto", u.getNotice());
        assertEquals("Anual", u.getComment());
        assertEquals("2027-12-01 00:00:00", u.getDeadline());
    }

    @Test
    public void subscriptionCardLoadsTheSubscriptionPage() throws Exception {
        paidHub();
        // The subscription card must be visible for a paid account before it is tapped.
        MinhaContaActivity account = launch(MinhaContaActivity.class);
        assertEquals(View.VISIBLE, account.findViewById(R.id.txtAssinatura).getVisibility());
        click(account, R.id.txtAssinatura);
        AssinaturaActivity sub = follow(AssinaturaActivity.class, 5);
        assertNotNull(sub);
        idle(800);
        WebView web = sub.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://payments.example/subscription?ip="));

        // A link off the subscription host opens in another app, not in this page.
        drainStarted();
        // Calls the client directly, as the WebView would for a navigation. The page must keep its
        // URL, and the outside address must arrive as the data of a newly started intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.outside.example/");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://www.outside.example/", nextStarted().getDataString());
    }

    @Test
    public void withoutAUserTheTermsScreenComesFirst() throws Exception {
        // With no stored user, both screens below must close straight away and send the user to
        // the terms screen.
        freshInstall();
        Activity pay = launch(PagamentoActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals(TermoPrivacidadeActivity.class.getName(), nextStarted().getComponent().getClassName());
        Activity sub = launch(AssinaturaActivity.class);
        assertTrue(sub.isFinishing());
        // Waits past any delayed work so that a loading dialog started by the finished screen
        // would have appeared by now.
        idle(600);
        assertNull("no loading dialog over the closed screen", ShadowDialog.getLatestDialog());
        assertEquals(TermoPrivacidadeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Terms not accepted: the screen waits; accepting stores "Aceito" and goes to the login.
        TermoPrivacidadeActivity terms = launch(TermoPrivacidadeActivity.class);
        drainStarted();
        assertTrue(!terms.isFinishing());
        click(terms, R.id.btnConcordar);
        // Accepting is stored as the "termo" preference, and that stored value is what makes the
        // next launch pass straight on.
        assertEquals("Aceito", SettingsStore.readPreference(terms, "termo"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Accepted: later launches pass on at once.
        assertTrue(launch(TermoPrivacidadeActivity.class).isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void videoPlayerNeedsAVideoId() throws Exception {
        // Without a videoId extra the player finishes and sets a result intent whose ERROR extra
        // is true.
        Activity none = launch(VideoActivity.class);
        assertTrue(none.isFinishing());
        assertTrue(shadowOf(none).getResultIntent().getBooleanExtra("ERROR", false));
        Activity video = launch(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("videoId", "dQw4w9WgXcQ"));
        // With an id the player stays open, and after this wait the progress view is GONE.
        idle(600);
        assertTrue(!video.isFinishing());
        assertEquals(View.GONE, video.findViewById(R.id.progress).getVisibility());
    }
}
