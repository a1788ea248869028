package gf.qapmultas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.AlcoolemiaActivity;
import gf.qapmultas.materiais.AlcoolemiaCalculoActivity;
import gf.qapmultas.materiais.AlcoolemiaResultadoActivity;
import gf.qapmultas.materiais.VelocidadeActivity;
import gf.qapmultas.materiais.VelocidadeCalculoActivity;
import gf.qapmultas.materiais.VelocidadeResultadoActivity;
import gf.qapmultas.novoLayout.NovoMenu;

/** The two calculators, on the Enquadramento rows downloaded from the stand-in. */
public class CalculatorTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the infraction card of a result screen and returns the detail it starts. */
    private static EnquadramentoDetalheActivity openInfraction(Activity result, String code) throws Exception {
        click(result, R.id.cardWelvinia);
        EnquadramentoDetalheActivity detail = follow(EnquadramentoDetalheActivity.class, 5);
        assertNotNull("the infraction card opens the infraction detail", detail);
        assertEquals(sqlValue("SELECT enq_id FROM Enquadramento WHERE enq_codigo = ?", code),
                String.valueOf(detail.getIntent().getIntExtra("enq_id", 0)));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains(code));
        return detail;
    }

    @Test
    public void breathAlcoholFromMaterialsGivesInfractionAndCrimeAndOpensTheInfraction() throws Exception {
        AlcoolemiaActivity intro = openMaterialTile("ALCOOLEMIA", AlcoolemiaActivity.class);
        assertNotNull(intro);
        click(intro, R.id.txtEtilometro);
        AlcoolemiaCalculoActivity calc = follow(AlcoolemiaCalculoActivity.class, 5);
        assertNotNull(calc);

        click(calc, R.id.txtCalcular);
        assertEquals("Por favor, digite o valor aferido.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        type(calc, R.id.txtValorAferido, "050");
        assertEquals("0,50", text(calc, R.id.txtValorAferido));
        click(calc, R.id.txtCalcular);
        AlcoolemiaResultadoActivity result = follow(AlcoolemiaResultadoActivity.class, 5);
        assertNotNull(result);
        assertEquals("0.50 mg/L", text(result, R.id.lblMedicaoRealizada));
        assertEquals("0.04 mg/L", text(result, R.id.lblErroMaximo));
        assertEquals("0.46 mg/L", text(result, R.id.lblValorConsiderado));
        assertEquals("516-91", text(result, R.id.grid_item_enquadramento));
        assertTrue(shown(result, R.id.cvCrime));
        openInfraction(result, "516-91");
    }

    @Test
    public void speedFromMaterialsWithTheLimitPickedOnThePicker() throws Exception {
        VelocidadeActivity intro = openMaterialTile("VELOCIDADE", VelocidadeActivity.class);
        assertNotNull(intro);
        click(intro, R.id.txtVelocidade);
        VelocidadeCalculoActivity calc = follow(VelocidadeCalculoActivity.class, 5);
        assertNotNull(calc);

        click(calc, R.id.txtCalcular);
        assertEquals("Por favor, digite a velocidade medida.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        DiscreteScrollView picker = calc.findViewById(R.id.picker);
        idle(200);
        assertEquals("the picker starts on 70 km/h", 5, picker.getCurrentItem());
        // a tap on the card left of the centre scrolls it to the centre: 60 km/h
        picker.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.container).performClick();
        assertTrue(idleUntil(() -> picker.getCurrentItem() == 4 && picker.getScrollState() == 0, 5));

        type(calc, R.id.txtValorAferido, "80");
        click(calc, R.id.txtCalcular);
        VelocidadeResultadoActivity result = follow(VelocidadeResultadoActivity.class, 5);
        assertNotNull(result);
        assertEquals("r1960", result.getIntent().getStringExtra("valorVia"));
        assertEquals("60 Km/h", text(result, R.id.lblLimiteRegulamentado));
        assertEquals("80 Km/h", text(result, R.id.lblVelocidadeMedida));
        assertEquals("73 km/h", text(result, R.id.lblVelocidadeConsiderada));
        assertEquals("746-30", text(result, R.id.grid_item_enquadramento));
        openInfraction(result, "746-30");
    }

    /** Types the value on the calculation screen and returns the result screen it opens. */
    private static AlcoolemiaResultadoActivity breath(String typed) throws Exception {
        AlcoolemiaCalculoActivity calc = launch(AlcoolemiaCalculoActivity.class);
        type(calc, R.id.txtValorAferido, typed);
        click(calc, R.id.txtCalcular);
        return follow(AlcoolemiaResultadoActivity.class, 5);
    }

    /** "measured | max error | considered | code or NONE | CRIME?" as the result screen shows them. */
    private static String breathBand(String typed) throws Exception {
        AlcoolemiaResultadoActivity r = breath(typed);
        return text(r, R.id.lblMedicaoRealizada) + " | " + text(r, R.id.lblErroMaximo) + " | " + text(r, R.id.lblValorConsiderado)
                + " | " + (shown(r, R.id.cvInfracoes) ? text(r, R.id.grid_item_enquadramento) : shown(r, R.id.relWelviniaInexistente) ? "NONE" : "?")
                + (shown(r, R.id.cvCrime) ? " | CRIME" : "");
    }

    @Test
    public void breathAlcoholBandsAtTheirEdges() throws Exception {
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        while (nextStarted() != null) { } // the hub's gate
        // below 0.05 mg/L nothing is detected and the considered value shows as zero
        assertEquals("0.04 mg/L | 0.03 mg/L | 0.00 mg/L | NONE", breathBand("004"));
        assertEquals("0.05 mg/L | 0.03 mg/L | 0.01 mg/L | 516-91", breathBand("005"));
        // the crime starts at 0.34 measured
        assertEquals("0.33 mg/L | 0.03 mg/L | 0.29 mg/L | 516-91", breathBand("033"));
        assertEquals("0.34 mg/L | 0.03 mg/L | 0.30 mg/L | 516-91 | CRIME", breathBand("034"));
        // error: 0.032 below 0.4, 8% from 0.4 to 2.0, 30% above 2.0
        assertEquals("0.39 mg/L | 0.03 mg/L | 0.35 mg/L | 516-91 | CRIME", breathBand("039"));
        assertEquals("1.00 mg/L | 0.08 mg/L | 0.92 mg/L | 516-91 | CRIME", breathBand("100"));
        assertEquals("2.00 mg/L | 0.16 mg/L | 1.84 mg/L | 516-91 | CRIME", breathBand("200"));
        assertEquals("2.01 mg/L | 0.60 mg/L | 1.40 mg/L | 516-91 | CRIME", breathBand("201"));
        // a half-typed value is padded with zeros on the right: "0,5" is 0.50
        assertEquals("0.50 mg/L | 0.04 mg/L | 0.46 mg/L | 516-91 | CRIME", breathBand("05"));
    }

    /** "considered | code or NONE" for a limit key of the picker and a typed speed. */
    private static String speedBand(String limitKey, String typed) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VelocidadeResultadoActivity.class);
        i.putExtra("valorVia", limitKey);
        i.putExtra("valorAferido", typed);
        VelocidadeResultadoActivity r = launch(VelocidadeResultadoActivity.class, i);
        return text(r, R.id.lblVelocidadeConsiderada) + " | "
                + (shown(r, R.id.cvInfracoes) ? text(r, R.id.grid_item_enquadramento) : shown(r, R.id.relWelviniaInexistente) ? "NONE" : "?");
    }

    @Test
    public void speedBandsAtTheirEdges() throws Exception {
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        while (nextStarted() != null) { } // the hub's gate
        // under half the limit (7 km/h added in the driver's favour up to 60 km/h measured)
        assertEquals("29 km/h | 625-40", speedBand("r1960", "22"));
        assertEquals("30 km/h | NONE", speedBand("r1960", "23"));
        // 7 km/h off up to 107 km/h measured: at the limit is no infraction
        assertEquals("60 km/h | NONE", speedBand("r1960", "67"));
        assertEquals("61 km/h | 745-50", speedBand("r1960", "68"));
        // up to 20% over, then up to 50% over, then more
        assertEquals("72 km/h | 745-50", speedBand("r1960", "79"));
        assertEquals("73 km/h | 746-30", speedBand("r1960", "80"));
        assertEquals("90 km/h | 746-30", speedBand("r1960", "97"));
        assertEquals("91 km/h | 747-10", speedBand("r1960", "98"));
        // above 107 km/h measured the table takes about 7%
        assertEquals("120 km/h | NONE", speedBand("r19120", "129"));
        assertEquals("121 km/h | 745-50", speedBand("r19120", "130"));
        assertEquals("144 km/h | 745-50", speedBand("r19120", "155"));
        assertEquals("145 km/h | 746-30", speedBand("r19120", "156"));
        // more digits than a whole number holds: the screen opens with nothing worked out
        assertEquals(" | ", speedBand("r1960", "99999999999"));
    }
}
