package gf.qapmultas;

import static org.junit.Assert.*;

import org.junit.Test;

import gf.qapmultas.materiais.*;

public class LicenceTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        HabilitacaoActivity h = openMaterialTile("HABILITAÇÃO", HabilitacaoActivity.class);
        assertNotNull(h);
        System.out.println("DUMPA " + visibleTexts(h.getWindow().getDecorView()));
        click(h, R.id.txtCategoria);
        CategoriaActivity c = follow(CategoriaActivity.class, 5);
        System.out.println("DUMPB " + visibleTexts(c.getWindow().getDecorView()));
        click(c, R.id.relB);
        android.app.Activity d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPC " + d + visibleTexts(d.getWindow().getDecorView()));
        click(h, R.id.txtRestricoes);
        RestricoesListaActivity r = follow(RestricoesListaActivity.class, 5);
        System.out.println("DUMPD " + visibleTexts(r.getWindow().getDecorView()));
        clickListRow(r, R.id.rv_restricoes, 0);
        d = follow(android.app.Activity.class, 5);
        System.out.println("DUMPE " + d + visibleTexts(d.getWindow().getDecorView()));
        click(h, R.id.txtCursos);
        r = follow(RestricoesListaActivity.class, 5);
        System.out.println("DUMPF " + visibleTexts(r.getWindow().getDecorView()));
    }
}
