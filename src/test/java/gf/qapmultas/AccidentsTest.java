/*
 * Drives the road-accident material screens end to end under Robolectric and checks the
 * SinistroTransito queries directly. The first two tests empty the local tables and tap an entry.
 * They accept the update dialog it offers and poll the database until the server's rows arrive,
 * then walk the lists down to the detail screens. The third test stores a key the server does not
 * know, so the download is refused, and checks that the dialog still closes. The last test inserts
 * a hand-built JSON tree and checks the root and child queries and the two-level item list.
 * Navigation runs through the looper-driven AppTestBase helpers: login, follow, clickListRow,
 * idleUntil and sqlValue.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.SinistroDao;
import gf.qapmultas.materiais.ConceitoseDefinicoesActivity;
import gf.qapmultas.materiais.ConteitoseDefinicoesLista;
import gf.qapmultas.materiais.ConceitoseDefinicoesDetalhe;
import gf.qapmultas.materiais.SinistroActivity;
import gf.qapmultas.materiais.SinistroDetalheActivity;
import gf.qapmultas.materiais.SinistroItensActivity;
import gf.qapmultas.materiais.SinistroListaActivity;

/** Road accidents: Materials → SINISTROS → groups → items → detail (table downloaded when empty). */
public class AccidentsTest extends AppTestBase {

    @Test
    public void emptyTableIsDownloadedThenGroupItemsAndDetailsOpen() throws Exception {
        // openMaterialTile logs a new account in, marks it paid and taps the SINISTROS tile; null
        // means no such activity started within 10 seconds.
        SinistroActivity start = openMaterialTile("SINISTROS", SinistroActivity.class);
        assertNotNull(start);
        SinistroDao dao = new SinistroDao(start);
        // An empty table is the precondition for the update offer below; with rows present the
        // same tap opens the list instead.
        dao.open(); dao.deleteAll(); dao.close();

        click(start, R.id.txtSinistro);
        // The 300 ms idle lets the dialog be posted on the main looper before it is fetched as the
        // latest dialog.
        idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Para utilizar esta função, prossiga com a atualização. Gostaria de atualizar agora?",
                ((TextView) offer.findViewById(R.id.txtTeste)).getText().toString());
        // Accepting starts the download; the condition waits up to 30 s both for the five server
        // rows and for the latest dialog to stop showing.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the table is downloaded", idleUntil(() -> "5".equals(sqlValue("SELECT count(*) FROM SinistroTransito"))
                && !ShadowDialog.getLatestDialog().isShowing(), 30));

        // With the table filled, this second tap on the same entry leads to the group list rather
        // than the dialog.
        click(start, R.id.txtSinistro);
        SinistroListaActivity groups = follow(SinistroListaActivity.class, 10);
        assertNotNull(groups);
        // Of the five downloaded rows, only one is listed here as a group.
        assertEquals(1, ((RecyclerView) groups.findViewById(R.id.rv_acidente)).getAdapter().getItemCount());
        clickListRow(groups, R.id.rv_acidente, 0);
        SinistroItensActivity items = follow(SinistroItensActivity.class, 10);
        assertNotNull(items);
        // The item screen is titled with the tapped group's name.
        assertEquals("Atendimento", ((TextView) items.findViewById(R.id.lblTitulo)).getText().toString());
        // Four items are listed under the group; positions 2 and 1 below lead to two different
        // detail screens.
        assertEquals(4, ((RecyclerView) items.findViewById(R.id.rv_acidente)).getAdapter().getItemCount());

        clickListRow(items, R.id.rv_acidente, 2); // "Sinistros" opens its own text by id
        SinistroDetalheActivity detail = follow(SinistroDetalheActivity.class, 10);
        assertNotNull(detail);
        // The detail's title comes out in capitals, and its content is the row's own text.
        assertEquals("SINISTROS", ((TextView) detail.findViewById(R.id.lblTitulo)).getText().toString());
        assertEquals("Sinistro de trânsito é todo evento que resulte em dano ao veículo ou às pessoas.",
                ((TextView) detail.findViewById(R.id.lblConteudo)).getText().toString());

        // The item screen is still alive after the detail was started, so its list can be tapped
        // again without going back.
        clickListRow(items, R.id.rv_acidente, 1); // any other title goes to the concepts detail
        ConceitoseDefinicoesDetalhe concept = follow(ConceitoseDefinicoesDetalhe.class, 10);
        assertNotNull(concept);
        // visibleTexts gathers every non-empty visible TextView under the window, so the checks
        // only need substrings: the title, the text and the cited standard.
        String shown = visibleTexts(concept.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sinalizar o local") && shown.contains("Sinalize o local para evitar novos sinistros.")
                && shown.contains("NBR 10697/2020 (ABNT)"));
    }

    @Test
    public void conceptsEntryDownloadsItsThreeTablesThenListsTheConcepts() throws Exception {
        // This test does not use openMaterialTile, so no paid plan is set; the screen is launched
        // directly below.
        assertNotNull(login(newAccount(), "senha123", gf.qapmultas.novoLayout.NovoMenu.class));
        while (nextStarted() != null) { } // nothing starts this screen: it is reached by its intent
        ConceitoseDefinicoesActivity start = launch(ConceitoseDefinicoesActivity.class);
        // The concepts entry needs all three tables, as the wait below shows, so each one is
        // emptied to force the offer.
        for (app.db.BaseDao dao : new app.db.BaseDao[]{new SinistroDao(start), new AnnexDao(start), new AnnexBDao(start)}) {
            dao.open(); dao.deleteAll(); dao.close();
        }
        click(start, R.id.txtConceitos);
        idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // This wording differs from the one the accidents entry shows.
        assertEquals("Notamos que esta funcionalidade está desatualizada. Gostaria de atualizar agora?",
                ((TextView) offer.findViewById(R.id.txtTeste)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds only once all three tables have their rows (5, 2 and 2) and the
        // dialog is gone.
        assertTrue("the three tables are downloaded", idleUntil(() -> "5".equals(sqlValue("SELECT count(*) FROM SinistroTransito"))
                && "2".equals(sqlValue("SELECT count(*) FROM AnexoA")) && "2".equals(sqlValue("SELECT count(*) FROM AnexoB"))
                && !ShadowDialog.getLatestDialog().isShowing(), 30));

        click(start, R.id.txtConceitos);
        ConteitoseDefinicoesLista list = follow(ConteitoseDefinicoesLista.class, 10);
        assertNotNull(list);
        RecyclerView rv = list.findViewById(R.id.rv_conceitos);
        // A tall 1080x5000 layout gives the list room to bind every row, so visibleTexts sees them
        // all.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        String shown = visibleTexts(rv);
        // Six rows are listed; "Acostamento" and "Socorrer as vítimas" appear, while "Acione o
        // resgate." and "Como atender" do not.
        assertEquals("the CTB glossary and the accident rows below a group", 6, rv.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Acostamento") && shown.contains("Socorrer as vítimas") && !shown.contains("Acione o resgate.") && !shown.contains("Como atender"));
    }

    @Test
    public void aRefusedConceptsDownloadReleasesTheScreen() throws Exception {
        assertNotNull(login(newAccount(), "senha123", gf.qapmultas.novoLayout.NovoMenu.class));
        while (nextStarted() != null) { }
        ConceitoseDefinicoesActivity start = launch(ConceitoseDefinicoesActivity.class);
        for (app.db.BaseDao dao : new app.db.BaseDao[]{new SinistroDao(start), new AnnexDao(start), new AnnexBDao(start)}) {
            dao.open(); dao.deleteAll(); dao.close();
        }
        // revokeKey writes an unknown key into the stored user and clears the cached session, so
        // the next request carries that key.
        revokeKey();
        click(start, R.id.txtConceitos);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test passes only if the dialog stops showing within 30 s; no rows are expected.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30));
    }

    @Test
    public void treeQueriesAndTwoLevelItemListInAccentAwareOrder() throws Exception {
        // Only the DAO is used here, on the application context, with no screen launched.
        SinistroDao dao = new SinistroDao(RuntimeEnvironment.getApplication());
        dao.open();
        // The rows are: 1 with an empty parent; 2, 3 and inactive 5 under 1; 4 under 2; 6 under 4;
        // and inactive 7 under 0.
        dao.insertRows(new JSONArray("[" + row(1, "\"\"", "Guia", 1) + "," + row(2, "1", "Fato", 1) + ","
                + row(3, "1", "Escola", 1) + "," + row(4, "2", "Época", 1) + "," + row(5, "1", "Antigo", 0) + ","
                + row(6, "4", "Neto do neto", 1) + "," + row(7, "0", "Outro guia", 0) + "]"));
        // Row 7 also has parent 0 but is inactive, so row 1 is the only root counted.
        assertEquals("an empty parent is a root; inactive rows are left out", 1, dao.getRootActive().size());
        // Rows 2 and 3 are counted; row 5 shares the parent but is inactive.
        assertEquals(2, dao.getChildrenActive(1).size());
        // getById still returns a row for inactive id 5, but its title is null.
        assertNull(dao.getById(5).getTitle());
        dao.close();

        // The extras "id" and "menu" give the group as 1, titled "Guia".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SinistroItensActivity.class).putExtra("id", 1).putExtra("menu", "Guia");
        SinistroItensActivity items = launch(SinistroItensActivity.class, open);
        RecyclerView rv = items.findViewById(R.id.rv_acidente);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // Rows 3 and 2 are children and row 4 a grandchild; row 6, one level deeper, and inactive
        // row 5 are absent. Each text ends with the separator visibleTexts appends.
        assertEquals("children and grandchildren, no deeper", "Escola | Época | Fato | ", visibleTexts(rv));
    }

    /**
     * Builds one JSON row with the sin_ fields and splices parent in unquoted, so callers pass a
     * bare number or "\"\"" for an empty string. For example, row(2, "1", "Fato", 1) gives
     * {"sin_id":2,"sin_parent_id":1,"sin_titulo":"Fato","sin_conteudo":"texto 2","sin_ativo":1}.
     */
    private static String row(int id, String parent, String title, int ativo) {
        return "{\"sin_id\":" + id + ",\"sin_parent_id\":" + parent + ",\"sin_titulo\":\"" + title
                + "\",\"sin_conteudo\":\"texto " + id + "\",\"sin_ativo\":" + ativo + "}";
    }
}
