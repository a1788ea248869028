/*
 * Walks the traffic-sign screens with Robolectric and checks the grid, the detail, folder saving
 * and the diagram PDF against the database. The first test goes through the Materials tile and the
 * regulation grid to the R-19 detail, tries to create the same folder twice, and opens the
 * diagram. The second seeds four signs straight into PlacaDao and checks that the warning grid
 * shows only the codes beginning with A, after a title row spanning its width.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.PlacaDao;
import gf.qapmultas.materiais.SinalizacaoActivity;
import gf.qapmultas.materiais.SinalizacaoDetalheActivity;
import gf.qapmultas.materiais.SinalizacaoGridActivity;
import gf.qapmultas.util.PDFViewActivity;

/** Traffic signs: Materials → SINALIZAÇÃO → category grid → sign detail (folders, PDF). */
public class SignsTest extends AppTestBase {

    @Test
    public void regulationSignOpensWithInfractionGoesIntoAFolderAndShowsItsDiagramPdf() throws Exception {
        SinalizacaoActivity start = openMaterialTile("SINALIZAÇÃO", SinalizacaoActivity.class);
        assertNotNull(start);
        click(start, R.id.txtRegulamentacao);
        SinalizacaoGridActivity grid = follow(SinalizacaoGridActivity.class, 10);
        assertNotNull(grid);
        GridView cells = grid.findViewById(R.id.gridPlacas);
        // A GridView has no children until measured and laid out; the 1080 by 1920 layout creates
        // the cells so visibleTexts and getChildAt can see them.
        cells.measure(0, 0);
        cells.layout(0, 0, 1080, 1920);
        assertEquals("Regulamentação | R-1 | R-19 | ", visibleTexts(cells));
        // The first positions belong to the title row, so position 4 is the second sign, R-19
        // here, as the detail below confirms.
        cells.performItemClick(cells.getChildAt(4), 4, 4);

        SinalizacaoDetalheActivity detail = follow(SinalizacaoDetalheActivity.class, 10);
        assertNotNull(detail);
        assertEquals("R-19", ((TextView) detail.findViewById(R.id.lblCodigo)).getText().toString());
        assertTrue(visibleTexts(detail.findViewById(R.id.layoutInfracoes)).contains("Enq. 745-5"));
        // Opening a detail writes one history row with the sign's type and id, which is 2 for
        // R-19.
        assertEquals("1", sqlValue("SELECT count(*) FROM Historico WHERE his_tipo = 'sinalizacao_regulamentacao' AND his_tipo_id = 2"));

        // The first pass creates the folder and files the sign; the second, with the same name,
        // must be refused with the dialog left open.
        for (String name : new String[]{"Radar", "Radar"}) {
            click(detail, R.id.fav);
            idle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.imgNovo).performClick();
            idle(300);
            // After the new-folder icon is pressed, the latest dialog is the name prompt.
            AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) newFolder.findViewById(R.id.item_text)).setText(name);
            newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("a name already used is refused", second.isShowing());
        assertEquals("Nome já utilizado, tente um diferente", String.valueOf(((EditText) second.findViewById(R.id.item_text)).getError()));
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(second.isShowing());
        // A single item in the folder shows the refused second pass added nothing.
        assertEquals("1", sqlValue("SELECT count(*) FROM FavoritoPastaItem i JOIN FavoritoPasta p ON p.fpa_id = i.fpi_fpa_id"
                + " WHERE p.fpa_nome = 'Radar' AND i.fpi_tipo = 'sinalizacao_regulamentacao' AND i.fpi_tipo_id = 2"));

        // Searching inside layoutDiagrama limits the btn id to the diagram block.
        TextView diagram = (TextView) ((android.view.ViewGroup) detail.findViewById(R.id.layoutDiagrama)).findViewById(R.id.btn);
        assertEquals("DIAGRAMA R19", diagram.getText().toString());
        diagram.performClick();
        PDFViewActivity pdf = follow(PDFViewActivity.class, 10);
        assertNotNull(pdf);
        // Only the prefix is checked, so the hash value after it is not compared.
        assertTrue(pdf.getIntent().getStringExtra("pdf").startsWith("https://static.app.example/pdfs/placas/diagrama_r19.pdf?hash="));
        PDFView view = pdf.findViewById(R.id.idPDFView);
        // The viewer fetches the file in the background; idleUntil keeps idling until getFile is
        // set, with 20 as its limit.
        assertTrue("the file comes from the document host", idleUntil(() -> view.getFile() != null, 20));
        assertEquals("diagrama_r19.pdf", view.getFile().getName());
    }

    @Test
    public void warningGridHoldsOnlyACodesAfterAFullWidthTitleRow() throws Exception {
        PlacaDao dao = new PlacaDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.insertRows(new JSONArray("[" + sign(1, "R-1") + "," + sign(2, "A-2b") + "," + sign(3, "r-3") + "," + sign(4, "A-1a") + "]"));
        // Two results means R-1 and r-3 both count, so the R match ignores case.
        assertEquals(2, dao.findAllStartingWithR().size());
        dao.close();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), SinalizacaoGridActivity.class).putExtra("tipo", "advertencia");
        SinalizacaoGridActivity grid = launch(SinalizacaoGridActivity.class, open);
        GridView cells = grid.findViewById(R.id.gridPlacas);
        cells.measure(0, 0);
        cells.layout(0, 0, 1080, 1920);
        // Only the two A codes show, in the order inserted, after the title.
        assertEquals("Advertência | A-2b | A-1a | ", visibleTexts(cells));
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        assertNull("the title row opens nothing", nextStarted());
        // Position 1 is in the title row and starts nothing; position 4 is the second sign, whose
        // intent carries pla_id 4.
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        assertEquals(4, nextStarted().getIntExtra("pla_id", 0));
    }

    private static String sign(int id, String code) {
        // Gives one row with the id, code and version 1 and every other pla_ field empty: sign(1,
        // "R-1") starts {"pla_id":1,"pla_codigo":"R-1","pla_versao":1,"pla_descricao":"", and so
        // on.
        StringBuilder row = new StringBuilder("{\"pla_id\":" + id + ",\"pla_codigo\":\"" + code + "\",\"pla_versao\":1");
        for (String k : new String[]{"descricao", "enquadramento", "significado", "utilizacao", "posicionamento", "exemplos",
                "sinalizacoesRelacionadas", "informacao", "diagrama", "grupo", "subGrupo", "utilizacaoExemplo",
                "posicionamentoExemplo", "separacao"}) {
            row.append(",\"pla_").append(k).append("\":\"\"");
        }
        return row.append("}").toString();
    }
}
