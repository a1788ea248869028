/*
 * Follows an infraction from the search screens into EnquadramentoDetalheActivity. It checks what
 * the detail shows and records, how it files the infraction into favourite folders, and how an
 * article with several infractions lists them. Search helpers come from SearchTest by static
 * import, and assertions read the database directly through column. The static helpers here open
 * the detail from the recent list and reach its folder dialogs. Those dialogs stack:
 * newFolderDialog opens the folders dialog first, then the new-folder dialog above it.
 */
package gf.qapmultas;

import static gf.qapmultas.SearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.QapMultasDbHelper;
import gf.qapmultas.funcoes.EnquadramentoActivity;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.AnotacaoActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.novoLayout.favorito.FavoritoPastaActivity;
import gf.qapmultas.novoLayout.welvinia.ArtigoActivity;

public class InfractionDetailTest extends AppTestBase {

    @Test
    public void detailShowsTheInfractionWithItsStateRulesAndRecordsTheVisit() throws Exception {
        NovoMenu hub = openHub();
        EnquadramentoDetalheActivity detail = openDetail(current(hub).getView(), "Enq. 516-9");
        List<String> shown = texts(detail.findViewById(R.id.layoutEnquadramento));
        assertTrue(shown.containsAll(Arrays.asList("Enq. 516-9", "Dirigir sob a influência de álcool",
                "Multa (10x) e suspensão", "7", "R$ 2.934,70", "Gravíssima")));
        // The user is from SP: the state's row replaces the observations.
        assertTrue(shown.contains("Em SP, usar o formulário estadual."));
        // Measures named in enq_medidaAdministrativaDetalhe ("1,2").
        assertTrue(shown.containsAll(Arrays.asList("Retenção do veículo", "Recolhimento do documento de habilitação")));

        // Opening the detail writes one Historico row of type enquadramento that points at this
        // infraction's id, 2.
        String user = column("select usr_id from Usuario").get(0);
        assertEquals(Collections.singletonList("2"),
                column("select his_tipo_id from Historico where his_tipo = 'enquadramento' and his_usr_id = ?", user));

        // Tapping the line with the video's title starts VideoActivity with that video's id.
        textView(detail.findViewById(R.id.layoutEnquadramento), "Abordagem de condutor alcoolizado").performClick();
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("aBcD3fGh1jK", video.getStringExtra("videoId"));

        // The plus icon inside the notes section opens a new note tied to type enquadramento and
        // id 2.
        detail.findViewById(R.id.layoutAnotacoes).findViewById(R.id.imgNovo).performClick();
        Intent note = nextStarted();
        assertEquals(AnotacaoActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("enquadramento", note.getStringExtra("tipo"));
        assertEquals(2, note.getIntExtra("id_tipo", 0));
    }

    @Test
    public void addToFolderChecksTheNameCreatesTheFolderAndUnmarkingRemovesTheItem() throws Exception {
        NovoMenu hub = openHub();
        EnquadramentoDetalheActivity detail = openDetail(current(hub).getView(), "Enq. 516-9");

        // The folders dialog stays open underneath the new-folder dialog.
        AlertDialog nova = newFolderDialog(detail);
        EditText name = nova.findViewById(R.id.item_text);
        // With an empty name, OK sets an error on the field and keeps the dialog open.
        nova.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Digite um nome para a pasta", String.valueOf(name.getError()));
        assertTrue(nova.isShowing());
        name.setText("Blitz");
        // A valid name closes the dialog, creates the folder and files the current infraction in
        // it.
        nova.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(nova.isShowing());
        String folder = column("select fpa_id from FavoritoPasta where fpa_nome = 'Blitz'").get(0);
        assertEquals(Collections.singletonList("2"),
                column("select fpi_tipo_id from FavoritoPastaItem where fpi_tipo = 'enquadramento' and fpi_fpa_id = ?", folder));

        AlertDialog again = newFolderDialog(detail);
        EditText name2 = again.findViewById(R.id.item_text);
        name2.setText("Blitz");
        // A name already in use is refused with an error, and Cancel then closes the dialog.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Nome já utilizado, tente um diferente", String.valueOf(name2.getError()));
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(again.isShowing());

        AlertDialog folders = foldersDialog(detail);
        // Row 0 is the new folder, ticked because it holds this infraction.
        View first = folderRow(folders, 0);
        assertTrue(texts(first).contains("Blitz"));
        assertTrue(((android.widget.CheckBox) first.findViewById(R.id.check)).isChecked());
        // Unticking all and confirming deletes the infraction's folder item. idle(200) lets the
        // write finish.
        folders.findViewById(R.id.desmarcarTodos).performClick();
        folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertTrue(column("select fpi_id from FavoritoPastaItem where fpi_tipo = 'enquadramento' and fpi_tipo_id = 2").isEmpty());
    }

    @Test
    public void aFolderOpensTheSearchAndTheDetailPinsThatFolder() throws Exception {
        openHub();
        String user = column("select usr_id from Usuario").get(0);
        QapMultasDbHelper db = new QapMultasDbHelper(RuntimeEnvironment.getApplication());
        // Two folders are created with orders 1 and 2, so Operação comes last by order.
        for (String[] f : new String[][]{{"Abordagens", "1"}, {"Operação", "2"}}) {
            db.getWritableDatabase().execSQL("insert into FavoritoPasta (fpa_usr_id, fpa_nome, fpa_icone, fpa_ordem, fpa_excluido, fpa_sincronizado) values (?, ?, 'padrao', ?, 0, 0)",
                    new Object[]{user, f[0], f[1]});
        }
        int folder = Integer.parseInt(column("select fpa_id from FavoritoPasta where fpa_nome = 'Operação'").get(0));

        // Opening Operação and adding an infraction from it carries its fpa_id through the article
        // search into the detail.
        FavoritoPastaActivity pasta = launch(FavoritoPastaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritoPastaActivity.class).putExtra("fpa_id", folder));
        pasta.findViewById(R.id.imgAdicionar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.relEnquadramento).performClick();
        ArtigoActivity artigo = follow(ArtigoActivity.class, 5);
        assertNotNull(artigo);

        EnquadramentoDetalheActivity detail = openDetail(current(artigo).getView(), "Enq. 516-9");
        assertEquals(folder, detail.getIntent().getIntExtra("fpa_id", 0));
        AlertDialog folders = foldersDialog(detail);
        // Row 0 is Operação even though its order is 2: the folder the user came from is listed
        // first.
        View pinned = folderRow(folders, 0);
        assertTrue(texts(pinned).contains("Operação"));
        // Tapping the row ticks it, and OK files the infraction in that folder only.
        pinned.performClick();
        folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals(Collections.singletonList(String.valueOf(folder)),
                column("select fpi_fpa_id from FavoritoPastaItem where fpi_tipo = 'enquadramento' and fpi_tipo_id = 2"));
    }

    @Test
    public void anArticleWithSeveralInfractionsListsThemAndARankedOneOpensItsDetail() throws Exception {
        NovoMenu hub = openHub();
        search(hub, "cinto");
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_artigo);
        // Row 1 of the cinto results is an article with several infractions. Opening it leads to
        // EnquadramentoActivity with three rows.
        assertTrue(texts(row(rv, 1)).contains("Múltiplos Enq."));
        row(rv, 1).performClick();
        EnquadramentoActivity list = follow(EnquadramentoActivity.class, 5);
        assertNotNull(list);

        ListView lv = list.findViewById(R.id.listEnquadramento);
        assertEquals(3, lv.getAdapter().getCount());
        // The first row repeats the tapped infraction and opens nothing; the ranked ones open their detail.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertNull(nextStarted());
        int pos = -1;
        // The row showing Enq. 518-51 is looked up by its code among rows 1 and 2 instead of at a
        // fixed position.
        for (int i = 1; i < 3; i++) if (texts(lv.getAdapter().getView(i, null, lv)).contains("Enq. 518-51")) pos = i;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        EnquadramentoDetalheActivity detail = follow(EnquadramentoDetalheActivity.class, 5);
        // That row opens the detail of infraction 150.
        assertEquals(150, detail.getIntent().getIntExtra("enq_id", 0));
        assertTrue(texts(detail.findViewById(R.id.layoutEnquadramento)).contains("Deixar o passageiro de usar o cinto de segurança"));
    }

    /**
     * Finds the row with the given code in the screen's rv_recent list, taps it and waits for the
     * detail. The test fails if no detail opens.
     */
    static EnquadramentoDetalheActivity openDetail(View searchScreen, String code) throws Exception {
        RecyclerView rv = searchScreen.findViewById(R.id.rv_recent);
        row(rv, find(rv, code)).performClick();
        EnquadramentoDetalheActivity detail = follow(EnquadramentoDetalheActivity.class, 5);
        assertNotNull(detail);
        return detail;
    }

    /**
     * Taps the fav icon, lets the dialog appear during idle(200) and returns the dialog shown
     * last.
     */
    static AlertDialog foldersDialog(EnquadramentoDetalheActivity detail) {
        detail.findViewById(R.id.fav).performClick();
        idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the folders dialog, then taps its plus icon. The new-folder dialog is returned, and
     * the folders dialog stays open below it.
     */
    static AlertDialog newFolderDialog(EnquadramentoDetalheActivity detail) {
        foldersDialog(detail).findViewById(R.id.imgNovo).performClick();
        idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the row at pos in the dialog's rv_pasta_itens list.
     */
    static View folderRow(AlertDialog dialog, int pos) {
        return row(dialog.findViewById(R.id.rv_pasta_itens), pos);
    }

    /**
     * Depth-first search, in child order, for the first TextView whose whole text equals text.
     * Returns null when none matches.
     */
    static TextView textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView t = textView(((android.view.ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
