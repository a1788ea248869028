/*
 * Runs DownloadActivity against the JSON files served for each "/db/listar…" path, then checks the
 * local SQLite tables and their TabelaVersao rows. Each table's row count (rows) is compared with
 * the length of its served JSON array (served). The first test goes through a new account's login.
 * The second checks how CapituloDao recovers when a multi-row block insert throws. The third takes
 * the hub's update entry through UpdateDesatualizado and back into DownloadActivity, with only
 * some tables behind version "3", and then shows that a run at the same version fetches nothing.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.db.CapituloDao;
import app.model2.DocumentRef;
import app.util.AppCatalog;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.novoLayout.NovoMenu;

/** The reference database download (DownloadActivity over AppCatalog's 29 tables) and its version rule. */
public class DownloadTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SQLiteDatabase db() {
        // Each call builds a new helper over the application context; the tests use it only for
        // raw execSQL statements that set versions or rows before a step.
        return new QapMultasDbHelper(app()).getWritableDatabase();
    }

    /** Rows the stand-in serves for a "/db/listar…" path (its data file). */
    private static int served(String path) throws Exception {
        // The path must start with "/db/listar" and the rest names the file, so "/db/listarArtigo"
        // reads Artigo.json from the directory in the stub.data property, or from
        // stubs/server/data when the property is unset.
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), path.substring("/db/listar".length()) + ".json");
        // The count is the length of the top-level JSON array; a missing file makes readAllBytes
        // throw, which fails the test.
        return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).length();
    }

    private static String rows(String table) {
        // The count comes back as a string so it compares directly with
        // String.valueOf(served(...)); the Noticias kind is stored in the Notificacao table, so
        // its rows are counted there.
        return sqlValue("SELECT count(*) FROM " + ("Noticias".equals(table) ? "Notificacao" : table));
    }

    /** Opens the download for the server's version and waits for the screen it leaves to. */
    private static Intent download() {
        // The tests expect the version in the versaoDB extra, "3", to appear in TabelaVersao and
        // in the saved preference afterwards.
        launch(DownloadActivity.class, new Intent(app(), DownloadActivity.class).putExtra("versaoDB", "3"));
        // The long wait covers fetching every table; the intent returned is the screen the
        // download hands over to when it is done.
        return awaitStarted(120);
    }

    @Test
    public void firstLoginDownloadsEveryTableThenOpensTheHub() throws Exception {
        // Tables on a new install are behind the server's version, so the login goes to
        // DownloadActivity rather than straight to the hub.
        assertNotNull(login(newAccount(), "senha123", DownloadActivity.class));
        Intent next = awaitStarted(120);
        assertEquals(NovoMenu.class.getName(), next.getComponent().getClassName());
        int tables = 0;
        // For each catalogue entry the label is the "/db/listar…" path and the kind is the table
        // name, so every table must hold exactly the served rows and read version "3".
        for (DocumentRef table : AppCatalog.buildQueryList(app())) {
            assertEquals(table.getKind(), String.valueOf(served(table.getLabel())), rows(table.getKind()));
            assertEquals(table.getKind(), "3", sqlValue("SELECT tav_versao FROM TabelaVersao WHERE tav_nome = '" + table.getKind() + "'"));
            tables++;
        }
        // The counter stops an empty catalogue from passing the loop with no checks, and it pins
        // the catalogue at 29 tables.
        assertEquals(29, tables);
        // The download also stores the version as a preference, which the update test below reads
        // again after its own run.
        assertEquals("3", SettingsStore.readPreference(app(), "versaoDB"));
    }

    @Test
    public void aBlockThatFailsIsWrittenAgainInSmallerBlocksAndItsRowsAreKept() throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), "Ctb.json");
        JSONArray served = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        // The subclass refuses any block of more than one row, so rows can only be stored through
        // blocks of size one; if a failed block's rows were dropped, the final count would fall
        // short of the file's length.
        CapituloDao dao = new CapituloDao(app()) {
            @Override
            public void insertRows(JSONArray block) throws JSONException {
                if (block.length() > 1) throw new JSONException("bloco recusado");
                super.insertRows(block);
            }
        };
        dao.open();
        // Clearing first makes the final count equal exactly the rows in Ctb.json, with nothing
        // left over from earlier setup.
        dao.deleteAll();
        dao.insertAll(served);
        dao.close();
        assertEquals(String.valueOf(served.length()), rows("Ctb"));
    }

    @Test
    public void anUpdateFromTheHubFetchesOnlyTheTablesBehindTheServersVersion() throws Exception {
        // Tables already at the server's version: the login skips the download.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 3");
        SettingsStore.savePreference(app(), "termo", "Aceito");
        MainActivity main = loginScreen();
        type(main, R.id.txtEmail, newAccount());
        type(main, R.id.txtSenha, "senha123");
        click(main, R.id.btnEntrar);
        // Every table already reads version 3, so the login opens the hub and skips
        // DownloadActivity.
        Intent hub = awaitStarted(60);
        assertEquals(NovoMenu.class.getName(), hub.getComponent().getClassName());

        // Artigo never fetched, Estado one version behind (the server answers "truncate"). The user (paid, so the
        // hub is open) picks the drawer's update entry and confirms.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 0 WHERE tav_nome = 'Artigo'");
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 2 WHERE tav_nome = 'Estado'");
        // Row 99 is not in the served Estado data; the later count of zero for it shows that the
        // truncate answer emptied Estado before it was filled again.
        db().execSQL("INSERT INTO Estado (est_id, est_uf) VALUES (99, 'XX')");
        setUserPaid();
        new UserSession(app()).clearUser();
        NovoMenu menu = launch(NovoMenu.class, hub);
        MenuItem update = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_bd);
        // The drawer's nav_bd entry has to be visible before it can be selected; the test expects
        // it visible for a paid user.
        assertTrue(update.isVisible());
        idle(300);
        // Drains the screens the hub started by itself, so the next awaitStarted returns the one
        // opened by the update entry.
        while (nextStarted() != null) { }
        menu.onNavigationItemSelected(update);
        Intent request = awaitStarted(5);
        // The requested screen is launched by hand, and its result is passed back to the hub below
        // through receiveResult.
        UpdateDesatualizado screen = launch(UpdateDesatualizado.class, request);
        click(screen, R.id.relImportarDados);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja realmente atualizar o banco de dados do aplicativo?", ((TextView) confirm.findViewById(R.id.txtTeste)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times until the update screen is finishing; only then are its result
        // code and intent read.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) idle(100);
        shadowOf(menu).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent next = awaitStarted(5);
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        // The hub passes the server's version on to DownloadActivity in the versaoDB extra.
        assertEquals("3", next.getStringExtra("versaoDB"));
        launch(DownloadActivity.class, next);
        assertEquals(NovoMenu.class.getName(), awaitStarted(120).getComponent().getClassName());

        // Only the tables behind version 3 were fetched: Artigo (at 0) and Estado (at 2) now match
        // the served data, while Ctb, never downloaded on this install, stays at zero rows.
        assertEquals(String.valueOf(served("/db/listarArtigo")), rows("Artigo"));
        assertEquals(String.valueOf(served("/db/listarEstado")), rows("Estado"));
        assertEquals("0", sqlValue("SELECT count(*) FROM Estado WHERE est_id = 99"));
        assertEquals("0", rows("Ctb"));
        // After the partial update, no TabelaVersao row differs from 3.
        assertEquals("0", sqlValue("SELECT count(*) FROM TabelaVersao WHERE tav_versao <> 3"));

        // At the same version the update screen offers nothing, and a download run fetches nothing.
        screen = launch(UpdateDesatualizado.class);
        click(screen, R.id.relImportarDados);
        idle(300);
        // With nothing behind, tapping import shows a snackbar saying the app is already up to
        // date.
        assertEquals("Aplicativo já está atualizado!", ((TextView) screen.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Artigo is emptied without lowering its version, so the download decides by TabelaVersao
        // rather than by row count: it fetches nothing and Artigo stays empty.
        db().execSQL("DELETE FROM Artigo");
        assertEquals(NovoMenu.class.getName(), download().getComponent().getClassName());
        assertEquals("0", rows("Artigo"));
        assertEquals("3", SettingsStore.readPreference(app(), "versaoDB"));
    }
}
