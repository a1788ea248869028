/*
 * Checks the hub's history tab. It starts empty, then fills from visits to detail screens, newest
 * first with no duplicates, and a tap opens the visited item. Each visit pauses the hub, launches
 * a detail activity with its id extra and resumes the hub. The list is forced through a measure
 * and layout pass before any row is read.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gf.qapmultas.materiais.PortariaDetalheActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** The history tab of the hub (HistoricoFragment). */
public class HistoryTest extends AppTestBase {

    @Test
    public void historyListsViewedItemsNewestFirstAndOpensThem() throws Exception {
        ActivityController<NovoMenu> hub = paidHub(newAccount());
        click(hub.get(), R.id.menu_historico);
        // Before any visit only the header row exists, and the imgHistorico placeholder is
        // visible.
        assertEquals(1, list(hub).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.imgHistorico).getVisibility());

        // The user reads a resolution, then an ordinance, then the resolution again.
        open(hub, ResolucaoDetalheActivity.class, "res_id", 1);
        open(hub, PortariaDetalheActivity.class, "por_id", 1);
        assertTrue(title(hub, 1).startsWith("Portaria "));
        assertTrue(title(hub, 2).startsWith("Resolução 432"));
        // Reopening the resolution moves it to the top instead of adding a row, so there are three
        // rows, not four.
        open(hub, ResolucaoDetalheActivity.class, "res_id", 1);
        RecyclerView list = list(hub);
        assertEquals("the header and one row per item", 3, list.getAdapter().getItemCount());
        assertEquals("Histórico", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lblTitulo)).getText().toString());
        assertTrue(title(hub, 1).startsWith("Resolução 432"));
        assertTrue(title(hub, 2).startsWith("Portaria "));
        assertEquals(View.GONE, hub.get().findViewById(R.id.imgHistorico).getVisibility());

        drainStarted();
        // Position 2 is now the ordinance, the older of the two visits, and its id goes out as the
        // por_id extra.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = nextStarted();
        assertEquals(PortariaDetalheActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("por_id", 0));
        // Position 0 is the header.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("the header opens nothing", null, nextStarted());
    }

    /** Leaves the hub for a detail screen as its list would open it, then comes back a second later. */
    private static void open(ActivityController<NovoMenu> hub, Class<? extends android.app.Activity> detail, String key, int id) {
        hub.pause();
        launch(detail, new Intent(RuntimeEnvironment.getApplication(), detail).putExtra(key, id));
        idle(1100);
        hub.resume();
        idle(200);
    }

    /**
     * RecyclerView creates view holders only during layout, and under Robolectric no layout pass
     * runs by itself. The list is therefore measured and laid out at 720×4000 px on each call;
     * otherwise findViewHolderForAdapterPosition returns null. The height leaves room for every
     * row this test adds.
     */
    private static RecyclerView list(ActivityController<NovoMenu> hub) {
        RecyclerView list = hub.get().findViewById(R.id.rv_historico);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /**
     * Lays the list out again on each call so the title reflects the adapter's current data.
     */
    private static String title(ActivityController<NovoMenu> hub, int position) {
        return ((TextView) list(hub).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_item_titulo)).getText().toString();
    }
}
