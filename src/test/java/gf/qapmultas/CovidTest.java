/*
 * Robolectric tests for the COVID deadlines feature. The first test empties PrazosCovid, so
 * tapping the deadlines link offers an update. Accepting it downloads two rows, and a second tap
 * opens CovidPrazosActivity, where picking a state fills its cards. The second test inserts rows
 * directly and opens the screen with an "enq" extra. It checks that the state's topics are
 * narrowed to that infraction and ordered, and that the infractions card is hidden. pickState
 * drives the state picker through real row views, and row builds one JSON record.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.PrazoCovidDao;
import gf.qapmultas.funcoes.CovidActivity;
import gf.qapmultas.funcoes.CovidPrazosActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** COVID deadlines per state: CovidActivity (reached by its intent) → CovidPrazosActivity → state picker. */
public class CovidTest extends AppTestBase {

    @Test
    public void emptyDeadlinesAreDownloadedThenAStateShowsItsRulesTopicsAndInfractions() throws Exception {
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        while (nextStarted() != null) { } // nothing starts this screen: it is reached by its intent
        CovidActivity start = launch(CovidActivity.class);
        PrazoCovidDao dao = new PrazoCovidDao(start);
        // With no rows stored, the tap must offer the download instead of opening the list.
        dao.open(); dao.deleteAll(); dao.close();

        click(start, R.id.txtPrazos);
        idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Para utilizar esta função, prossiga com a atualização. Gostaria de atualizar agora?",
                ((TextView) offer.findViewById(R.id.txtTeste)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits (limit 30) until both rows are stored and the progress dialog has closed.
        assertTrue("the deadlines are downloaded", idleUntil(() -> "2".equals(sqlValue("SELECT count(*) FROM PrazosCovid"))
                && !ShadowDialog.getLatestDialog().isShowing(), 30));

        click(start, R.id.txtPrazos);
        CovidPrazosActivity deadlines = follow(CovidPrazosActivity.class, 10);
        assertNotNull(deadlines);
        pickState(deadlines, "São Paulo");
        assertEquals("São Paulo", text(deadlines, R.id.lblEstadoCard));
        assertEquals("Não autuar no período.", text(deadlines, R.id.txtInfoAgente));
        assertEquals("Prazos suspensos", text(deadlines, R.id.txtNovasRegras));
        String topics = visibleTexts(deadlines.findViewById(R.id.layoutNovasRegras));
        // Each topic's title and content are followed by " | ".
        assertEquals("Licenciamento | Licenciamento prorrogado. | ", topics);
        assertTrue(visibleTexts(deadlines.findViewById(R.id.layoutInfracoes)).contains("Enq. 518-5"));
        assertEquals(View.VISIBLE, deadlines.findViewById(R.id.cvInfracoes).getVisibility());
    }

    @Test
    public void oneInfractionLimitsTheTopicsOfTheStateRowInOrder() throws Exception {
        PrazoCovidDao dao = new PrazoCovidDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Row 10 is the RJ state row, with an empty-string parent; rows 11 to 14 are its children.
        // The parent is passed as raw JSON, so "\"\"" gives an empty string and "10" a number.
        dao.insertRows(new JSONArray("[" + row(10, "\"\"", "RJ", "", 1, "Regras RJ", "") + ","
                + row(11, "10", "", "745-5", 1, "Segundo", "2") + "," + row(12, "10", "", "518-5,745-5", 1, "Primeiro", "1") + ","
                + row(13, "10", "", "501-0", 1, "Outro", "0") + "," + row(14, "10", "", "745-5", 0, "Inativo", "0") + "]"));
        // Four of the five rows are active; row 14 has pra_ativo 0.
        assertEquals(4, dao.listActive().size());
        dao.close();

        // With enq 745-5, child 12 (order 1) and child 11 (order 2) match. Child 13 lists only
        // 501-0, and child 14 is inactive, so the result is "Primeiro" then "Segundo".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CovidPrazosActivity.class).putExtra("enq", "745-5");
        CovidPrazosActivity deadlines = launch(CovidPrazosActivity.class, open);
        pickState(deadlines, "Rio de Janeiro");
        assertEquals("Regras RJ", text(deadlines, R.id.txtNovasRegras));
        assertEquals("Primeiro | texto 12 | Segundo | texto 11 | ", visibleTexts(deadlines.findViewById(R.id.layoutNovasRegras)));
        // Opened for one infraction, the screen hides the infractions card.
        assertEquals(View.GONE, deadlines.findViewById(R.id.cvInfracoes).getVisibility());
    }

    /** Opens the state card's picker and taps the state, as a user would; the screen answers 600 ms later. */
    private static void pickState(CovidPrazosActivity screen, String state) {
        click(screen, R.id.cvEstado);
        idle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView states = picker.findViewById(R.id.listlightbox);
        // A ListView builds child views only after measure and layout; the tall height makes every
        // state row exist, since otherwise getChildCount would be 0.
        states.measure(0, 0);
        states.layout(0, 0, 1080, 10000);
        for (int i = 0; i < states.getChildCount(); i++) {
            if (state.contentEquals(((TextView) states.getChildAt(i).findViewById(R.id.lblListItem)).getText())) {
                // Taps the row's itemSobre view, as a user would, rather than calling
                // performItemClick.
                states.getChildAt(i).findViewById(R.id.itemSobre).performClick();
            }
        }
        // The 1000 ms idle covers the screen's 600 ms delay before it answers.
        idle(1000);
        assertFalse(picker.isShowing());
    }

    private static String text(CovidPrazosActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String row(int id, String parent, String uf, String infractions, int active, String topic, String order) {
        // A state row (non-empty uf) uses the topic as its content, and a child gets "texto " plus
        // its id; for example, row 12 gives "texto 12".
        return "{\"pra_id\":" + id + ",\"pra_parent_id\":" + parent + ",\"pra_estado\":\"" + uf + "\",\"pra_normas\":\"\","
                + "\"pra_conteudo\":\"" + (uf.isEmpty() ? "texto " + id : topic) + "\",\"pra_ordem\":\"" + order + "\","
                + "\"pra_infracoes\":\"" + infractions + "\",\"pra_ativo\":" + active + ",\"pra_acao\":\"\","
                + "\"pra_infoAgente\":\"\",\"pra_topico\":\"" + topic + "\"}";
    }
}
