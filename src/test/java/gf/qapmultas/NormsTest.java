package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.novoLayout.NovoMenu;

public class NormsTest extends AppTestBase {

    /** Logs in, opens Materials and taps NORMAS. */
    static NormasActivity openNormas() throws Exception {
        System.out.println("DBG t0 " + System.currentTimeMillis());
        NovoMenu hub = (NovoMenu) login(newAccount(), "senha123", NovoMenu.class);
        assertNotNull(hub);
        System.out.println("DBG t1 " + System.currentTimeMillis());
        setUserPaid();
        click(hub, R.id.menu_material);
        idle(500);
        RecyclerView grid = hub.findViewById(R.id.contentMaterial).findViewById(R.id.list);
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920);
        System.out.println("DBG grid children=" + grid.getChildCount() + " adapter=" + (grid.getAdapter()==null?null:grid.getAdapter().getItemCount()));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView label = cell.findViewById(R.id.lblGridItem);
            if (label != null && "NORMAS".contentEquals(label.getText())) cell.performClick();
        }
        return follow(NormasActivity.class, 10);
    }

    @Test
    public void resolutions() throws Exception {
        NormasActivity normas = openNormas();
        assertNotNull(normas);
    }
}
