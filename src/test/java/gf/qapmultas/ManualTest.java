package gf.qapmultas;

import static org.junit.Assert.*;

import org.junit.Test;

import gf.qapmultas.materiais.*;

public class ManualTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        MbftActivity m = openMaterialTile("MBFT", MbftActivity.class);
        assertNotNull(m);
        System.out.println("DUMPA " + visibleTexts(m.getWindow().getDecorView()));
        click(m, R.id.txtVolume1);
        Mbft1TituloActivity t = follow(Mbft1TituloActivity.class, 5);
        System.out.println("DUMPB " + visibleTexts(t.getWindow().getDecorView()));
        clickListRow(t, R.id.rv_mbft, 0);
        android.app.Activity d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPC " + d + visibleTexts(d.getWindow().getDecorView()));
        clickListRow(d, R.id.rv_mbft, 1);
        android.app.Activity e = follow(android.app.Activity.class, 5);
        System.out.println("DUMPD " + e + visibleTexts(e.getWindow().getDecorView()));
        clickListRow(t, R.id.rv_mbft, 1);
        d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPE " + d + visibleTexts(d.getWindow().getDecorView()));
        clickListRow(t, R.id.rv_mbft, 2);
        d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPF " + d + visibleTexts(d.getWindow().getDecorView()));
    }
}
