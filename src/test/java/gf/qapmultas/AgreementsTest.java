package gf.qapmultas;

import static org.junit.Assert.*;

import org.junit.Test;

import gf.qapmultas.materiais.*;

public class AgreementsTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        AcordosActivity ac = openMaterialTile("ACORDOS", AcordosActivity.class);
        assertNotNull(ac);
        System.out.println("DUMPA " + visibleTexts(ac.getWindow().getDecorView()));
        click(ac, R.id.txtCtv);
        CtvListaActivity cl = follow(CtvListaActivity.class, 5);
        System.out.println("DUMPB " + visibleTexts(cl.getWindow().getDecorView()));
        clickListRow(cl, R.id.rv_ctv, 0);
        android.app.Activity d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPC " + d + visibleTexts(d.getWindow().getDecorView()));
        click(ac, R.id.txtRbut);
        RbutListaActivity rl = follow(RbutListaActivity.class, 5);
        System.out.println("DUMPD " + visibleTexts(rl.getWindow().getDecorView()));
        clickListRow(rl, R.id.rv_rbut, 0);
        d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPE " + d + visibleTexts(d.getWindow().getDecorView()));
    }
}
