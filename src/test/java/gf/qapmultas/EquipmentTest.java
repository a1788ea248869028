/*
 * Tests the equipment screens of annexes A and B. When AnexoA and AnexoB are empty, tapping the
 * equipment entry offers a download; depending on the key, the download either fills both tables
 * or shows the server's refusal as a toast and closes its dialog. The second test then opens the
 * merged list, searches it, and opens a detail screen, checking its history row, its example
 * dialog and the new-folder dialog reached from its folder button. The last test calls AnnexDao
 * directly on rows built by row(), covering the active filter, name order and replacement by id.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.model.FormA;
import gf.qapmultas.materiais.EquipamentoActivity;
import gf.qapmultas.materiais.EquipamentoDetalheActivity;
import gf.qapmultas.materiais.EquipamentoListaActivity;

/** Mandatory equipment (annexes A and B): Materials → EQUIPAMENTOS → list → detail. */
public class EquipmentTest extends AppTestBase {

    @Test
    public void aRefusedDownloadShowsTheServersMessageAndReleasesTheScreen() throws Exception {
        EquipamentoActivity start = openMaterialTile("EQUIPAMENTOS", EquipamentoActivity.class);
        AnnexDao a = new AnnexDao(start);
        // Both annexes are emptied so that the entry tap offers the download instead of opening
        // the list.
        a.open(); a.deleteAll(); a.close();
        AnnexBDao b = new AnnexBDao(start);
        b.open(); b.deleteAll(); b.close();
        // With the key revoked the download is refused, and the test expects the server's session
        // message as a toast.
        revokeKey();
        click(start, R.id.txtEquipamento);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog, shown after confirming, must close within the wait so that the screen
        // is usable again.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30));
        assertEquals("Sessão expirada. Entre novamente. !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAnnexesAreDownloadedThenSearchOpensDetailThatGoesIntoANewFolder() throws Exception {
        EquipamentoActivity start = openMaterialTile("EQUIPAMENTOS", EquipamentoActivity.class);
        assertNotNull(start);
        AnnexDao a = new AnnexDao(start);
        a.open(); a.deleteAll(); a.close();
        AnnexBDao b = new AnnexBDao(start);
        b.open(); b.deleteAll(); b.close();

        click(start, R.id.txtEquipamento);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notamos que esta funcionalidade está desatualizada. Gostaria de atualizar agora?",
                ((TextView) offer.findViewById(R.id.txtTeste)).getText().toString());
        // The offer is only a dialog; no screen has been started yet.
        assertNull(nextStarted());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until each annex holds the 2 rows served for it and the latest dialog has closed,
        // which marks the download as finished.
        assertTrue("both annexes are downloaded", idleUntil(() ->
                "2".equals(sqlValue("SELECT count(*) FROM AnexoA")) && "2".equals(sqlValue("SELECT count(*) FROM AnexoB"))
                        && !ShadowDialog.getLatestDialog().isShowing(), 30));

        // With both annexes filled, the same tap now opens the list instead of the offer.
        click(start, R.id.txtEquipamento);
        EquipamentoListaActivity list = follow(EquipamentoListaActivity.class, 10);
        assertNotNull(list);
        // The 4 rows are the 2 from AnexoA plus the 2 from AnexoB, shown in one list.
        assertEquals("annex A and B merged", 4, ((RecyclerView) list.findViewById(R.id.rv_equipamentos)).getAdapter().getItemCount());
        type(list, R.id.txtSearch, "incendio EXTINTOR");
        // Only one row contains both words of "incendio EXTINTOR"; "cinto xyz" matches nothing
        // because no row contains xyz, while "cinto seg" matches the seat-belt row.
        assertEquals("every term, in any case and without accents", 1, ((RecyclerView) list.findViewById(R.id.rv_equipamentos)).getAdapter().getItemCount());
        type(list, R.id.txtSearch, "cinto xyz");
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_equipamentos)).getAdapter().getItemCount());
        // An empty result makes the imgOps view visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgOps).getVisibility());
        type(list, R.id.txtSearch, "cinto seg");
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rv_equipamentos)).getAdapter().getItemCount());
        clickListRow(list, R.id.rv_equipamentos, 0);

        EquipamentoDetalheActivity detail = follow(EquipamentoDetalheActivity.class, 10);
        assertNotNull(detail);
        assertEquals("Cinto de segurança", ((TextView) detail.findViewById(R.id.lblEquipamento)).getText().toString());
        assertEquals("Obrigatório", ((TextView) detail.findViewById(R.id.lblVeiculos)).getText().toString());
        assertTrue(visibleTexts(detail.findViewById(R.id.layoutInfracoes)).contains("Enq. 518-5"));
        assertTrue(visibleTexts(detail.findViewById(R.id.layoutDocumentos)).contains("Resolução 432"));
        // Opening the detail records one history row of type equipamento_a for id 1, so the seat
        // belt comes from annex A with id 1.
        assertEquals("1", sqlValue("SELECT count(*) FROM Historico WHERE his_tipo = 'equipamento_a' AND his_tipo_id = 1"));

        click(detail, R.id.cvExemplos); // opens the examples section
        // imgGrid2 opens the example dialog, which must show the item's name and a loaded image.
        click(detail, R.id.imgGrid2);
        idle(300);
        Dialog example = ShadowDialog.getLatestDialog();
        assertEquals("Cinto de segurança", ((TextView) example.findViewById(R.id.textExemplo)).getText().toString());
        assertNotNull("the example's image", ((android.widget.ImageView) example.findViewById(R.id.imgExemplo)).getDrawable());
        example.dismiss();

        click(detail, R.id.fav);
        idle(300);
        // imgNovo in the folder picker opens the new-folder dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgNovo).performClick();
        idle(300);
        AlertDialog newFolder = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = newFolder.findViewById(R.id.item_text);
        newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name keeps the dialog open and sets an error on the field instead of creating a
        // folder.
        assertEquals("Digite um nome para a pasta", String.valueOf(name.getError()));
        assertTrue(newFolder.isShowing());
        name.setText("Fiscalização");
        newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(newFolder.isShowing());
        // The new folder holds exactly one item, equipamento_a with id 1, which links the detail
        // screen to that folder; the folder name is passed as a bound query argument.
        assertEquals("1", sqlValue("SELECT count(*) FROM FavoritoPastaItem i JOIN FavoritoPasta p ON p.fpa_id = i.fpi_fpa_id"
                + " WHERE p.fpa_nome = ? AND i.fpi_tipo = 'equipamento_a' AND i.fpi_tipo_id = 1", "Fiscalização"));
    }

    @Test
    public void annexQueriesKeepActiveRowsInNameOrderAndReplaceById() throws Exception {
        AnnexDao dao = new AnnexDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Three rows are inserted, one of them inactive: Antena, with aneA_ativo 0.
        dao.insertRows(new JSONArray("["
                + row(3, "Triângulo", 1) + "," + row(1, "Buzina", 1) + "," + row(2, "Antena", 0) + "]"));
        // Inserting id 1 again replaces Buzina with Airbag instead of adding a row, so findActive
        // returns only Airbag and Triângulo, in name order.
        dao.insertRows(new JSONArray("[" + row(1, "Airbag", 1) + "]"));
        java.util.List<FormA> active = dao.findActive();
        assertEquals(2, active.size());
        assertEquals("Airbag", active.get(0).getName());
        assertEquals("Triângulo", active.get(1).getName());
        // findById still finds a row that findActive leaves out as inactive.
        assertEquals("Antena", dao.findById(2).getName());
        // An unknown id returns an object whose name is null, not a null result.
        assertNull(dao.findById(9).getName());
        dao.close();
    }

    private static String row(int id, String name, int ativo) {
        // Builds one AnexoA JSON object with every aneA_ field; only the id, the name and the
        // ativo flag vary, and the other text fields are empty strings. The name is inserted
        // without escaping, so it must not contain a double quote.
        return "{\"aneA_id\":" + id + ",\"aneA_equipamento\":\"" + name + "\",\"aneA_obrigatoriedade\":\"\",\"aneA_norma\":\"\","
                + "\"aneA_observacoes\":\"\",\"aneA_tags\":\"\",\"aneA_status\":\"\",\"aneA_docRelacionados\":\"\","
                + "\"aneA_infracoes\":\"\",\"aneA_ativo\":" + ativo + "}";
    }
}
