/*
 * Checks the materials grid in the NovoMenu hub. It covers the default tile order, the screen each
 * tile starts, and a drag that swaps two tiles and is kept in the materialOrdem preference across
 * a new hub instance. It also covers an extra POLICIAL MILITAR tile that depends on the stored
 * user's state and occupation and on rows in Itt. The grid helper forces measure and layout at 720
 * by 4000 before tiles are read or touched. The materials helper reselects the tab and drains
 * started intents, so each nextStarted check sees only what a tile started.
 */
package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.materiais.AcordosActivity;
import gf.qapmultas.materiais.AlcoolemiaActivity;
import gf.qapmultas.materiais.AnotacoesActivity;
import gf.qapmultas.materiais.EquipamentoActivity;
import gf.qapmultas.materiais.HabilitacaoActivity;
import gf.qapmultas.materiais.MbftActivity;
import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.materiais.PolicialMilitarActivity;
import gf.qapmultas.materiais.SinalizacaoActivity;
import gf.qapmultas.materiais.SinistroActivity;
import gf.qapmultas.materiais.VelocidadeActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** The materials tab of the hub (MaterialsFragment). */
public class MaterialsTest extends AppTestBase {

    /**
     * Creates a new account, builds the paid hub for it and switches to the materials tab.
     */
    private static NovoMenu paidHubOnMaterials() throws Exception {
        return materials(paidHub(newAccount()).get());
    }

    /**
     * Selects the materials tab, idles, then drains the intents started so far before returning
     * the hub.
     */
    private static NovoMenu materials(NovoMenu hub) {
        click(hub, R.id.menu_material);
        idle(300);
        drainStarted();
        return hub;
    }

    @Test
    public void everyTileOpensItsScreenAndADragReordersForGood() throws Exception {
        NovoMenu hub = paidHubOnMaterials();
        RecyclerView grid = grid(hub);
        assertEquals(Arrays.asList("NORMAS", "ACORDOS", "MBFT", "HABILITAÇÃO", "ALCOOLEMIA", "EQUIPAMENTOS",
                "VELOCIDADE", "SINALIZAÇÃO", "SINISTROS", "ANOTAÇÕES"), labels(grid));
        Class<?>[] screens = {NormasActivity.class, AcordosActivity.class, MbftActivity.class, HabilitacaoActivity.class,
                AlcoolemiaActivity.class, EquipamentoActivity.class, VelocidadeActivity.class, SinalizacaoActivity.class,
                SinistroActivity.class, AnotacoesActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each tile is clicked in display order, and the intent it starts must name the
            // matching screen.
            tile(grid, i).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // After the clicks, the stored order is still its default list of ten values, one per
        // tile.
        assertEquals("2,3,4,5,6,7,8,9,10,11", SettingsStore.readPreference(hub, "materialOrdem"));

        // Long press NORMAS and drag it past ACORDOS, its right-hand neighbour.
        View from = tile(grid, 0);
        // The drag is simulated as a touch sequence. It starts with ACTION_DOWN at the tile's
        // centre and a long click, then ten moves 20 ms apart covering 1.5 tile widths to the
        // right, and ends with ACTION_UP at the end point. For a tile 200 wide, dx is 300 and each
        // step adds 30.
        long down = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        from.performLongClick();
        float dx = from.getWidth() * 1.5f;
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x + dx * step / 10f, y, 0));
            idle(20);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle(1000);
        assertEquals(Arrays.asList("ACORDOS", "NORMAS", "MBFT"), labels(grid(hub)).subList(0, 3));
        // Only the first two values swap, "2,3,..." becoming "3,2,...", so the preference follows
        // the new tile order.
        assertEquals("3,2,4,5,6,7,8,9,10,11", SettingsStore.readPreference(hub, "materialOrdem"));

        // The order survives a restart, and a tap follows the new order.
        RecyclerView again = grid(materials(Robolectric.buildActivity(NovoMenu.class).setup().get()));
        assertEquals(Arrays.asList("ACORDOS", "NORMAS", "MBFT"), labels(again).subList(0, 3));
        tile(again, 0).performClick();
        assertEquals(AcordosActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void militaryPoliceTileOnlyForItsUsersInSp() throws Exception {
        NovoMenu hub = paidHubOnMaterials();
        assertFalse("an agent in SP", labels(grid(hub)).contains("POLICIAL MILITAR"));
        // The tile appears for SP with PMRv, with the long occupation name, or with PM. It does
        // not appear for a civil police occupation or for RJ.
        assertTrue(policeTile(hub, "SP", "PMRv"));
        assertTrue(policeTile(hub, "SP", "POLICIAL MILITAR RODOVIÁRIO"));
        assertFalse(policeTile(hub, "SP", "POLICIAL CIVIL"));
        assertFalse(policeTile(hub, "RJ", "PM"));
        assertTrue(policeTile(hub, "SP", "PM"));
        RecyclerView grid = grid(hub);
        // With ten default tiles at positions 0 to 9, the extra tile sits at index 10.
        assertEquals("the extra tile goes last", 10, labels(grid).indexOf("POLICIAL MILITAR"));
        tile(grid, 10).performClick();
        assertEquals(PolicialMilitarActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only while the ITT documents are there.
        SQLiteDatabase db = new QapMultasDbHelper(hub).getWritableDatabase();
        // With the Itt rows deleted, the tile is hidden even for SP and PM.
        db.execSQL("DELETE FROM Itt");
        db.close();
        assertFalse(policeTile(hub, "SP", "PM"));
    }

    /** Test code setting the stored user's state and occupation; then the tab is picked again. */
    private static boolean policeTile(NovoMenu hub, String uf, String occupation) {
        // The UPDATE has no where clause, so it changes every Usuario row. The method returns
        // whether the tile is present after the session is cleared and the tab is picked again.
        SQLiteDatabase db = new QapMultasDbHelper(hub).getWritableDatabase();
        db.execSQL("UPDATE Usuario SET usr_uf = ?, usr_ocupacao = ?", new Object[]{uf, occupation});
        db.close();
        new UserSession(hub).clearUser();
        materials(hub);
        return labels(grid(hub)).contains("POLICIAL MILITAR");
    }

    private static RecyclerView grid(NovoMenu hub) {
        RecyclerView grid = hub.findViewById(R.id.contentMaterial).findViewById(R.id.list);
        // Forces an exact 720 by 4000 measure and layout so tiles have real bounds for the touch
        // coordinates and can be looked up by position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        return grid;
    }

    private static View tile(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, and
        // this line would then throw NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Reads each tile's lblGridItem text in adapter order, so the list gives the displayed
            // order of the tiles.
            labels.add(((TextView) tile(grid, i).findViewById(R.id.lblGridItem)).getText().toString());
        }
        return labels;
    }
}
