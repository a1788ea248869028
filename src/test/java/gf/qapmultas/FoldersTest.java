/*
 * Tests favourite folders end to end. Folders are created and named from the hub's favourites tab
 * and from detail screens' pickers, then filled, reordered, deleted and sorted, with each result
 * checked in FavoritoPasta and FavoritoPastaItem. An upload is started by resuming the hub through
 * NotesTest.resume and awaited by polling fpa_sincronizado; freshInstall then shows that the same
 * account gets its folders back. The static helpers below wrap the taps, popups and dialogs, and
 * most of them idle after the tap and return the latest dialog, so each must be called right after
 * the action whose dialog it reads.
 */
package gf.qapmultas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.novoLayout.favorito.FavoritoPastaActivity;

/** Favourite folders: the hub's favourites tab, a folder's screen, the detail screens' folder dialogs, and their sync. */
public class FoldersTest extends AppTestBase {

    @Test
    public void folderFilledFromADetailScreenOpensItsItemAndComesBackOnAFreshInstall() throws Exception {
        String email = newAccount();
        NovoMenu hub = NotesTest.hub(email);
        // nameFolder returns null only when the dialog closed, that is, when the name was
        // accepted.
        assertNull(nameFolder(newFolderDialog(favourites(hub)), "Trabalho"));

        ResolucaoDetalheActivity detail = NotesTest.openResolution(hub);
        String subject = ((TextView) detail.findViewById(R.id.lblAssunto)).getText().toString();
        AlertDialog pick = folderPicker(detail);
        RecyclerView rows = pick.findViewById(R.id.rv_pasta_itens);
        // Trabalho is the only folder offered in the picker so far.
        assertEquals("Trabalho | ", visibleTexts(rows));
        // Tapping the row checks the folder, and the positive button saves the resolution into it.
        tapRow(rows, 0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(pick.isShowing());
        folderPicker(detail).findViewById(R.id.imgNovo).performClick(); // a new folder, made from the picker
        idle(200);
        // A folder created from a detail screen's picker also receives that screen's item, which
        // is why Consulta later lists the resolution as well.
        assertNull(nameFolder(latestDialog(), "Consulta"));

        NotesTest.resume(hub); // back to the hub: it uploads the folders
        View tab = favourites(hub);
        // Folders are listed in the order they were created.
        assertEquals("Trabalho | Consulta | ", visibleTexts(tab.findViewById(R.id.list)));
        FavoritoPastaActivity folder = openFolder(tab, "Trabalho");
        assertEquals("Trabalho", ((TextView) folder.findViewById(R.id.txtPasta)).getText().toString());
        assertEquals("Resolução | ", titles(folder.findViewById(R.id.rv_pasta_itens)));
        assertTrue(visibleTexts(folder.findViewById(R.id.rv_pasta_itens)).contains(subject));
        tapRow(folder.findViewById(R.id.rv_pasta_itens), 0);
        // The folder's row reopens the same resolution: its res_id extra matches the one the
        // detail screen was opened with.
        assertEquals(detail.getIntent().getIntExtra("res_id", -1), follow(ResolucaoDetalheActivity.class, 5).getIntent().getIntExtra("res_id", 0));
        // Both folders must read fpa_sincronizado 1 before freshInstall, so that the checks after
        // it rely on what was uploaded.
        assertTrue("uploaded", idleUntil(() -> "2".equals(sqlValue("select count(*) from FavoritoPasta where fpa_sincronizado = 1")), 20));

        freshInstall();
        tab = favourites(NotesTest.hub(email));
        // After freshInstall the same email must see both folders again, and Consulta must still
        // hold the resolution.
        assertEquals("Trabalho | Consulta | ", visibleTexts(tab.findViewById(R.id.list)));
        folder = openFolder(tab, "Consulta");
        assertEquals("Resolução | ", titles(folder.findViewById(R.id.rv_pasta_itens)));
        assertTrue(visibleTexts(folder.findViewById(R.id.rv_pasta_itens)).contains(subject));
    }

    @Test
    public void infractionAddedToAnUploadedFolderFromItsDetailReachesTheServer() throws Exception {
        String email = newAccount();
        NovoMenu hub = NotesTest.hub(email);
        assertNull(nameFolder(newFolderDialog(favourites(hub)), "Blitz Noturna"));
        NotesTest.resume(hub);
        // There is only one folder, so the select without a filter reads its flag.
        assertTrue("uploaded", idleUntil(() -> "1".equals(sqlValue("select fpa_sincronizado from FavoritoPasta")), 20));

        NovoMenu search = launch(NovoMenu.class);
        drainStarted();
        EnquadramentoDetalheActivity detail = InfractionDetailTest.openDetail(SearchTest.current(search).getView(), "Enq. 516-9");
        AlertDialog pick = InfractionDetailTest.foldersDialog(detail);
        InfractionDetailTest.folderRow(pick, 0).performClick();
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        // Adding an item to an already uploaded folder sets its flag back to 0, so the next hub
        // resume sends it again.
        assertEquals("the folder is to be sent again", "0", sqlValue("select fpa_sincronizado from FavoritoPasta"));
        NotesTest.resume(hub);
        assertTrue("uploaded", idleUntil(() -> "1".equals(sqlValue("select fpa_sincronizado from FavoritoPasta")), 20));

        freshInstall();
        FavoritoPastaActivity folder = openFolder(favourites(NotesTest.hub(email)), "Blitz Noturna");
        // After freshInstall the folder screen shows the infraction by its code, 516-9.
        assertTrue(visibleTexts(folder.findViewById(R.id.rv_pasta_itens)).contains("516-9"));
    }

    @Test
    public void folderNamesMustBeNewAndNotEmptyInEveryFolderDialog() throws Exception {
        NovoMenu hub = NotesTest.hub(newAccount());
        View tab = favourites(hub);
        String empty = "Digite um nome para a pasta", taken = "Nome já utilizado, tente um diferente";
        AlertDialog dialog = newFolderDialog(tab);
        // The same dialog is reused after a refused name, because nameFolder leaves it open and
        // returns the error.
        assertEquals(empty, nameFolder(dialog, "").toString());
        assertNull(nameFolder(dialog, "Trabalho"));
        dialog = newFolderDialog(tab);
        // Names are compared with case: "Trabalho" is refused as taken, while "trabalho" is
        // accepted in the same dialog.
        assertEquals(taken, nameFolder(dialog, "Trabalho").toString());
        assertNull("names differ by case", nameFolder(dialog, "trabalho"));

        // rename: the folder's own name may stay (only the icon changes), another folder's may not
        AlertDialog edit = folderMenu(tab, "trabalho", R.id.edit);
        // The rename dialog for trabalho refuses Trabalho because another folder already has that
        // name.
        assertEquals(taken, nameFolder(edit, "Trabalho").toString());
        assertEquals(empty, nameFolder(edit, "").toString());
        edit.findViewById(R.id.relImagem).performClick();
        idle(200);
        ((GridView) latestDialog().findViewById(R.id.grid)).performItemClick(null, 4, 4);
        // Keeping the folder's own name is accepted; the edit changes only the icon and resets
        // fpa_sincronizado to 0.
        assertNull(nameFolder(edit, "trabalho"));
        assertEquals("trabalho|carro|0", sqlValue("select fpa_nome || '|' || fpa_icone || '|' || fpa_sincronizado from FavoritoPasta where fpa_nome = 'trabalho'"));
        // Renaming trabalho to Casa makes Casa a taken name for the detail-screen dialog below,
        // and the list keeps the folders' order.
        assertNull(nameFolder(folderMenu(tab, "trabalho", R.id.edit), "Casa"));
        assertEquals("Trabalho | Casa | ", visibleTexts(tab.findViewById(R.id.list)));

        // the new-folder dialog of a detail screen (portaria: refuses, cancels; deliberação: saves)
        Activity portaria = NotesTest.openNorm(hub, R.id.txtPortarias, R.id.rv_portarias);
        folderPicker(portaria).findViewById(R.id.imgNovo).performClick();
        idle(200);
        dialog = latestDialog();
        // The picker's new-folder dialog applies the same two name rules as the tab's dialog.
        assertEquals(taken, nameFolder(dialog, "Casa").toString());
        assertEquals(empty, nameFolder(dialog, "").toString());
        // Cancelling closes the dialog without creating a folder, as the final query confirms.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        Activity deliberacao = NotesTest.openNorm(hub, R.id.txtDeliberacoes, R.id.rv_deliberacoes);
        folderPicker(deliberacao).findViewById(R.id.imgNovo).performClick();
        idle(200);
        assertNull(nameFolder(latestDialog(), "Viagem"));
        // The query lists folder names in fpa_ordem order, then every item type; only the
        // deliberação saved from its picker became an item, and the refused and cancelled portaria
        // dialog added none.
        assertEquals("Trabalho,Casa,Viagem:deliberacao", sqlValue("select (select group_concat(fpa_nome) from (select fpa_nome from FavoritoPasta order by fpa_ordem)) || ':' || (select group_concat(fpi_tipo) from FavoritoPastaItem)"));
    }

    /**
     * The h1000dp qualifier gives a taller screen, so more folder rows fit on screen for the drag
     * and the menu taps.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void reorderAndDeletionReachTheServerAndANewFolderGoesLast() throws Exception {
        String email = newAccount();
        NovoMenu hub = NotesTest.hub(email);
        View tab = favourites(hub);
        for (String name : new String[]{"A", "B", "C", "D"}) assertNull(nameFolder(newFolderDialog(tab), name));
        NotesTest.resume(hub);
        // Waits until no folder is left with fpa_sincronizado 0.
        assertTrue("uploaded", idleUntil(() -> "0".equals(sqlValue("select count(*) from FavoritoPasta where fpa_sincronizado = 0")), 20));

        tab = favourites(hub);
        // Dragging row 0 over row 1 swaps A and B, and fpa_ordem is renumbered 1 to 4 in the new
        // order.
        drag(tab.findViewById(R.id.list), 0, 1);
        assertEquals("B:1,A:2,C:3,D:4", sqlValue("select group_concat(fpa_nome || ':' || fpa_ordem) from (select * from FavoritoPasta order by fpa_ordem)"));
        assertNull("a new folder goes last", nameFolder(newFolderDialog(tab), "E"));
        // E gets fpa_ordem 5, one past the highest order already in use.
        assertEquals("5", sqlValue("select fpa_ordem from FavoritoPasta where fpa_nome = 'E'"));
        folderMenu(tab, "E", R.id.trash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // A folder that was never uploaded (E) is deleted outright.
        assertEquals("never uploaded: removed", "0", sqlValue("select count(*) from FavoritoPasta where fpa_nome = 'E'"));
        folderMenu(tab, "C", R.id.trash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // An uploaded folder (C) is kept with fpa_excluido 1 and fpa_sincronizado 0, so the
        // deletion can still be sent; in both cases the folder disappears from the list.
        assertEquals("uploaded: kept, marked deleted", "1|0", sqlValue("select fpa_excluido || '|' || fpa_sincronizado from FavoritoPasta where fpa_nome = 'C'"));
        assertEquals("B | A | D | ", visibleTexts(tab.findViewById(R.id.list)));
        NotesTest.resume(hub);
        assertTrue("uploaded", idleUntil(() -> "0".equals(sqlValue("select count(*) from FavoritoPasta where fpa_sincronizado = 0")), 20));

        freshInstall();
        tab = favourites(NotesTest.hub(email));
        // After freshInstall the list keeps the dragged order and leaves out C.
        assertEquals("B | A | D | ", visibleTexts(tab.findViewById(R.id.list)));
    }

    @Test
    public void folderScreenAddsFromItsMenuSortsByNameOrDateAndRemovesTheSelectedItems() throws Exception {
        NovoMenu hub = NotesTest.hub(newAccount());
        Activity portaria = NotesTest.openNorm(hub, R.id.txtPortarias, R.id.rv_portarias);
        folderPicker(portaria).findViewById(R.id.imgNovo).performClick();
        idle(200);
        assertNull(nameFolder(latestDialog(), "Normas"));
        FavoritoPastaActivity folder = openFolder(favourites(hub), "Normas");

        // add a resolution from the folder's own menu: the picker shows this folder first, locked
        click(folder, R.id.imgAdicionar);
        // relResolucao in the add popup opens the resolutions list, and its row 1 opens that
        // resolution's detail.
        latestPopup().getContentView().findViewById(R.id.relResolucao).performClick();
        Activity list = NotesTest.launchNext();
        clickListRow(list, R.id.rv_resolucoes, 1);
        Activity detail = NotesTest.launchNext();
        AlertDialog pick = folderPicker(detail);
        assertEquals("Normas | ", visibleTexts(pick.findViewById(R.id.rv_pasta_itens)));
        tapRow(pick.findViewById(R.id.rv_pasta_itens), 0);
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Resuming the folder screen reloads its items.
        NotesTest.resume(folder);
        RecyclerView items = folder.findViewById(R.id.rv_pasta_itens);
        NotesTest.resume(hub); // the hub, still open below, uploads the folder
        assertTrue("uploaded", idleUntil(() -> "1".equals(sqlValue("select fpa_sincronizado from FavoritoPasta")), 20));
        // Items are listed newest first, so the resolution just added comes before the portaria.
        assertEquals("newest first", "Resolução | Portaria | ", titles(items));

        sortByName(folder);
        assertEquals("Portaria | Resolução | ", titles(items));
        // Choosing A-Z stores az in fpa_ordenacao and marks the folder as not yet sent.
        assertEquals("az|0", sqlValue("select fpa_ordenacao || '|' || fpa_sincronizado from FavoritoPasta"));
        sortByName(folder); // the switch back: by date
        assertEquals("Resolução | Portaria | ", titles(items));

        click(folder, R.id.imgFilter);
        latestPopup().getContentView().findViewById(R.id.relExcluir).performClick();
        // relExcluir makes the rows checkable; the long idle gives the popup time to close.
        idle(1500);
        click(folder, R.id.imgExcluir);
        // Deleting with nothing checked shows a message in place of the confirmation.
        assertEquals("Nenhum item selecionado!", ((TextView) latestDialog().findViewById(R.id.txtTeste)).getText().toString());
        latestDialog().dismiss();
        // In date order, row 1 is the portaria, and this tap checks it.
        tapRow(items, 1);
        // The checked row's holder, recycled for another row, shows that row's state.
        RecyclerView.ViewHolder held = items.findViewHolderForAdapterPosition(1);
        items.getAdapter().bindViewHolder(held, 0);
        assertFalse(((CheckBox) held.itemView.findViewById(R.id.check)).isChecked());
        // Binding position 1 again puts the holder back on the checked row before the delete.
        items.getAdapter().bindViewHolder(held, 1);
        click(folder, R.id.imgExcluir);
        assertEquals("Tem certeza que deseja remover esses itens desta pasta?", ((TextView) latestDialog().findViewById(R.id.txtTeste)).getText().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("Resolução | ", titles(items));
        assertEquals(1, items.getAdapter().getItemCount());
        // Only the resolution is left in FavoritoPastaItem.
        assertEquals("resolucao", sqlValue("select group_concat(fpi_tipo) from FavoritoPastaItem"));
    }

    // ------------------------------------------------------------------------------------------

    /** Opens the folder row's menu and taps the item; returns the dialog it opens. */
    static AlertDialog folderMenu(View tab, String name, int item) {
        // Finds the row by its visible name and taps its more icon; the menu item is then sent
        // straight to the popup's click listener through the shadow.
        folderRow(tab, name).findViewById(R.id.more_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle(200);
        // Returns the dialog the item opened: the rename dialog for edit, or the delete
        // confirmation for trash.
        return latestDialog();
    }

    /** Long-presses the row at from and drags it down over the row at to, then lets go. */
    static void drag(RecyclerView list, int from, int to) {
        idle(300);
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        // The touch starts at the centre of the dragged row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // This reduces to the target's bottom plus 10 pixels: with row top 0, height 200 and
        // target bottom 400, y is 100 and endY is 100 + 400 - 100 + 10 = 410.
        float endY = y + (target.getBottom() - row.getTop()) - row.getHeight() / 2f + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_DOWN gives the list a touch to follow, and the long click on the card, which must
        // be handled, starts the drag.
        assertTrue(row.findViewById(R.id.card).performLongClick());
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each covering a tenth of the distance, with an idle after each so the
            // dragged row can follow.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            idle(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        // The long idle lets the drop's reorder and database write finish before the caller reads
        // fpa_ordem.
        idle(1500);
    }

    /** Taps the folder screen's sort switch (A-Z on, off); the popup closes itself. */
    static void sortByName(Activity folder) {
        click(folder, R.id.imgFilter);
        // relSwitch toggles between A-Z and date order, so a second call returns to date order.
        latestPopup().getContentView().findViewById(R.id.relSwitch).performClick();
        idle(1500);
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The kind of each item listed (the first word of its title). */
    static String titles(RecyclerView items) {
        // Laying the list out first creates its children; only the children laid out within
        // 1080x1920 are read.
        layout(items);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Splitting on a space keeps the first word, so a title beginning "Resolução 432"
            // gives Resolução.
            s.append(((TextView) items.getChildAt(i).findViewById(R.id.list_item_titulo)).getText().toString().split(" ")[0]).append(" | ");
        }
        return s.toString();
    }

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
        // An accepted name closes the dialog; otherwise the field must carry an error, and the
        // test fails if neither happened.
        if (!dialog.isShowing()) return null;
        assertNotNull(field.getError());
        return field.getError();
    }

    /** Taps a detail screen's folder button; returns the picker. */
    static AlertDialog folderPicker(Activity detail) {
        click(detail, R.id.fav);
        idle(200);
        AlertDialog pick = latestDialog();
        // Laying out the picker's list creates its rows at once, so they can be read and tapped.
        layout(pick.findViewById(R.id.rv_pasta_itens));
        return pick;
    }

    /** Taps the folder's card on the favourites tab; returns the folder's screen. */
    static FavoritoPastaActivity openFolder(View tab, String name) {
        folderRow(tab, name).findViewById(R.id.card).performClick();
        // Returns the next screen that was started, cast to the folder screen.
        return (FavoritoPastaActivity) NotesTest.launchNext();
    }

    static View folderRow(View tab, String name) {
        RecyclerView list = tab.findViewById(R.id.list);
        View row = NotesTest.findText(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    static void tapRow(RecyclerView rows, int position) {
        layout(rows);
        // Lays the rows out first so a view holder exists for the position.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }

    static void layout(View v) {
        // Exact 1080x1920 specs force measure and layout without a window, so
        // findViewHolderForAdapterPosition has holders to return.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
