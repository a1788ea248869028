package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.novoLayout.NovoMenu;

/** The start's session check: InitialSplashScreen → SplashScreen → /service/consultaBanco and SyncHelper's syncs. */
public class SessionTest extends AppTestBase {

    private static SQLiteDatabase db() {
        return new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * A new account logged in, the state a later start finds. Its tables are marked as at the server's version (the
     * session check reads only the versions), so the login goes straight to the hub.
     */
    private static int storedUser() throws Exception {
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 3");
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "termo", "Aceito");
        MainActivity main = loginScreen();
        type(main, R.id.txtEmail, newAccount());
        type(main, R.id.txtSenha, "senha123");
        click(main, R.id.btnEntrar);
        assertEquals(NovoMenu.class.getName(), awaitStarted(60).getComponent().getClassName());
        return Integer.parseInt(SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "usuario"));
    }

    /**
     * Starts the app again from its launcher (a new process: no user held in memory); returns the screen the check
     * opens, or null when it shows a dialog instead.
     */
    private static Intent restart() throws Exception {
        idle(300);
        while (nextStarted() != null) { }
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        launch(InitialSplashScreen.class);
        Intent splash = nextStarted();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch(SplashScreen.class, splash);
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle(200);
            Intent next = nextStarted();
            if (next != null) return next;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) return null;
        }
        throw new AssertionError("the start stopped on the splash");
    }

    @Test
    public void storedUserPassesTheSessionCheckToTheHubAfterTheSyncs() throws Exception {
        int user = storedUser();
        // Made offline before this start: a folder and a note not yet sent, and a plan edited on the device.
        db().execSQL("INSERT INTO FavoritoPasta (fpa_externalId, fpa_sincronizado, fpa_usr_id, fpa_icone, fpa_data, fpa_nome,"
                + " fpa_ordem, fpa_excluido, fpa_ordenacao) VALUES (0, 0, ?, 'ic_pasta', '2024-05-01 10:00:00', 'Blitz', 1, 0, 'A')", new Object[]{user});
        db().execSQL("INSERT INTO Anotacao (ano_externalId, ano_conteudo, ano_sincronizado, ano_usr_id, ano_tipo, ano_tipo_id,"
                + " ano_dataUltimaModificacao) VALUES (0, ?, 0, ?, 'enquadramento', 7, '2024-05-01 10:00:00')",
                new Object[]{"{\"1\":{\"texto\":\"Ver placa\",\"titulo\":\"Nota\",\"data\":\"2024-05-01 10:00:00\"}}", user});
        db().execSQL("UPDATE Usuario SET usr_tipoAcesso = 'assinante cartao', usr_nome = 'Outro'");

        Intent next = restart();
        assertEquals(NovoMenu.class.getName(), next.getComponent().getClassName());
        // The syncs sent both and stored the server's ids; the answer rewrote the user from the server's record.
        assertEquals("1", sqlValue("SELECT fpa_sincronizado FROM FavoritoPasta WHERE fpa_nome = 'Blitz'"));
        assertEquals("1", sqlValue("SELECT ano_sincronizado FROM Anotacao WHERE ano_tipo_id = 7"));
        assertEquals("0", sqlValue("SELECT count(*) FROM FavoritoPasta WHERE coalesce(fpa_externalId, 0) = 0"));
        assertEquals("0", sqlValue("SELECT count(*) FROM Anotacao WHERE coalesce(ano_externalId, 0) = 0"));
        assertEquals("trial", sqlValue("SELECT usr_tipoAcesso FROM Usuario"));
        assertEquals("Agente de Teste", sqlValue("SELECT usr_nome FROM Usuario"));
    }

    @Test
    public void theServersAnswerRoutesTheStart() throws Exception {
        int user = storedUser();
        // Local tables older than the server's: the outdated-database dialog; SIM downloads the server's version.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 2");
        assertNull(restart());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Notamos que o banco de dados do aplicativo está desatualizado. Gostaria de atualizar agora?",
                ((TextView) dialog.findViewById(R.id.txtTeste)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitStarted(5);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("versaoDB"));

        // Never downloaded (version 0): straight to the download.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 0");
        next = restart();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("versaoDB"));

        // An api key the server no longer knows: its message, the user cleared, back to login.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 3");
        db().execSQL("UPDATE Usuario SET usr_apiKey = 'chave-revogada'");
        next = restart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        idle(800);
        assertEquals("Sessão expirada. Entre novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "usuario"));

        // No api key stored at all: logged out before any request.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "usuario", String.valueOf(user));
        db().execSQL("UPDATE Usuario SET usr_apiKey = ''");
        next = restart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        idle(800);
        assertEquals("Você foi desconectado!\nEntre novamente.", ShadowToast.getTextOfLatestToast());
    }
}
