/*
 * Covers the CTV and RBUT agreement screens under Materials and the detail DAOs behind them. The
 * first test walks tile, chapter list, section list and text, and expects a section's articles
 * joined by blank lines. The second inserts hand-written JSON into the chapter and detail tables.
 * It then checks ordering, the dropping of inactive rows and the section count. The DAOs return
 * generic model objects (Agent, Vehicle), so the reads cast and use those objects' getters to get
 * at the detail fields.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.db.CtvDetalheDao;
import app.db.RbutDetalheDao;
import app.model.Agent;
import app.model.Vehicle;
import gf.qapmultas.materiais.AcordosActivity;
import gf.qapmultas.materiais.CtvDetalheActivity;
import gf.qapmultas.materiais.CtvListaActivity;
import gf.qapmultas.materiais.CtvSecaoActivity;
import gf.qapmultas.materiais.RbutDetalheActivity;
import gf.qapmultas.materiais.RbutListaActivity;
import gf.qapmultas.materiais.RbutSecaoActivity;

/** The international agreements (Materials → ACORDOS): CTV and RBUT. */
public class AgreementsTest extends AppTestBase {

    /**
     * Text of the lblConteudo view on a detail screen.
     */
    static String content(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.lblConteudo)).getText().toString();
    }

    /** Adapter position of the laid-out row showing the text. */
    static int rowWith(RecyclerView rv, String text) {
        // Only laid-out children are searched, so the row must already be bound. The position is
        // taken from the child, not from the loop index, because the first child need not be
        // position 0.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (visibleTexts(rv.getChildAt(i)).contains(text)) return rv.getChildAdapterPosition(rv.getChildAt(i));
        // The failure message lists everything visible, to show what the list held instead.
        throw new AssertionError(text + " not listed in " + visibleTexts(rv));
    }

    @Test
    public void ctvAndRbutChapterSectionText() throws Exception {
        // openMaterialTile returns null when the tile did not start AcordosActivity within 10
        // seconds.
        AcordosActivity agreements = openMaterialTile("ACORDOS", AcordosActivity.class);
        assertNotNull("the ACORDOS tile opens the agreements", agreements);

        click(agreements, R.id.txtCtv);
        CtvListaActivity ctv = follow(CtvListaActivity.class, 5);
        // Two chapters are listed; row 1, chapter II, has two sections, so a section list opens
        // rather than the text.
        assertEquals(2, ((RecyclerView) ctv.findViewById(R.id.rv_ctv)).getAdapter().getItemCount());
        clickListRow(ctv, R.id.rv_ctv, 1); // chapter II: two sections
        CtvSecaoActivity ctvSections = follow(CtvSecaoActivity.class, 5);
        assertNotNull(ctvSections);
        // The section list is titled with the chapter's title.
        assertEquals("REGRAS DE CIRCULAÇÃO", ((TextView) ctvSections.findViewById(R.id.lblTitulo)).getText().toString());
        clickListRow(ctvSections, R.id.rv_ctv, 0);
        CtvDetalheActivity ctvText = follow(CtvDetalheActivity.class, 5);
        // The text joins the section's articles, each followed by two newlines, including the
        // last.
        assertEquals("Artigo 5. Todo veículo em movimento deve ter um condutor.\n\nArtigo 6. Os condutores devem manter a direita da via.\n\n",
                content(ctvText));

        // The agreements screen is still alive, so the RBUT path starts from it after the CTV
        // detail.
        click(agreements, R.id.txtRbut);
        RbutListaActivity rbut = follow(RbutListaActivity.class, 5);
        clickListRow(rbut, R.id.rv_rbut, 1);
        RbutSecaoActivity rbutSections = follow(RbutSecaoActivity.class, 5);
        assertNotNull(rbutSections);
        // The row is found by its text rather than a fixed position.
        clickListRow(rbutSections, R.id.rv_rbut, rowWith(rbutSections.findViewById(R.id.rv_rbut), "Documentos"));
        RbutDetalheActivity rbutText = follow(RbutDetalheActivity.class, 5);
        assertEquals("Artigo 4. O veículo circula com o documento de registro de origem.\n\n"
                + "Artigo 5. O condutor porta o documento de habilitação do seu país.\n\n", content(rbutText));
    }

    @Test
    public void sectionQueriesKeepOrderAndLeaveOutInactiveRows() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        CtvDetalheDao ctv = new CtvDetalheDao(ctx);
        ctv.open();
        app.db.CtvDao chapters = new app.db.CtvDao(ctx);
        chapters.open();
        // org.json accepts the unquoted keys and single-quoted strings used here; this chapter
        // gives the detail rows' agreement id 1 a parent row.
        chapters.insertAll(new JSONArray("[{ctv_id:1,ctv_capitulo:'I',ctv_titulo:'T',ctv_artigos:'1'}]"));
        // S1 holds orders 2 and 1 active plus an inactive order 0. S2 has one active row, and S3
        // only an inactive one.
        ctv.insertAll(new JSONArray("[{ctvd_id:1,ctdv_conteudo:'b',ctdv_ordem:2,ctdv_secao:'S1',ctdv_subTitulo:'',ctdv_ctv_id:1,ctdv_ativo:'S'},"
                + "{ctvd_id:2,ctdv_conteudo:'a',ctdv_ordem:1,ctdv_secao:'S1',ctdv_subTitulo:'',ctdv_ctv_id:1,ctdv_ativo:'S'},"
                + "{ctvd_id:3,ctdv_conteudo:'x',ctdv_ordem:0,ctdv_secao:'S1',ctdv_subTitulo:'',ctdv_ctv_id:1,ctdv_ativo:'N'},"
                + "{ctvd_id:4,ctdv_conteudo:'c',ctdv_ordem:1,ctdv_secao:'S2',ctdv_subTitulo:'',ctdv_ctv_id:1,ctdv_ativo:'S'},"
                + "{ctvd_id:5,ctdv_conteudo:'z',ctdv_ordem:1,ctdv_secao:'S3',ctdv_subTitulo:'',ctdv_ctv_id:1,ctdv_ativo:'N'}]"));
        List<String> texts = new ArrayList<>();
        // Each Agent's name carries a row's content; inactive "x" is dropped and the rest come out
        // by ctdv_ordem, so "a" comes before "b".
        for (Object o : ctv.getContents(1, "S1")) texts.add(((Agent) o).getName());
        assertEquals("[a, b]", texts.toString());
        // S1 and S2 are counted; S3, whose only row is inactive, is not.
        assertEquals("a section of inactive rows only is not counted", 2, ctv.countSections(1).intValue());
        List<Agent> sections = ctv.getSections(1);
        assertEquals(2, sections.size());
        // The Agent's age field carries the agreement id of the section.
        assertEquals("each section carries its agreement id", 1, sections.get(0).getAge().intValue());
        ctv.close();

        RbutDetalheDao rbut = new RbutDetalheDao(ctx);
        rbut.open();
        app.db.RbutDao rbutChapters = new app.db.RbutDao(ctx);
        rbutChapters.open();
        rbutChapters.insertAll(new JSONArray("[{rbu_id:7,rbu_capitulo:'I',rbu_titulo:'T',rbu_artigos:'1'}]"));
        // Every RBUT row has an empty section; orders 2 and 1 are active and order 3 is inactive.
        rbut.insertAll(new JSONArray("[{rbud_id:1,rbud_conteudo:'b',rbud_ordem:2,rbud_secao:'',rbud_subTitulo:'',rbud_rbu_id:7,rbud_ativo:'S'},"
                + "{rbud_id:2,rbud_conteudo:'a',rbud_ordem:1,rbud_secao:'',rbud_subTitulo:'',rbud_rbu_id:7,rbud_ativo:'S'},"
                + "{rbud_id:3,rbud_conteudo:'x',rbud_ordem:3,rbud_secao:'',rbud_subTitulo:'',rbud_rbu_id:7,rbud_ativo:'N'}]"));
        texts.clear();
        // Here Vehicle.getBrand carries the content and getYear the agreement id.
        for (Object o : rbut.getContents(7, "")) texts.add(((Vehicle) o).getBrand());
        assertEquals("[a, b]", texts.toString());
        // All rows sharing the empty section count as a single section.
        assertEquals("one section: the list opens the text directly", 1, rbut.countSections(7).intValue());
        assertEquals(7, ((Vehicle) rbut.getSections(7).get(0)).getYear().intValue());
        // An agreement id with no rows gives zero sections, not null.
        assertEquals(0, rbut.countSections(8).intValue());
        rbut.close();
    }
}
