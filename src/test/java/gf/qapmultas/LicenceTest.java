/*
 * Drives the licence screens reached from the HABILITAÇÃO materials tile through Robolectric and
 * checks both what the views show and what the app writes to its SQLite tables. Each screen test
 * opens the tile, clicks, and follows the activity that click starts. Stored data is read back
 * through the rows helper from Historico, FavoritoPasta and ObservacoesCNH, using the database
 * that QapMultasDbHelper opens for the test application. The last test skips the screens and feeds
 * CnhObservationDao directly, to show how observation codes are split into restrictions and
 * courses.
 */
package gf.qapmultas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;


import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.db.CnhObservationDao;
import app.model.Curso;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import gf.qapmultas.materiais.AnotacaoActivity;
import gf.qapmultas.materiais.CategoriaActivity;
import gf.qapmultas.materiais.CategoriaDetalheActivity;
import gf.qapmultas.materiais.HabilitacaoActivity;
import gf.qapmultas.materiais.RestricoesDetalheActivity;
import gf.qapmultas.materiais.RestricoesListaActivity;

/** Driver licence (Materials → HABILITAÇÃO): categories, restrictions, courses. */
public class LicenceTest extends AppTestBase {

    /**
     * Builds a new helper on every call and returns its writable database. Callers here never
     * close it, so tests can read through it between the app's own writes.
     */
    static SQLiteDatabase db() {
        return new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The rows of a query, each as "col1,col2,...". */
    static List<String> rows(String sql) {
        // Reads every column with getString, so numbers come back as text. For example, a row with
        // his_tipo categoria and his_tipo_id 3 becomes "categoria,3", and a list holding that one
        // row prints as "[categoria,3]".
        Cursor c = db().rawQuery(sql, null);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            // The separator goes before every column except the first. So one column gives "3" and
            // two give "categoria,3", with no trailing comma.
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "," : "").append(c.getString(i));
            out.add(sb.toString());
        }
        // Only the cursor is closed; the database returned by db() stays open.
        c.close();
        return out;
    }

    /**
     * The cast is unchecked, so the id must name a TextView, or a subclass of it, in the
     * activity's current layout.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryDetailWithExamplesAndHistory() throws Exception {
        HabilitacaoActivity licence = openMaterialTile("HABILITAÇÃO", HabilitacaoActivity.class);
        assertNotNull("the HABILITAÇÃO tile opens the licence screen", licence);
        click(licence, R.id.txtCategoria);
        CategoriaActivity categories = follow(CategoriaActivity.class, 5);
        click(categories, R.id.relB);
        CategoriaDetalheActivity detail = follow(CategoriaDetalheActivity.class, 5);
        assertNotNull(detail);
        // Tapping the B row opens category B. Its definition must equal the cat_B_def string
        // resource, and opening it must leave exactly one history row: type categoria with id 3.
        assertEquals("B", text(detail, R.id.lblCategoria));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cat_B_def), text(detail, R.id.lblDefinicao));
        assertEquals("[categoria,3]", rows("select his_tipo, his_tipo_id from Historico").toString());

        // The example images sit in a section that has to be expanded first. The second grid image
        // then opens a dialog holding its caption and its picture.
        click(detail, R.id.cvExemplos); // opens the examples section
        click(detail, R.id.imgGrid2);
        Dialog example = ShadowDialog.getLatestDialog();
        assertTrue(example.isShowing());
        assertEquals("KOMBI STANDART", ((TextView) example.findViewById(R.id.textExemplo)).getText().toString());
        assertNotNull("the example picture is shown on the zoomable view", ((PhotoView) example.findViewById(R.id.imgExemplo)).getDrawable());
    }

    @Test
    public void restrictionsAndCoursesWithFolderNotesAndHistory() throws Exception {
        HabilitacaoActivity licence = openMaterialTile("HABILITAÇÃO", HabilitacaoActivity.class);
        click(licence, R.id.txtRestricoes);
        RestricoesListaActivity restrictions = follow(RestricoesListaActivity.class, 5);
        assertNotNull("downloaded observations open the list", restrictions);
        // The first entry of the list is a header row, so the restrictions start at position 1.
        assertEquals("SELECIONE A RESTRIÇÃO | Lentes corretivas | Atividade remunerada | Prótese auditiva | ",
                visibleTexts(restrictions.findViewById(R.id.rv_restricoes)));
        // Position 1 is the first restriction after the header, "Lentes corretivas". Viewing it
        // records one history row of type restricao with id 1.
        clickListRow(restrictions, R.id.rv_restricoes, 1);
        RestricoesDetalheActivity detail = follow(RestricoesDetalheActivity.class, 5);
        assertEquals("Lentes corretivas", text(detail, R.id.lblSigla));
        assertEquals("[restricao,1]", rows("select his_tipo, his_tipo_id from Historico").toString());

        // The folder button opens a chooser, whose new-folder icon leads to a name prompt.
        // Confirming the name "Blitz" must both create the folder and put this restriction in it,
        // which the join on fpa_id checks by folder name.
        click(detail, R.id.fav); // add to folder → new folder
        idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgNovo).performClick();
        idle(200);
        AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) newFolder.findViewById(R.id.item_text)).setText("Blitz");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("[restricao,1]", rows("select fpi_tipo, fpi_tipo_id from FavoritoPastaItem i join FavoritoPasta p on p.fpa_id = i.fpi_fpa_id"
                + " where p.fpa_nome = 'Blitz'").toString());

        // The new-note icon is looked up inside layoutAnotacoes because imgNovo is also the id
        // used in the folder chooser. The started intent must carry the item type and its id.
        detail.findViewById(R.id.layoutAnotacoes).findViewById(R.id.imgNovo).performClick(); // new note
        Intent note = nextStarted();
        assertEquals(AnotacaoActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("restricao", note.getStringExtra("tipo"));
        assertEquals(1, note.getIntExtra("id_tipo", 0));

        // The same licence activity is used again. Courses reuse the list and detail activities of
        // restrictions, with their own header text.
        click(licence, R.id.txtCursos);
        RestricoesListaActivity courses = follow(RestricoesListaActivity.class, 5);
        assertEquals("SELECIONE O CURSO | 1 - Transporte escolar | ", visibleTexts(courses.findViewById(R.id.rv_restricoes)));
        clickListRow(courses, R.id.rv_restricoes, 1);
        RestricoesDetalheActivity course = follow(RestricoesDetalheActivity.class, 5);
        assertEquals("1 - Transporte escolar", text(course, R.id.lblSigla));
        // This check uses contains rather than an exact list, because the earlier restriction
        // visit already left a history row.
        assertTrue(rows("select his_tipo, his_tipo_id from Historico").contains("curso,4"));
    }

    @Test
    public void emptyObservationsAreDownloadedAgainOnRequest() throws Exception {
        HabilitacaoActivity licence = openMaterialTile("HABILITAÇÃO", HabilitacaoActivity.class);
        // With ObservacoesCNH emptied, the courses tile asks to download the content instead of
        // opening the list.
        db().execSQL("DELETE FROM ObservacoesCNH");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored later; setting it to null makes
        // the app see no connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(licence, R.id.txtCursos);
        idle(200);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Para ter acesso a esta função é necessário baixar o conteúdo da internet.\n\nDeseja fazer isso?\nÉ rápido.",
                ((TextView) prompt.findViewById(R.id.txtTeste)).getText().toString());
        // Accepting the download while offline only shows a toast and starts no activity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("Por favor, conecte-se à internet.", ShadowToast.getTextOfLatestToast());
        assertNull("nothing opens while the table is empty", nextStarted());

        // With the network restored, accepting again fetches the observations. The download
        // finishes in the background, so the loop polls for up to 20 seconds until four rows are
        // present.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(licence, R.id.txtCursos);
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (rows("select ocnh_id from ObservacoesCNH").size() < 4 && System.currentTimeMillis() < end) idle(200);
        assertEquals("[1, 2, 3, 4]", rows("select ocnh_id from ObservacoesCNH order by ocnh_id").toString());
        // After the download the dbObservacoesCNH preference reads "ok", and the same tile now
        // opens the list instead of the prompt.
        assertEquals("ok", SettingsStore.readPreference(RuntimeEnvironment.getApplication(), "dbObservacoesCNH"));
        click(licence, R.id.txtCursos);
        assertNotNull(follow(RestricoesListaActivity.class, 5));
    }

    @Test
    public void observationsSplitIntoRestrictionsAndCoursesInIdOrder() throws Exception {
        // Writes go straight through the DAO, without any screen, so the test controls every id,
        // code and related-norms value.
        CnhObservationDao dao = new CnhObservationDao(RuntimeEnvironment.getApplication());
        dao.open();
        StringBuilder json = new StringBuilder("[");
        // Each entry is an id, a code and a related-norms text. They are inserted out of id order
        // (7, 2, 5, 3), and every expected list below follows ascending id.
        String[][] rows = {{"7", "EAR", "lei"}, {"2", "A", ""}, {"5", "12", "lei"}, {"3", "1", ""}};
        for (String[] r : rows) {
            // Builds a lenient JSON array with unquoted keys and single-quoted strings, which
            // org.json accepts. Fields other than id, code, title and related norms are left
            // empty, and each title is "t" followed by the id, for example t7.
            json.append(json.length() > 1 ? "," : "").append("{ocnh_id:").append(r[0]).append(",ocnh_codigo:'").append(r[1])
                    .append("',ocnh_textoOriginal:'',ocnh_textoImpresso:'',ocnh_titulo:'t").append(r[0])
                    .append("',ocnh_infracoes:'',ocnh_providencias:'',ocnh_informacoesAgente:'',ocnh_referenciaLegal:'',ocnh_versao:1,ocnh_normasRelacionadas:'")
                    .append(r[2]).append("'}");
        }
        dao.insertAll(new JSONArray(json.append("]").toString()));
        // Codes A (id 2) and EAR (id 7) come back from findWithZeroCode, in that order.
        assertEquals("letter codes are restrictions", "[A, EAR]", codes(dao.findWithZeroCode()));
        // Codes 1 (id 3) and 12 (id 5) come back from findWithPositiveCode.
        assertEquals("numeric codes are courses", "[1, 12]", codes(dao.findWithPositiveCode()));
        // Only ids 5 and 7 carry the related-norms text "lei"; ids 2 and 3 have empty text. That
        // gives [12, EAR].
        assertEquals("only rows naming related norms count as downloaded", "[12, EAR]", codes(dao.findWithRelatedNorms()));
        dao.close();
    }

    /**
     * Takes a raw List and casts each element to Curso, so an element of any other type throws
     * ClassCastException.
     */
    static String codes(List list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) out.add(((Curso) o).getCode());
        return out.toString();
    }
}
