/*
 * Tests the military-police documents reached from the Materials grid. The first test creates an
 * SP account whose occupation is PMRv on the stub server. It logs in and marks the user paid, then
 * follows the tile through the road type to the document list and the PDF viewer, and checks that
 * the file arrives. The second test does not log in. It writes one user row and the document table
 * directly, mounts the Materials fragment in a bare activity, and reports whether the tile is
 * there for each state, occupation and document case. Both tests use the tile helper, which lays
 * out the grid and looks for the tile by its label.
 */
package gf.qapmultas;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.db.ItemStore;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.util.UserSession;
import gf.qapmultas.materiais.PolicialMilitarActivity;
import gf.qapmultas.materiais.PolicialMilitarDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.util.PDFViewActivity;
import stubserver.StubServer;
import ui.materials.MaterialsFragment;

/** Military-police documents (ITT): a Materials tile only for SP military police, → type → PDF. */
public class PoliceDocsTest extends AppTestBase {

    @Test
    public void militaryPoliceUserOpensRoadDocumentPdf() throws Exception {
        Map<String, String> p = new HashMap<>();
        // The nano-time suffix gives each run a new address, so account creation never collides
        // with an earlier account.
        String email = "pm." + System.nanoTime() + "@teste.example";
        p.put("email", email);
        p.put("pass", "senha123");
        p.put("nome", "Soldado de Teste");
        p.put("estado", "SP");
        p.put("profissao", "PMRv");
        // The lock keeps this account creation from running at the same time as other code that
        // locks the same class.
        synchronized (StubServer.class) {
            StubServer.createAccount(p);
        }
        NovoMenu hub = (NovoMenu) login(email, "senha123", NovoMenu.class);
        assertNotNull(hub);
        setUserPaid();
        // This drains every queued start, including the paywall dialog opened before the user was
        // set paid, so later nextStarted calls see only new screens.
        while (nextStarted() != null) { } // the gate's dialog, opened while the user was unpaid
        click(hub, R.id.menu_material);
        idle(300);
        View tile = tile(hub.findViewById(R.id.contentMaterial), "POLICIAL MILITAR");
        assertNotNull("the tile is shown to SP military police", tile);
        tile.performClick();

        PolicialMilitarActivity start = follow(PolicialMilitarActivity.class, 10);
        assertNotNull(start);
        // Both document types are offered, but only the road one is followed below.
        assertEquals(View.VISIBLE, start.findViewById(R.id.txtTerritorial).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.txtRodoviario).getVisibility());
        click(start, R.id.txtRodoviario);
        PolicialMilitarDetalheActivity docs = follow(PolicialMilitarDetalheActivity.class, 10);
        assertNotNull(docs);
        String shown = visibleTexts(docs.findViewById(R.id.linLayout));
        // The road list must show the road document and its description and must leave out the
        // territorial one.
        assertTrue(shown, shown.contains("ITT Rodoviário") && shown.contains("Instrução técnica rodoviária") && !shown.contains("Territorial"));

        // findViewById returns the first button in the list, which here is the road document's
        // button.
        docs.findViewById(R.id.linLayout).findViewById(R.id.btn).performClick();
        PDFViewActivity pdf = follow(PDFViewActivity.class, 10);
        assertNotNull(pdf);
        assertTrue(pdf.getIntent().getStringExtra("pdf").startsWith("https://static.app-files.example/pdfs/itts/itt1.pdf?hash="));
        PDFView view = pdf.findViewById(R.id.idPDFView);
        // The name check below would throw if the file never arrived, so this wait carries its own
        // message.
        assertTrue("the file comes from the document host", idleUntil(() -> view.getFile() != null, 20));
        assertEquals("itt1.pdf", view.getFile().getName());
    }

    @Test
    public void tileNeedsStateSpAMilitaryPoliceOccupationAndDocuments() throws Exception {
        // Each line changes one condition from the passing case. A state other than SP, a
        // non-police occupation, or an empty document table each hide the tile. Two occupation
        // spellings both show it.
        assertTrue(hasTile("SP", "PM", true));
        assertTrue(hasTile("SP", "CABO POLICIAL MILITAR", true));
        assertFalse(hasTile("RJ", "PM", true));
        assertFalse(hasTile("SP", "Agente de trânsito", true));
        assertFalse(hasTile("SP", "PMRv", false));
    }

    /** Shows the Materials grid for a stored user of that state and occupation. */
    private static boolean hasTile(String uf, String occupation, boolean documents) throws Exception {
        // Usuario row 7 is replaced on every call, so the cases below never add up.
        SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO Usuario (usr_id, usr_uf, usr_ocupacao) VALUES (7, ?, ?)", new Object[]{uf, occupation});
        // The stored "usuario" preference points the app at row 7, and clearing the session makes
        // the fragment read that row again instead of a cached user.
        SettingsStore.savePreference(RuntimeEnvironment.getApplication(), "usuario", "7");
        new UserSession(RuntimeEnvironment.getApplication()).clearUser();
        ItemStore items = new ItemStore(RuntimeEnvironment.getApplication());
        items.open();
        // The table is emptied first, so in the false case it is truly empty and not left over
        // from an earlier call.
        items.deleteAll();
        if (documents) {
            items.insertRows(new JSONArray("[{\"itt_id\":1,\"itt_text_button\":\"ITT\",\"itt_icon\":\"itt\",\"itt_item_id\":\"1\","
                    + "\"itt_description\":\"\",\"itt_uf\":\"SP\",\"itt_ocupacao\":\"PM\",\"itt_fonte\":\"\",\"itt_type\":\"TERRITORIAL\"}]"));
        }
        items.close();
        // A bare host activity is enough to mount the fragment. commitNow builds its views at
        // once, so the grid can be searched right after.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MaterialsFragment()).commitNow();
        return tile(host.findViewById(android.R.id.content), "POLICIAL MILITAR") != null;
    }

    private static View tile(View container, String label) {
        RecyclerView grid = container.findViewById(R.id.list);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed layout gives the grid a 1080 by
        // 1920 area to bind rows into. Only children that are attached after this layout are
        // scanned.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every grid child is expected to hold a lblGridItem label. The first child whose
            // label equals the text exactly is returned.
            TextView text = grid.getChildAt(i).findViewById(R.id.lblGridItem);
            if (label.contentEquals(text.getText())) return grid.getChildAt(i);
        }
        return null;
    }
}
