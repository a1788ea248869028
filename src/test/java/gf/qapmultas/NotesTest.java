package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import gf.qapmultas.materiais.AnotacaoActivity;
import gf.qapmultas.materiais.AnotacoesActivity;
import gf.qapmultas.materiais.AnotacoesListaActivity;
import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** Personal notes: the notes panel of the detail screens, the list of all notes, and their sync. */

public class NotesTest extends AppTestBase {

    @Test
    public void noteWrittenOnADetailScreenIsListedAndComesBackOnAFreshInstall() throws Exception {
        String email = newAccount();
        ResolucaoDetalheActivity detail = openResolution(hub(email));
        int resId = detail.getIntent().getIntExtra("res_id", 0);
        String subject = ((TextView) detail.findViewById(R.id.lblAssunto)).getText().toString();
        write(detail, null, "Abordagem", "Conferir CNH\nE o CRLV: 100% & ok");
        String panel = "1 | Abordagem | Conferir CNH E o CRLV: 100% & ok | ";
        assertEquals(panel, visibleTexts(detail.findViewById(R.id.layoutAnotacoes)));
        assertTrue("uploaded", idleUntil(() -> "1".equals(sqlValue("select ano_sincronizado from Anotacao")), 20));

        freshInstall();
        assertEquals("0", sqlValue("select count(*) from Anotacao"));
        NovoMenu hub = hub(email);
        AnotacoesActivity intro = tapMaterial(hub, "ANOTAÇÕES", AnotacoesActivity.class);
        click(intro, R.id.txtAnotacao);
        AnotacoesListaActivity list = follow(AnotacoesListaActivity.class, 5);
        RecyclerView rows = list.findViewById(R.id.rv_anotacoes);
        assertEquals("the title and the resolution's notes", 2, rows.getAdapter().getItemCount());
        assertTrue("the resolution, with its count of notes", visibleTexts(rows).endsWith(" | " + subject + " | 1 | "));
        clickListRow(list, R.id.rv_anotacoes, 1);
        ResolucaoDetalheActivity again = follow(ResolucaoDetalheActivity.class, 5);
        assertEquals(resId, again.getIntent().getIntExtra("res_id", 0));
        assertEquals(panel, visibleTexts(again.findViewById(R.id.layoutAnotacoes)));
    }

    @Test
    public void notesPanelEditsInPlaceAndDeletesOnlyWhenTheUndoIsNotTaken() throws Exception {
        ResolucaoDetalheActivity detail = openResolution(hub(newAccount()));
        write(detail, null, "Prazo", "Recurso em 30 dias");
        write(detail, null, "", "Sem titulo aqui");
        View panel = detail.findViewById(R.id.layoutAnotacoes);
        assertEquals("2 | Prazo | Recurso em 30 dias | Sem título | Sem titulo aqui | ", visibleTexts(panel));

        write(detail, "Prazo", null, "Recurso em 15 dias");
        assertEquals("the edit replaces the note", "2 | Prazo | Recurso em 15 dias | Sem título | Sem titulo aqui | ", visibleTexts(panel));
        assertEquals("one row holds the item's notes", "1", sqlValue("select count(*) from Anotacao"));

        View second = (View) findText(panel, "Sem título").getParent();
        second.findViewById(R.id.imgExcluir).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Deseja realmente excluir esta anotação?", ((TextView) ask.findViewById(R.id.txtTeste)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals("2 | Prazo | Recurso em 15 dias | ", visibleTexts(panel));
        findText(detail.getWindow().getDecorView(), "DESFAZER").performClick();
        idle(4000);
        assertEquals("Anotação restaurada!", ShadowToast.getTextOfLatestToast());
        assertEquals("2 | Prazo | Recurso em 15 dias | Sem título | Sem titulo aqui | ", visibleTexts(panel));
        assertTrue(sqlValue("select ano_conteudo from Anotacao").contains("Sem titulo aqui"));

        second.findViewById(R.id.imgExcluir).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5000); // the snackbar times out
        assertEquals("1 | Prazo | Recurso em 15 dias | ", visibleTexts(panel));
        assertFalse(sqlValue("select ano_conteudo from Anotacao").contains("Sem titulo aqui"));
        assertEquals("to upload again", "0", sqlValue("select ano_sincronizado from Anotacao"));
    }

    @Test
    public void loginKeepsALocalEditNewerThanTheServersAndDropsStaleSyncedRows() throws Exception {
        String email = newAccount();
        ResolucaoDetalheActivity detail = openResolution(hub(email));
        write(detail, null, "Servidor", "enviada");
        assertTrue(idleUntil(() -> "1".equals(sqlValue("select ano_sincronizado from Anotacao")), 20));
        String uploaded = sqlValue("select ano_conteudo from Anotacao");
        // an edit made offline (not yet uploaded), and a synced row the account no longer has
        db("update Anotacao set ano_conteudo = replace(ano_conteudo, 'enviada', 'editada offline'), ano_sincronizado = 0, ano_dataUltimaModificacao = ?", utc(System.currentTimeMillis() + 3600000L));
        db("insert into Anotacao (ano_externalId, ano_conteudo, ano_sincronizado, ano_usr_id, ano_tipo, ano_tipo_id, ano_dataUltimaModificacao) select 999, '{}', 1, usr_id, 'portaria', 1, '2020-01-01 00:00:00' from Usuario");

        relogin(email);
        assertEquals("1", sqlValue("select count(*) from Anotacao"));
        assertTrue("newer local edit kept", sqlValue("select ano_conteudo from Anotacao").contains("editada offline"));

        db("update Anotacao set ano_dataUltimaModificacao = '2020-01-01 00:00:00'");
        relogin(email);
        assertEquals("older local edit replaced", uploaded, sqlValue("select ano_conteudo from Anotacao"));
    }

    @Test
    public void notesOfTheOldVersionAreUploadedAndComeBackAsNotesOnAFreshInstall() throws Exception {
        String email = newAccount();
        hub(email);
        // a note kept by an older version of the app: URL-encoded, never uploaded
        db("insert into MinhasAnotacoes (min_enq_id, min_conteudo, min_data, min_sincronizado, min_usr_id) select 1, 'Conferir%20o%20extintor', '2020-05-01 10:00:00', 'N', usr_id from Usuario");
        launch(InitialSplashScreen.class);
        assertNotNull(follow(NovoMenu.class, 30));
        assertTrue("uploaded", idleUntil(() -> "S".equals(sqlValue("select min_sincronizado from MinhasAnotacoes")), 20));

        freshInstall();
        hub(email);
        assertEquals("Conferir o extintor", sqlValue("select min_conteudo from MinhasAnotacoes"));
        String notes = sqlValue("select ano_conteudo from Anotacao where ano_tipo = 'enquadramento' and ano_tipo_id = 1");
        assertTrue(notes, notes.contains("\"texto\":\"Conferir o extintor\""));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * On the detail screen's notes panel: taps the note with the title (or "+" when null), types the
     * title (unless null) and text, saves and returns to the detail.
     */
    static void write(Activity detail, String open, String title, String text) {
        if (!detail.findViewById(R.id.layoutAnotacoes).isShown()) click(detail, R.id.cvMinhasAnotacoes); // opens the section
        if (open == null) click(detail, R.id.imgNovo);
        else findText(detail.findViewById(R.id.layoutAnotacoes), open).performClick();
        AnotacaoActivity editor = (AnotacaoActivity) launchNext();
        if (title != null) type(editor, R.id.txtTitulo, title);
        type(editor, R.id.txtConteudo, text);
        click(editor, R.id.btnSalvar);
        assertTrue(editor.isFinishing());
        resume(detail);
    }

    /** Launches the activity the app started last. */
    static Activity launchNext() {
        android.content.Intent next = nextStarted();
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in again on this install, stopping where the app leaves the login screen. */
    static void relogin(String email) {
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "usuario", "");
        MainActivity main = loginScreen();
        type(main, R.id.txtEmail, email);
        type(main, R.id.txtSenha, "senha123");
        click(main, R.id.btnEntrar);
        assertNotNull(awaitStarted(30));
    }

    /** Test code writing the app's database (standing for states the UI reaches only offline or in old versions). */
    static void db(String sql, Object... args) {
        new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    /** Logs the account in on a fresh login screen and sets it paid; returns the hub. */
    static NovoMenu hub(String email) throws Exception {
        NovoMenu hub = (NovoMenu) login(email, "senha123", NovoMenu.class);
        assertNotNull(hub);
        setUserPaid();
        while (nextStarted() != null) { } // the gate's dialog, opened while the user was unpaid
        return hub;
    }

    /** Taps the Materials tab, then the tile with the label; returns the activity it opens. */
    static <T extends Activity> T tapMaterial(NovoMenu hub, String label, Class<T> target) throws Exception {
        click(hub, R.id.menu_material);
        idle(300);
        assertTrue(label, clickRow(hub.findViewById(R.id.contentMaterial).findViewById(R.id.list), label));
        return follow(target, 5);
    }

    /** Materials → NORMAS → Resoluções → the first resolution listed. */
    static ResolucaoDetalheActivity openResolution(NovoMenu hub) throws Exception {
        return (ResolucaoDetalheActivity) openNorm(hub, R.id.txtResolucoes, R.id.rv_resolucoes);
    }

    /** Materials → NORMAS → the kind of norm → the first one listed; returns its detail screen. */
    static Activity openNorm(NovoMenu hub, int kind, int list) throws Exception {
        NormasActivity normas = tapMaterial(hub, "NORMAS", NormasActivity.class);
        click(normas, kind);
        clickListRow(launchNext(), list, 1);
        return launchNext();
    }

    /** The return to an activity: its onResume runs again. */
    static void resume(Activity a) {
        new android.app.Instrumentation().callActivityOnResume(a);
        idle(300);
    }

    /** Taps the row of the list that shows the text (scrolling to it); false when no row does. */
    static boolean clickRow(RecyclerView list, String text) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
            if (row != null && findText(row.itemView, text) != null) return row.itemView.performClick();
        }
        return false;
    }

    /** The first view under v that shows exactly the text, or null. */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
