package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.model2.DocumentRef;
import app.util.AppCatalog;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import gf.qapmultas.novoLayout.NovoMenu;

/** The reference database download (DownloadActivity over AppCatalog's 29 tables) and its version rule. */
public class DownloadTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SQLiteDatabase db() {
        return new QapMultasDbHelper(app()).getWritableDatabase();
    }

    private static String one(String sql) {
        Cursor c = db().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Rows the stand-in serves for a "/db/listar…" path (its data file). */
    private static int served(String path) throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), path.substring("/db/listar".length()) + ".json");
        return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).length();
    }

    private static String rows(String table) {
        return one("SELECT count(*) FROM " + ("Noticias".equals(table) ? "Notificacao" : table));
    }

    /** Opens the download for the server's version and waits for the screen it leaves to. */
    private static Intent download() {
        launch(DownloadActivity.class, new Intent(app(), DownloadActivity.class).putExtra("versaoDB", "3"));
        return awaitStarted(120);
    }

    @Test
    public void firstLoginDownloadsEveryTableThenOpensTheHub() throws Exception {
        assertNotNull(login(newAccount(), "senha123", DownloadActivity.class));
        Intent next = awaitStarted(120);
        assertEquals(NovoMenu.class.getName(), next.getComponent().getClassName());
        int tables = 0;
        for (DocumentRef table : AppCatalog.buildQueryList(app())) {
            assertEquals(table.getKind(), String.valueOf(served(table.getLabel())), rows(table.getKind()));
            assertEquals(table.getKind(), "3", one("SELECT tav_versao FROM TabelaVersao WHERE tav_nome = '" + table.getKind() + "'"));
            tables++;
        }
        assertEquals(29, tables);
        assertEquals("3", SettingsStore.readPreference(app(), "versaoDB"));
    }

    @Test
    public void onlyTablesBehindTheServersVersionAreFetched() throws Exception {
        // Tables already at the server's version: the login skips the download.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 3");
        SettingsStore.savePreference(app(), "termo", "Aceito");
        MainActivity main = launch(MainActivity.class);
        type(main, R.id.txtEmail, newAccount());
        type(main, R.id.txtSenha, "senha123");
        click(main, R.id.btnEntrar);
        assertEquals(NovoMenu.class.getName(), awaitStarted(60).getComponent().getClassName());

        // Artigo never fetched, Estado one version behind (the server answers "truncate"): only those two are fetched,
        // each cleared first.
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 0 WHERE tav_nome = 'Artigo'");
        db().execSQL("UPDATE TabelaVersao SET tav_versao = 2 WHERE tav_nome = 'Estado'");
        db().execSQL("INSERT INTO Estado (est_id, est_uf) VALUES (99, 'XX')");
        assertEquals(NovoMenu.class.getName(), download().getComponent().getClassName());
        assertEquals(String.valueOf(served("/db/listarArtigo")), rows("Artigo"));
        assertEquals(String.valueOf(served("/db/listarEstado")), rows("Estado"));
        assertEquals("0", one("SELECT count(*) FROM Estado WHERE est_id = 99"));
        assertEquals("0", rows("Ctb"));
        assertEquals("0", one("SELECT count(*) FROM TabelaVersao WHERE tav_versao <> 3"));

        // At the same version a run fetches nothing.
        db().execSQL("DELETE FROM Artigo");
        assertEquals(NovoMenu.class.getName(), download().getComponent().getClassName());
        assertEquals("0", rows("Artigo"));
        assertEquals("3", SettingsStore.readPreference(app(), "versaoDB"));
    }
}
