/*
 * Walks volume 1 of the manual from the MBFT tile through its title, subtitle and detail screens.
 * It checks their texts and the links from detail screens to infractions, categories and
 * resolutions. Volume 2 has no tile here. Its test fills Mbft2Store and Mbft2DetailStore itself
 * and launches the title list directly, so the expected lists come only from the rows it inserts.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.db.Mbft2DetailStore;
import app.db.Mbft2Store;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.CategoriaActivity;
import gf.qapmultas.materiais.Mbft1DetalheActivity;
import gf.qapmultas.materiais.Mbft1SubTituloActivity;
import gf.qapmultas.materiais.Mbft1TituloActivity;
import gf.qapmultas.materiais.Mbft2DetalheActivity;
import gf.qapmultas.materiais.Mbft2SubTituloActivity;
import gf.qapmultas.materiais.Mbft2TituloActivity;
import gf.qapmultas.materiais.MbftActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;

/** The enforcement manual, volume 1 (Materials → MBFT) and volume 2 (reached by its intent). */
public class ManualTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Shared start of the volume 1 tests: the MBFT tile, then the Volume 1 entry. Returns the
     * title list so each test can pick a row.
     */
    static Mbft1TituloActivity openVolume1() throws Exception {
        MbftActivity mbft = openMaterialTile("MBFT", MbftActivity.class);
        assertNotNull("the MBFT tile opens the manual", mbft);
        click(mbft, R.id.txtVolume1);
        return follow(Mbft1TituloActivity.class, 5);
    }

    @Test
    public void volume1TitleSubtitleText() throws Exception {
        Mbft1TituloActivity titles = openVolume1();
        // The test data has three volume 1 titles. The inline comments below place them at list
        // positions 0, 1 and 2.
        assertEquals(3, ((RecyclerView) titles.findViewById(R.id.rv_mbft)).getAdapter().getItemCount());
        clickListRow(titles, R.id.rv_mbft, 0); // "Introdução": two subtitles
        Mbft1SubTituloActivity subtitles = follow(Mbft1SubTituloActivity.class, 5);
        assertNotNull(subtitles);
        assertEquals("INTRODUÇÃO", text(subtitles, R.id.lblTitulo));
        // Position 1 is the second subtitle. Its detail header shows the subtitle upper-cased as
        // OBJETIVOS, with its body text below.
        clickListRow(subtitles, R.id.rv_mbft, 1);
        Mbft1DetalheActivity detail = follow(Mbft1DetalheActivity.class, 5);
        assertEquals("OBJETIVOS", text(detail, R.id.lblTitulo));
        assertEquals("Objetivos do manual.", text(detail, R.id.lblConteudo));
    }

    @Test
    public void sheetsOpenInfractionsAndAnnexLinksOpenCategoriesAndResolutions() throws Exception {
        Mbft1TituloActivity titles = openVolume1();
        clickListRow(titles, R.id.rv_mbft, 1); // "Fichas de fiscalização": one subtitle, opened at once
        Mbft1DetalheActivity sheets = follow(Mbft1DetalheActivity.class, 5);
        assertEquals("FICHAS DE FISCALIZAÇÃO", text(sheets, R.id.lblTitulo));
        // The sheet rows are the children of the first child of linLayout. Each row holds an
        // enquadramento label and a button.
        ViewGroup list = (ViewGroup) ((ViewGroup) sheets.findViewById(R.id.linLayout)).getChildAt(0);
        assertTrue("the active infractions are listed", list.getChildCount() >= 4);
        assertEquals("Enq. 501-0", ((TextView) list.getChildAt(0).findViewById(R.id.textEnq)).getText().toString());
        // The button on the first sheet, Enq. 501-0, opens the infraction detail with enq_id 1.
        list.getChildAt(0).findViewById(R.id.btn).performClick();
        EnquadramentoDetalheActivity infraction = follow(EnquadramentoDetalheActivity.class, 5);
        assertNotNull(infraction);
        assertEquals(1, infraction.getIntent().getIntExtra("enq_id", 0));

        clickListRow(titles, R.id.rv_mbft, 2); // "Habilitação do condutor": subtitles by mbd1_ordem
        Mbft1SubTituloActivity subtitles = follow(Mbft1SubTituloActivity.class, 5);
        // Only the start of the list is checked: Categorias first, then Base legal.
        assertTrue(visibleTexts(subtitles.findViewById(R.id.rv_mbft)).startsWith("Categorias | Base legal"));
        clickListRow(subtitles, R.id.rv_mbft, 0);
        Mbft1DetalheActivity categories = follow(Mbft1DetalheActivity.class, 5);
        click(categories, R.id.lblTituloAnexo); // "CATEGORIAS E ESPECIFICAÇÕES"
        assertNotNull(follow(CategoriaActivity.class, 5));
        // Returns to the same subtitle list, this time for its second entry.
        clickListRow(subtitles, R.id.rv_mbft, 1);
        Mbft1DetalheActivity legal = follow(Mbft1DetalheActivity.class, 5);
        click(legal, R.id.lblTituloAnexo); // "CONTEÚDO LEGAL" naming Resolução 432/13
        ResolucaoDetalheActivity resolution = follow(ResolucaoDetalheActivity.class, 5);
        assertNotNull(resolution);
        // The resolution is opened by id, here res_id 1.
        assertEquals(1, resolution.getIntent().getIntExtra("res_id", 0));
    }

    @Test
    public void volume2ShowsWhatItsTablesHold() throws Exception {
        // Each store is opened, filled and closed before the screen is launched, so the activity
        // reads rows that are already in the database.
        Mbft2Store titles = new Mbft2Store(RuntimeEnvironment.getApplication());
        titles.open();
        titles.insertAll(new JSONArray("[{mb2_id:1,mb2_titulo:'Sinalização'},{mb2_id:2,mb2_titulo:'Fichas individuais'}]"));
        titles.close();
        Mbft2DetailStore items = new Mbft2DetailStore(RuntimeEnvironment.getApplication());
        items.open();
        // Title 1 gets two items inserted with ordem 2 and then ordem 1. The subtitle list shows
        // Marcas (ordem 1) before Placas (ordem 2), so it follows mbd2_ordem rather than insertion
        // or id order.
        items.insertAll(new JSONArray("[{mbd2_id:1,mbd2_ordem:2,mbd2_anexo:'',mbd2_anexoDetalhe:'',mbd2_conteudo:'Placas.',mbd2_subTitulo:'Placas',mbd2_mb2_id:1},"
                + "{mbd2_id:2,mbd2_ordem:1,mbd2_anexo:'',mbd2_anexoDetalhe:'',mbd2_conteudo:'Marcas no pavimento.',mbd2_subTitulo:'Marcas',mbd2_mb2_id:1},"
                + "{mbd2_id:3,mbd2_ordem:1,mbd2_anexo:'',mbd2_anexoDetalhe:'',mbd2_conteudo:'Fichas.',mbd2_subTitulo:'Fichas',mbd2_mb2_id:2}]"));
        items.close();

        Mbft2TituloActivity list = launch(Mbft2TituloActivity.class);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_mbft)).getAdapter().getItemCount());
        clickListRow(list, R.id.rv_mbft, 0);
        Mbft2SubTituloActivity subtitles = follow(Mbft2SubTituloActivity.class, 5);
        assertNotNull(subtitles);
        assertTrue(visibleTexts(subtitles.findViewById(R.id.rv_mbft)).startsWith("Marcas | Placas"));
        clickListRow(subtitles, R.id.rv_mbft, 0);
        Mbft2DetalheActivity detail = follow(Mbft2DetalheActivity.class, 5);
        // The detail header upper-cases the subtitle, Marcas becoming MARCAS, and the body shows
        // that item's mbd2_conteudo.
        assertEquals("MARCAS", text(detail, R.id.lblTitulo));
        assertEquals("Marcas no pavimento.", text(detail, R.id.lblConteudo));
    }
}
