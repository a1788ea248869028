/*
 * Covers logging in from MainActivity and the forgot-password screen against the server that
 * HttpRequests.postQuick reaches, then checks what the app kept in preferences and SQLite. The
 * first test seeds a fresh account on the server by posting as another device would: a folder with
 * an item, a note and an old-style note. It then logs in through the UI and expects all three
 * copied into local tables. The second test shows that bad input and a wrong password store
 * nothing. The third follows the recovery flow through an unknown address, offline and a known
 * address. The typed helper is the shared login path for the first two.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.net.HttpRequests;
import app.util.SettingsStore;

/** Log in (MainActivity → /service/usuarioLogar) and forgot password (EsqueciSenhaActivity → /service/recuperarSenha). */
public class LoginTest extends AppTestBase {

    /**
     * Robolectric's application context, used for both preferences and requests.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Posts form fields synchronously and parses the whole reply as one JSON object, so a reply
     * that is not JSON fails the test with a JSONException.
     */
    private static JSONObject post(String path, HashMap<String, String> p) throws Exception {
        return new JSONObject(HttpRequests.postQuick(app(), path, p));
    }

    /**
     * Stores the terms preference, opens the login screen, fills both fields, presses ENTRAR and
     * idles for 1500 ms. It returns the screen so callers can inspect dialogs, toasts and fields
     * afterwards.
     */
    private static MainActivity typed(String email, String password) {
        SettingsStore.savePreference(app(), "termo", "Aceito");
        MainActivity main = loginScreen();
        type(main, R.id.txtEmail, email);
        type(main, R.id.txtSenha, password);
        click(main, R.id.btnEntrar);
        idle(1500);
        return main;
    }

    @Test
    public void loginStoresTheAccountWithItsSyncedDataAndOpensTheDownload() throws Exception {
        String email = newAccount();
        // Another device of the same account left a folder with an item, a note and an old-style note on the server.
        HashMap<String, String> p = new HashMap<>();
        p.put("user", email);
        p.put("pass", "senha123");
        // A direct login supplies the apiKey and usr_id, which the sync services then take as
        // apiKey and user.
        JSONObject other = post("/service/usuarioLogar", p);
        p.clear();
        p.put("apiKey", other.getString("apiKey"));
        p.put("user", String.valueOf(other.getInt("usr_id")));
        // Values are sent form-encoded: '+' for a space and percent escapes for accented letters.
        // The assertions expect them decoded, for example "Blitz+noturna" is stored as "Blitz
        // noturna" and "Placa+ileg%C3%ADvel" as "Placa ilegível".
        p.put("favoritos_v2", new JSONArray().put(new JSONObject().put("fpa_external_id", 0).put("fpa_ordenacao", "A")
                .put("fpa_id", 1).put("fpa_excluido", 0).put("fpa_ordem", 1).put("fpa_nome", "Blitz+noturna")
                .put("fpa_icone", "ic_pasta").put("fpa_data", "2024-05-01 10:00:00").put("fpa_itens", new JSONArray()
                        .put(new JSONObject().put("fpi_tipo", "enquadramento").put("fpi_tipo_id", 7).put("fpi_data", "2024-05-01 10:00:00")))).toString());
        p.put("anotacoes", new JSONArray().put(new JSONObject().put("ano_tipo", "enquadramento").put("ano_tipo_id", 7)
                .put("ano_external_id", 0).put("ano_id", 1).put("ano_data", "2024-05-01 10:00:00").put("ano_conteudo",
                        new JSONObject().put("1", new JSONObject().put("texto", "Ver+placa").put("titulo", "Nota").put("data", "2024-05-01 10:00:00")))).toString());
        assertEquals(200, post("/service/sincronizaFavoritos", p).getInt("ret"));
        assertEquals(200, post("/service/sincronizaAnotacoes", p).getInt("ret"));
        // The old-style note has a different shape: an object whose minhasAnotacoes array links
        // the note to enquadramento 7 through min_enq_id.
        p.put("anotacoes", new JSONObject().put("minhasAnotacoes", new JSONArray().put(new JSONObject()
                .put("min_conteudo", "Placa+ileg%C3%ADvel").put("min_data", "01/05/2024").put("min_enq_id", 7))).toString());
        assertEquals(200, post("/service/sincronizaMinhasAnotacoes", p).getInt("ret"));

        // The email is padded with spaces. The stored usr_login must still equal the bare email,
        // so the login trims its input.
        typed("  " + email + " ", "senha123");
        // Login runs in the background, so the started intent is awaited. It must open
        // DownloadActivity with versaoDB "3", which is also saved as ultimaVersaoDB.
        Intent next = awaitStarted(60);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("versaoDB"));

        String id = String.valueOf(other.getInt("usr_id"));
        assertEquals(id, SettingsStore.readPreference(app(), "usuario"));
        assertEquals(email, sqlValue("SELECT usr_login FROM Usuario WHERE usr_id = " + id));
        assertEquals("Agente de Teste", sqlValue("SELECT usr_nome FROM Usuario WHERE usr_id = " + id));
        String key = sqlValue("SELECT usr_apiKey FROM Usuario WHERE usr_id = " + id);
        assertNotNull(key);
        // Each login issues a new key, so the key stored locally differs from the one used to seed
        // the server.
        assertNotEquals("each login gets its own key", other.getString("apiKey"), key);
        assertEquals("3", SettingsStore.readPreference(app(), "ultimaVersaoDB"));
        assertEquals("1", SettingsStore.readPreference(app(), "appAtivo"));

        // The folder arrives with a server id (fpa_externalId > 0) and is owned by the logged-in
        // user. Its single item keeps tipo id 7.
        assertEquals("1", sqlValue("SELECT count(*) FROM FavoritoPasta WHERE fpa_nome = 'Blitz noturna' AND fpa_externalId > 0 AND fpa_usr_id = " + id));
        assertEquals("7", sqlValue("SELECT fpi_tipo_id FROM FavoritoPastaItem i JOIN FavoritoPasta f ON i.fpi_fpa_id = f.fpa_id"));
        // This check uses contains, not equals, because the note content that was sent holds the
        // text together with its title and date.
        assertTrue(sqlValue("SELECT ano_conteudo FROM Anotacao WHERE ano_externalId > 0 AND ano_tipo_id = 7").contains("Ver placa"));
        assertEquals("Placa ilegível", sqlValue("SELECT min_conteudo FROM MinhasAnotacoes WHERE min_enq_id = 7 AND min_usr_id = " + id));
    }

    @Test
    public void loginRefusesBadInputAndAWrongPasswordWithoutStoringAnything() throws Exception {
        String email = newAccount();
        // A wrong password shows the error dialog, and the button text goes back to ENTRAR.
        MainActivity main = typed(email, "senha999");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("E-mail ou senha inválidos.", ((TextView) dialog.findViewById(R.id.txtTeste)).getText().toString());
        assertEquals("ENTRAR", ((TextView) main.findViewById(R.id.btnEntrar)).getText().toString());

        // Each validation case answers with a toast: empty email, a space in the password (which
        // also clears the password field), a space in the email, and an email with no @.
        typed("", "senha123");
        assertEquals("Ops, e-mail e/ou senha não informado(s).", ShadowToast.getTextOfLatestToast());
        main = typed(email, "senha 123");
        assertEquals("Sua senha não pode conter 'espaço'", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) main.findViewById(R.id.txtSenha)).getText().toString());
        typed("agente @teste.example", "senha123");
        assertEquals("Atenção, digite seu e-mail corretamente.", ShadowToast.getTextOfLatestToast());
        typed("agente.teste.example", "senha123");
        assertEquals("Atenção, digite seu e-mail corretamente.", ShadowToast.getTextOfLatestToast());

        // None of the attempts starts an activity, sets the usuario preference or writes a Usuario
        // row.
        assertNull(awaitStarted(1));
        assertEquals("", SettingsStore.readPreference(app(), "usuario"));
        assertEquals("0", sqlValue("SELECT count(*) FROM Usuario"));
    }

    @Test
    public void forgotPasswordConfirmsAKnownEmailAndShowsTheServersMessageOtherwise() throws Exception {
        String email = newAccount();
        SettingsStore.savePreference(app(), "termo", "Aceito");
        MainActivity main = loginScreen();
        click(main, R.id.txtEsqueciSenha);
        EsqueciSenhaActivity forgot = follow(EsqueciSenhaActivity.class, 5);
        assertNotNull(forgot);

        // An unknown address is refused, and the server's message is shown in a snackbar.
        type(forgot, R.id.txtEmailEsqueci, "ninguem@teste.example");
        click(forgot, R.id.btnEnviar);
        idle(500);
        TextView snack = forgot.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("E-mail não cadastrado.", snack.getText().toString());
        // Unlocked after the refusal: the code's white drawable and azul text are drawn untinted.
        TextView send = forgot.findViewById(R.id.btnEnviar);
        assertNull(androidx.core.view.ViewCompat.getBackgroundTintList(send));
        assertEquals(forgot.getColor(R.color.azul), send.getCurrentTextColor());

        // Offline the request is not sent and the button is unlocked again.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(forgot, R.id.btnEnviar);
        // This is checked straight after the click, with no idle, so the offline path must
        // re-enable the button before returning.
        assertTrue(send.isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);

        // A known address gets the success dialog, and confirming it finishes the screen.
        type(forgot, R.id.txtEmailEsqueci, email);
        click(forgot, R.id.btnEnviar);
        idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Solicitação enviada com sucesso!\n\nAbra seu e-mail e siga as instruções para cadastrar uma nova senha.",
                ((TextView) dialog.findViewById(R.id.txtTeste)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(forgot.isFinishing());
    }
}
