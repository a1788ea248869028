package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import gf.qapmultas.materiais.*;
import gf.qapmultas.novoLayout.NovoMenu;

public class CalculatorTest extends AppTestBase {

    @Test
    public void exploreSpeed() throws Exception {
        VelocidadeCalculoActivity c = launch(VelocidadeCalculoActivity.class);
        com.yarolegovich.discretescrollview.DiscreteScrollView p = c.findViewById(R.id.picker);
        idle(300);
        System.out.println("PICK w=" + p.getWidth() + " children=" + p.getChildCount() + " cur=" + p.getCurrentItem() + " pad=" + p.getPaddingLeft());
        for (int i = 0; i < p.getChildCount(); i++) { View v = p.getChildAt(i); System.out.println("CHILD " + p.getChildAdapterPosition(v) + " " + v.getLeft() + "-" + v.getRight()); }
        View target = p.findViewHolderForAdapterPosition(6).itemView;
        target.findViewById(R.id.container).performClick();
        idle(1500);
        System.out.println("PICK2 cur=" + p.getCurrentItem());
        for (int i = 0; i < p.getChildCount(); i++) { View v = p.getChildAt(i); System.out.println("CHILD " + p.getChildAdapterPosition(v) + " " + v.getLeft() + "-" + v.getRight()); }
    }

    @Test
    public void explore() throws Exception {
        NovoMenu menu = (NovoMenu) login(newAccount(), "senha123", NovoMenu.class);
        setUserPaid();
        android.content.Intent d;
        while ((d = nextStarted()) != null) { System.out.println("DRAIN " + d); }
        click(menu, R.id.menu_material);
        idle(500);
        RecyclerView rv = menu.findViewById(R.id.contentMaterial).findViewById(R.id.list);
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920);
        System.out.println("RV " + rv.getChildCount() + " " + rv.getAdapter());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            TextView t = c.findViewById(R.id.lblGridItem);
            System.out.println("ITEM " + t.getText());
            if ("ALCOOLEMIA".equals(t.getText().toString())) c.performClick();
        }
        AlcoolemiaActivity a = follow(AlcoolemiaActivity.class, 5);
        assertNotNull(a);
        click(a, R.id.txtEtilometro);
        AlcoolemiaCalculoActivity c = follow(AlcoolemiaCalculoActivity.class, 5);
        type(c, R.id.txtValorAferido, "050");
        System.out.println("MASK " + ((TextView) c.findViewById(R.id.txtValorAferido)).getText());
        click(c, R.id.txtCalcular);
        AlcoolemiaResultadoActivity r = follow(AlcoolemiaResultadoActivity.class, 5);
        System.out.println("DUMP " + CtbTest.dump(r.getWindow().getDecorView()));
    }
}
