package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.novoLayout.favorito.FavoritoPastaActivity;

public class FoldersTest extends AppTestBase {

    @Test
    public void folderFilledFromADetailScreenOpensItsItemAndComesBackOnAFreshInstall() throws Exception {
        String email = newAccount();
        NovoMenu hub = NotesTest.hub(email);
        assertNull(nameFolder(newFolderDialog(favourites(hub)), "Trabalho"));

        ResolucaoDetalheActivity detail = NotesTest.openResolution(hub);
        AlertDialog pick = folderPicker(detail);
        RecyclerView rows = pick.findViewById(R.id.rv_pasta_itens);
        assertEquals("Trabalho | Check | ", visibleTexts(rows));
        tapRow(rows, 0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(pick.isShowing());
        folderPicker(detail).findViewById(R.id.imgNovo).performClick(); // a new folder, made from the picker
        idle(200);
        assertNull(nameFolder(latestDialog(), "Consulta"));

        NotesTest.resume(hub); // back to the hub: it uploads the folders
        View tab = favourites(hub);
        assertEquals("Trabalho | Card | Consulta | Card | ", visibleTexts(tab.findViewById(R.id.list)));
        FavoritoPastaActivity folder = openFolder(tab, "Trabalho");
        assertEquals("Trabalho", ((android.widget.TextView) folder.findViewById(R.id.txtPasta)).getText().toString());
        assertTrue(visibleTexts(folder.findViewById(R.id.rv_pasta_itens)).startsWith("Resolução 996/20 | "));
        tapRow(folder.findViewById(R.id.rv_pasta_itens), 0);
        assertEquals(detail.getIntent().getIntExtra("res_id", -1), follow(ResolucaoDetalheActivity.class, 5).getIntent().getIntExtra("res_id", 0));
        assertTrue("uploaded", idleUntil(() -> "2".equals(sqlValue("select count(*) from FavoritoPasta where fpa_sincronizado = 1")), 20));

        freshInstall();
        tab = favourites(NotesTest.hub(email));
        assertEquals("Trabalho | Card | Consulta | Card | ", visibleTexts(tab.findViewById(R.id.list)));
        folder = openFolder(tab, "Consulta");
        assertTrue(visibleTexts(folder.findViewById(R.id.rv_pasta_itens)).startsWith("Resolução 996/20 | "));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps the hub's favourites tab twice (the second tap reloads it); returns its view. */
    static View favourites(NovoMenu hub) {
        click(hub, R.id.menu_favorito);
        click(hub, R.id.menu_favorito);
        idle(300);
        return hub.findViewById(R.id.contentFavorito);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps the tab's "+"; returns the new-folder dialog. */
    static AlertDialog newFolderDialog(View tab) {
        tab.findViewById(R.id.imgNovo).performClick();
        idle(200);
        return latestDialog();
    }

    /** Types the name in a folder dialog and taps SALVAR; returns the field's error, or null when the dialog closed. */
    static CharSequence nameFolder(AlertDialog dialog, String name) {
        EditText field = dialog.findViewById(R.id.item_text);
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        if (!dialog.isShowing()) return null;
        assertNotNull(field.getError());
        return field.getError();
    }

    /** Taps a detail screen's folder button; returns the picker. */
    static AlertDialog folderPicker(Activity detail) {
        click(detail, R.id.fav);
        idle(200);
        AlertDialog pick = latestDialog();
        layout(pick.findViewById(R.id.rv_pasta_itens));
        return pick;
    }

    static FavoritoPastaActivity openFolder(View tab, String name) {
        RecyclerView list = tab.findViewById(R.id.list);
        View row = NotesTest.findText(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        row.findViewById(R.id.card).performClick();
        return (FavoritoPastaActivity) NotesTest.launchNext();
    }

    static void tapRow(RecyclerView rows, int position) {
        layout(rows);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
