/*
 * Robolectric tests for the traffic-code reader and its glossary. openCtb logs in, marks the user
 * paid, clears pending starts and taps the hub's ctb tab. The screen tests walk from chapters to
 * sections to article text, and through the glossary search to one entry. The DAO test inserts
 * chapters and articles directly. It checks chapter order, section counts, article order inside a
 * section and across a whole chapter, and that inactive articles are left out.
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

import app.db.ArtigoDao;
import app.db.CapituloDao;
import app.model.Officer;
import app.model.Penalty;
import gf.qapmultas.materiais.ConceitoseDefinicoesDetalhe;
import gf.qapmultas.materiais.ConteitoseDefinicoesLista;
import gf.qapmultas.materiais.CtbDetalheActivity;
import gf.qapmultas.materiais.CtbListaActivity;
import gf.qapmultas.materiais.CtbSecaoActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** The traffic-code reader (hub "ctb" tab) and its glossary (annex I). */
public class CtbTest extends AppTestBase {

    /** Logs in, lets the paid user through the hub and taps the "ctb" tab. */
    static CtbListaActivity openCtb() throws Exception {
        // login returns the reached activity, cast here to the hub.
        NovoMenu hub = (NovoMenu) login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        while (nextStarted() != null) { } // the gate's dialog, opened while the user was unpaid
        click(hub, R.id.menu_ctb);
        return follow(CtbListaActivity.class, 10);
    }

    @Test
    public void chapterSectionsAndArticleText() throws Exception {
        CtbListaActivity chapters = openCtb();
        assertNotNull("the ctb tab opens the chapter list", chapters);
        RecyclerView rv = chapters.findViewById(R.id.rv_ctb);
        assertEquals("header + 2 downloaded chapters + annex I + legal references", 5, rv.getAdapter().getItemCount());
        assertTrue(visibleTexts(rv).contains("XV | Das infrações | 161 a 255"));

        // Position 0 is the header, so position 2 is the second downloaded chapter, XV.
        clickListRow(chapters, R.id.rv_ctb, 2); // chapter XV has two sections
        CtbSecaoActivity sections = follow(CtbSecaoActivity.class, 5);
        assertNotNull(sections);
        assertEquals("DAS INFRAÇÕES", ((TextView) sections.findViewById(R.id.lblTitulo)).getText().toString());
        assertEquals(2, ((RecyclerView) sections.findViewById(R.id.rv_ctb)).getAdapter().getItemCount());

        clickListRow(sections, R.id.rv_ctb, 0);
        CtbDetalheActivity article = follow(CtbDetalheActivity.class, 5);
        assertNotNull("a section opens its articles", article);
        // Each article is followed by two line breaks, the last one included.
        assertEquals("Art. 161. Constitui infração de trânsito a inobservância de qualquer preceito deste Código.\n\n"
                        + "Art. 162. Dirigir veículo sem possuir CNH.\n\n",
                ((TextView) article.findViewById(R.id.lblConteudo)).getText().toString());
    }

    @Test
    public void glossaryFromAnnexI() throws Exception {
        CtbListaActivity chapters = openCtb();
        // After the header and the two chapters, position 3 is annex I.
        clickListRow(chapters, R.id.rv_ctb, 3); // "ANEXO I - Dos Conceitos e Definições"
        ConteitoseDefinicoesLista glossary = follow(ConteitoseDefinicoesLista.class, 5);
        assertNotNull(glossary);
        RecyclerView rv = glossary.findViewById(R.id.rv_conceitos);
        assertEquals(2, rv.getAdapter().getItemCount());

        // Typing "calç" narrows the two terms to one.
        type(glossary, R.id.txtSearch, "calç");
        rv = glossary.findViewById(R.id.rv_conceitos);
        assertEquals("the search keeps the terms holding every word", 1, rv.getAdapter().getItemCount());
        clickListRow(glossary, R.id.rv_conceitos, 0);
        ConceitoseDefinicoesDetalhe entry = follow(ConceitoseDefinicoesDetalhe.class, 5);
        assertNotNull(entry);
        assertEquals("Calçada", ((TextView) entry.findViewById(R.id.lblNome)).getText().toString());
        assertEquals("ANEXO I DO CTB", ((TextView) entry.findViewById(R.id.lblFonte)).getText().toString());
        assertEquals("Parte da via reservada ao trânsito de pedestres.", ((TextView) entry.findViewById(R.id.lblDefinicao)).getText().toString());
    }

    /**
     * Builds lenient JSON with unquoted keys and single-quoted strings, which org.json's parser
     * accepts.
     */
    static String row(int id, String artigo, String conteudo, int ordem, String secao, int ctb, String ativo) {
        return "{ctd_id:" + id + ",ctd_artigo:'" + artigo + "',ctd_conteudo:'" + conteudo + "',ctd_ordem:" + ordem
                + ",ctd_secao:'" + secao + "',ctd_subTitulo:'',ctd_ctb_id:" + ctb + ",ctd_ativo:'" + ativo + "'}";
    }

    @Test
    public void articleQueriesKeepOrderAndLeaveOutInactiveRows() throws Exception {
        CapituloDao chapters = new CapituloDao(RuntimeEnvironment.getApplication());
        chapters.open();
        // Chapter 3 is inserted first, so a listing in insertion order would fail the id-order
        // check.
        chapters.insertAll(new JSONArray("[{ctb_id:3,ctb_capitulo:'III',ctb_titulo:'Revogado',ctb_artigos:'9'},"
                + "{ctb_id:1,ctb_capitulo:'I',ctb_titulo:'Um',ctb_artigos:'1'},{ctb_id:2,ctb_capitulo:'II',ctb_titulo:'Dois',ctb_artigos:'5'},"
                + "{ctb_id:4,ctb_capitulo:'IV',ctb_titulo:'Sem artigos',ctb_artigos:''}]"));
        ArtigoDao articles = new ArtigoDao(RuntimeEnvironment.getApplication());
        articles.open();
        // Chapter 1 holds articles 1 (order 2, section A), 2 (order 1, A), 3 (inactive, A) and 4
        // (order 3, B). Chapter 2 holds one article with an empty section. Chapter 3 holds only an
        // inactive article, and chapter 4 has none.
        articles.insertAll(new JSONArray("[" + row(1, "Art. 1", "um", 2, "A", 1, "S") + "," + row(2, "Art. 2", "dois", 1, "A", 1, "S") + ","
                + row(3, "Art. 3", "tres", 3, "A", 1, "N") + "," + row(4, "Art. 4", "quatro", 3, "B", 1, "S") + ","
                + row(5, "Art. 5", "cinco", 1, "", 2, "S") + "," + row(6, "Art. 9", "nove", 1, "", 3, "N") + "]"));

        List<String> listed = new ArrayList<>();
        for (Object o : chapters.listChapters()) listed.add(((Penalty) o).getDescription());
        // III is dropped because its only article is inactive, while IV is kept although it has no
        // articles at all.
        assertEquals("by id; a chapter whose every article is inactive is left out", "[I, II, IV]", listed.toString());

        // Chapter 1 has sections A and B, chapter 2 counts its empty section as one, and chapter
        // 3, with only an inactive article, has none.
        assertEquals(2, articles.countSections(1).intValue());
        assertEquals(1, articles.countSections(2).intValue());
        assertEquals(0, articles.countSections(3).intValue());
        List<Officer> sections = articles.listSectionsByChapter(1);
        assertEquals(2, sections.size());
        // The section's service-years field holds its chapter id.
        assertEquals("a section carries its chapter for the detail screen", 1, sections.get(0).getServiceYears().intValue());

        // Inside section A, order 1 ("dois") comes before order 2 ("um"), and the inactive "tres"
        // is left out.
        assertEquals("[dois, um]", contents(articles.listContentBySection(1, "A")));
        // Across chapter 1, the orders 1, 2 and 3 give "dois", "um", "quatro"; the inactive "tres"
        // is skipped.
        assertEquals("an empty section means the whole chapter", "[dois, um, quatro]", contents(articles.listContentBySection(1, "")));
        assertEquals("quatro", articles.findByArticle("4").getRank());
        assertNull("an inactive article is not found", articles.findByArticle("3"));
        chapters.close();
        articles.close();
    }

    /**
     * The rank field carries the article content, so this lists contents in query order.
     */
    static String contents(List list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) out.add(((Officer) o).getRank());
        return out.toString();
    }
}
