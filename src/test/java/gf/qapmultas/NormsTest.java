/*
 * Exercises the NORMAS material area: resolutions, ordinances and deliberations through their list
 * and detail screens, DenatranActivity as a second entry, and the server's alert banner. It also
 * tests the resolution search ranking and DocumentHelper's reading of document codes. UI tests
 * start with openNormas (login downloads the tables, the user is set paid, then the Materials
 * grid's NORMAS cell is tapped). Outcomes are checked on screen and straight in SQLite through
 * count. The static helpers are package-visible and shared by the tests; row must lay a
 * RecyclerView out before any position's view can be read.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.BaseDao;
import app.db.DeliberacaoDao;
import app.db.PortariaDao;
import app.db.ResolucaoDao;
import app.model2.DocumentItem;
import app.util.DocumentHelper;
import app.util.QapMultasDbHelper;
import gf.qapmultas.funcoes.DenatranActivity;
import gf.qapmultas.materiais.AnotacaoActivity;
import gf.qapmultas.materiais.DeliberacaoDetalheActivity;
import gf.qapmultas.materiais.DeliberacaoListaActivity;
import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.materiais.PortariaDetalheActivity;
import gf.qapmultas.materiais.PortariaListaActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.materiais.ResolucaoListaActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** Materials → NORMAS: resolutions, ordinances, deliberations, the alert banner, DenatranActivity. */
public class NormsTest extends AppTestBase {

    /** Logs in (the download fills the tables), sets the user paid, and taps Materials → NORMAS. */
    static NormasActivity openNormas() throws Exception {
        // The result of login is cast to the hub class passed in.
        NovoMenu hub = (NovoMenu) login(newAccount(), "senha123", NovoMenu.class);
        assertNotNull("login reaches the hub", hub);
        // Paid status is set after login and before the Materials tab is opened.
        setUserPaid();
        click(hub, R.id.menu_material);
        RecyclerView grid = hub.findViewById(R.id.contentMaterial).findViewById(R.id.list);
        // Scans every grid cell and taps any whose label is exactly NORMAS; contentEquals compares
        // the CharSequence without converting it.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = row(grid, i);
            if ("NORMAS".contentEquals(((TextView) cell.findViewById(R.id.lblGridItem)).getText())) cell.performClick();
        }
        NormasActivity normas = follow(NormasActivity.class, 10);
        assertNotNull(normas);
        return normas;
    }

    /** The laid-out view of a list position. */
    static View row(RecyclerView rv, int position) {
        // An exact 1080x20000 layout pass makes the rows exist, so
        // findViewHolderForAdapterPosition can return one. A position not laid out gives null, and
        // itemView then throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of every TextView in a view tree, joined by "|". */
    static String texts(View v) {
        // A GONE subtree adds nothing, so hidden sections never match; INVISIBLE ones still count.
        if (v.getVisibility() == View.GONE) return "";
        // Any TextView, Buttons and EditTexts included, ends the recursion. Two labels A and B in
        // a layout give "A|B|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void search(Activity a, String text) {
        EditText field = a.findViewById(R.id.txtSearch);
        field.setText(text);
        // Enter is sent as a key down then a key up on the field, the way the keyboard submits the
        // search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Runs a query returning one number; the args become Strings for rawQuery's selection args.
     * The query must return a row, since getInt on an empty cursor throws.
     */
    static int count(String sql, Object... args) {
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, a)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Opens the list of the norm whose number is typed, and taps the first match. */
    static <T extends Activity> T openFromList(Activity list, int rvId, String query, Class<T> detail) throws Exception {
        search(list, query);
        // Position 1, because position 0 is the list's header row (the counts below are header
        // plus rows).
        row(list.findViewById(rvId), 1).performClick();
        T d = follow(detail, 10);
        assertNotNull(d);
        // Gives the detail screen time to fill in before the assertions.
        idle(1500);
        return d;
    }

    @Test
    public void resolutionsDownloadSearchDetailDocumentsAndFolder() throws Exception {
        NormasActivity normas = openNormas();
        // As if the table had never been downloaded: the tap offers the download.
        new QapMultasDbHelper(normas).getWritableDatabase().execSQL("DELETE FROM Resolucao");
        click(normas, R.id.txtResolucoes);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's texts are read from the dialog's whole decor view.
        assertTrue(texts(offer.getWindow().getDecorView()).contains("Notamos que esta funcionalidade está desatualizada"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for at most 50 rounds of idle(200) until the download has inserted rows, then
        // expects exactly 4.
        for (int i = 0; i < 50 && count("SELECT count(*) FROM Resolucao") == 0; i++) idle(200);
        assertEquals(4, count("SELECT count(*) FROM Resolucao"));

        click(normas, R.id.txtResolucoes);
        ResolucaoListaActivity list = follow(ResolucaoListaActivity.class, 10);
        assertNotNull(list);
        assertEquals("title + 4 resolutions", 5, ((RecyclerView) list.findViewById(R.id.rv_resolucoes)).getAdapter().getItemCount());

        // Typing 809/2020 narrows the list to that resolution, and its row is tapped.
        ResolucaoDetalheActivity detail = openFromList(list, R.id.rv_resolucoes, "809/2020", ResolucaoDetalheActivity.class);
        assertEquals("809", ((TextView) detail.findViewById(R.id.lblNumero)).getText().toString());
        assertEquals("Em vigor", ((TextView) detail.findViewById(R.id.lblStatus)).getText().toString());
        // Related documents: the user's state (SP) first, then the federal ones newest first; RJ's is left out.
        String docs = texts(detail.findViewById(R.id.layoutDocumentos));
        assertTrue(docs, docs.matches("ESTADUAL\\|.*Resolução SP 12\\|.*FEDERAL\\|.*Portaria 1\\|.*Deliberação 220\\|.*Resolução 432\\|.*"));
        assertTrue(docs, !docs.contains("RJ"));
        assertEquals("Anexo I|Anexo II|", texts(detail.findViewById(R.id.layoutAnexos)));
        // Opening a detail writes one Historico row; 809 is id 3, the same code DocumentHelper
        // reports for it below.
        assertEquals(1, count("SELECT count(*) FROM Historico WHERE his_tipo = 'resolucao' AND his_tipo_id = 3"));

        // Add to a new folder: the star, then the new-folder shortcut, a name, SALVAR.
        click(detail, R.id.fav);
        idle(300);
        // In the folder picker, imgNovo opens the new-folder dialog, which becomes the latest
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgNovo).performClick();
        idle(300);
        AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) folder.findViewById(R.id.item_text)).setText("Normas de fiscalização");
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One joined row must tie the new folder, found by name, to resolution id 3.
        assertEquals(1, count("SELECT count(*) FROM FavoritoPasta p JOIN FavoritoPastaItem i ON i.fpi_fpa_id = p.fpa_id "
                + "WHERE p.fpa_nome = ? AND i.fpi_tipo = 'resolucao' AND i.fpi_tipo_id = 3", "Normas de fiscalização"));
    }

    @Test
    public void ordinancesListDetailStatusAndNotes() throws Exception {
        // Ordinance 12/2023 shows its number padded to four digits (0012) and status Cancelada,
        // and the full-text card is hidden.
        NormasActivity normas = openNormas();
        click(normas, R.id.txtPortarias);
        PortariaListaActivity list = follow(PortariaListaActivity.class, 10);
        assertNotNull(list);
        assertEquals("header + 2", 3, ((RecyclerView) list.findViewById(R.id.rv_portarias)).getAdapter().getItemCount());

        PortariaDetalheActivity detail = openFromList(list, R.id.rv_portarias, "12/2023", PortariaDetalheActivity.class);
        assertEquals("0012", ((TextView) detail.findViewById(R.id.lblNumero)).getText().toString());
        assertEquals("Cancelada", ((TextView) detail.findViewById(R.id.lblStatus)).getText().toString());
        assertEquals("a cancelled ordinance has no full text", View.GONE, detail.findViewById(R.id.cvPorIntegra).getVisibility());
        assertEquals(1, count("SELECT count(*) FROM Historico WHERE his_tipo = 'portaria' AND his_tipo_id = 2"));

        // A new note starts the note editor for this ordinance.
        detail.findViewById(R.id.layoutAnotacoes).findViewById(R.id.imgNovo).performClick();
        Intent note = nextStarted();
        assertEquals(AnotacaoActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("portaria", note.getStringExtra("tipo"));
        assertEquals(2, note.getIntExtra("id_tipo", 0));
    }

    @Test
    public void deliberationsListDetailAndFolderItems() throws Exception {
        NormasActivity normas = openNormas();
        click(normas, R.id.txtDeliberacoes);
        DeliberacaoListaActivity list = follow(DeliberacaoListaActivity.class, 10);
        assertNotNull(list);
        // A bare "/" matches nothing, so imgOps shows; the search in openFromList then replaces
        // it.
        search(list, "/");
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgOps).getVisibility());
        DeliberacaoDetalheActivity detail = openFromList(list, R.id.rv_deliberacoes, "220", DeliberacaoDetalheActivity.class);
        assertEquals("0220", ((TextView) detail.findViewById(R.id.lblNumero)).getText().toString());
        // The publication date shows as dd/MM/yyyy.
        assertEquals("05/07/2021", ((TextView) detail.findViewById(R.id.lblDataPub)).getText().toString());
        assertEquals(1, count("SELECT count(*) FROM Historico WHERE his_tipo = 'deliberacao' AND his_tipo_id = 2"));

        // A new folder holding the item, then the folder list: ticked; untick all and save drops the link.
        click(detail, R.id.fav);
        idle(300);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgNovo).performClick();
        idle(300);
        AlertDialog folder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) folder.findViewById(R.id.item_text)).setText("Prazos");
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, count("SELECT count(*) FROM FavoritoPastaItem WHERE fpi_tipo = 'deliberacao' AND fpi_tipo_id = 2"));
        // Tapping the star again now lists the folders; row 0 is Prazos.
        click(detail, R.id.fav);
        idle(300);
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(row(folders.findViewById(R.id.rv_pasta_itens), 0)).contains("Prazos"));
        // desmarcarTodos unticks every folder, so saving removes the link and the count drops to
        // 0.
        folders.findViewById(R.id.desmarcarTodos).performClick();
        idle(300);
        folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, count("SELECT count(*) FROM FavoritoPastaItem WHERE fpi_tipo = 'deliberacao' AND fpi_tipo_id = 2"));
    }

    @Test
    public void alertBannerFromTheServer() throws Exception {
        // Resolution 432 gets a banner from the server and 798 does not.
        NormasActivity normas = openNormas();
        click(normas, R.id.txtResolucoes);
        ResolucaoListaActivity list = follow(ResolucaoListaActivity.class, 10);
        ResolucaoDetalheActivity withAlert = openFromList(list, R.id.rv_resolucoes, "432", ResolucaoDetalheActivity.class);
        View banner = withAlert.findViewById(R.id.bannerAlerta);
        // The banner shows up after the screen opens, so its visibility is polled for up to 50
        // rounds.
        for (int i = 0; i < 50 && banner.getVisibility() != View.VISIBLE; i++) idle(200);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Atenção: norma alterada.", ((TextView) withAlert.findViewById(R.id.textBannerAlerta)).getText().toString());
        TextView button = withAlert.findViewById(R.id.bannerAlertaBotao);
        assertEquals("Ver", button.getText().toString());
        button.performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtTeste)).contains("Esta resolução teve artigos alterados."));

        ResolucaoDetalheActivity noAlert = openFromList(list, R.id.rv_resolucoes, "798", ResolucaoDetalheActivity.class);
        View none = noAlert.findViewById(R.id.bannerAlerta);
        // Polled the other way, waiting while it is visible, then required to be GONE.
        for (int i = 0; i < 50 && none.getVisibility() == View.VISIBLE; i++) idle(200);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void denatranScreenReachedByItsIntentOpensTheLists() throws Exception {
        // openNormas only prepares the logged-in paid user and the tables; DenatranActivity is
        // then launched directly.
        openNormas();
        DenatranActivity denatran = launch(DenatranActivity.class);
        click(denatran, R.id.txtDeliberacoes);
        DeliberacaoListaActivity list = follow(DeliberacaoListaActivity.class, 10);
        assertNotNull(list);
        assertEquals("header + 2", 3, ((RecyclerView) list.findViewById(R.id.rv_deliberacoes)).getAdapter().getItemCount());
    }

    /** Fills a table through its DAO with the stand-in's rows, plus extra ones. */
    static void fill(BaseDao dao, String table, String... extra) throws Exception {
        // Reads the table's JSON array from stubs/server/data, relative to the working directory.
        // Each extra string is parsed as one more object, so org.json's lenient syntax (unquoted
        // keys, single quotes) is accepted.
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/" + table + ".json").toPath()), StandardCharsets.UTF_8));
        for (String row : extra) rows.put(new org.json.JSONObject(row));
        dao.open();
        dao.insertRows(rows);
        dao.close();
    }

    /**
     * Joins the number column of every row after the header, keeping only digits and separating
     * them by spaces, such as "996 809".
     */
    static String numbers(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) sb.append(((TextView) row(rv, i).findViewById(R.id.grid_item_numero)).getText().toString().replaceAll("\\D", "")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void resolutionSearchRanksNumberThenYearThenText() throws Exception {
        // The table is filled through the DAO with no login, and the list is launched directly.
        fill(new ResolucaoDao(RuntimeEnvironment.getApplication()), "Resolucao");
        ResolucaoListaActivity list = launch(ResolucaoListaActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_resolucoes);
        assertEquals("newest year first", "996 809 798 432", numbers(rv));
        search(list, "996");      // its number first, then the one whose history names it
        assertEquals("996 809", numbers(rv));
        search(list, "809/2020"); // the part before "/" is the number
        assertEquals("809", numbers(rv));
        search(list, "2020");     // the year: ties by higher number
        assertEquals("809 798", numbers(rv));
        search(list, "FISCALIZACAO"); // subject text, without case or accents
        assertEquals("996 432", numbers(rv));
        search(list, "multa");
        // No match shows imgOps, and only the header row is left (count 1).
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgOps).getVisibility());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void documentListFromCodes() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Adds resolution 432 from 1998 as id 90, so two rows share number 432 and a year in the
        // code decides between them.
        fill(new ResolucaoDao(ctx), "Resolucao", "{res_id:90,res_numero:432,res_data:'05/05/1998',res_publicacao:'10/05/1998',"
                + "res_assunto:'Antiga',res_historico:'',res_status:'Revogada',res_anexo:'',res_versao:1,res_docRelacionados:'',"
                + "res_padraoQap:'',res_dataInicio:'',res_statusInicio:'',res_dataFim:'',res_statusFim:'',res_anexoItens:''}");
        fill(new PortariaDao(ctx), "Portaria");
        fill(new DeliberacaoDao(ctx), "Deliberacao");

        // Ten codes separated by ";" go in and five come out. resolucao_2020_809a1.pdf becomes
        // resolution 809 (code 3), an annex with file name resolucao_qap_2020_809a1.pdf.
        // resolucao_2013_809.pdf finds nothing for that year. resolucao_1998_432.pdf picks id 90.
        List<DocumentItem> docs = DocumentHelper.findDocuments(ctx, "resolucao_798.pdf; resolucao_1998_432.pdf; resolucao_2020_809a1.pdf; "
                + "resolucao_2013_809.pdf; portaria_2021_1.pdf; deliberacao_2020_185.pdf; mg_portaria_7.pdf; decreto_10.pdf; resolucao_sem_numero.pdf; artigo", ";");
        StringBuilder got = new StringBuilder();
        for (DocumentItem d : docs) {
            // Each line holds the type letter, the type name, number, code, status label, then "
            // anexo", the file name and the owner only when present; the state item has code 0 and
            // owner MG.
            got.append(d.getType()).append(' ').append(d.getNumber()).append(' ').append(d.getCode()).append(' ').append(d.getStatusLabel())
                    .append(d.isAnnex() ? " anexo" : "").append(d.getQapFileName() != null ? " " + d.getQapFileName() : "")
                    .append(d.getOwnerId() != null ? " " + d.getOwnerId() : "").append('\n');
        }
        // The year, when given, picks among equal numbers; "a1" marks an annex; a wrong year finds nothing;
        // state codes skip the tables; unknown types and codes without a number are dropped; newest first.
        assertEquals("P Portaria MG 7 0 Em vigor MG\n"
                + "R Resolução 809 3 Em vigor anexo resolucao_qap_2020_809a1.pdf\n"
                + "R Resolução 798 2 Vigente\n"
                + "D Deliberação 185 1 Revogada\n"
                + "R Resolução 432 90 Revogada\n", got.toString());
    }
}
