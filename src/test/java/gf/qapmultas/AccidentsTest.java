package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.SinistroDao;
import gf.qapmultas.materiais.*;

public class AccidentsTest extends AppTestBase {

    @Test
    public void probe() throws Exception {
        SinistroActivity start = openMaterialTile("SINISTROS", SinistroActivity.class);
        assertNotNull(start);
        SinistroDao d = new SinistroDao(start); d.open(); d.deleteAll(); d.close();
        click(start, R.id.txtSinistro);
        idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("OFFER " + visibleTexts(offer.getWindow().getDecorView()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("WAIT " + idleUntil(() -> "5".equals(sqlValue("SELECT count(*) FROM SinistroTransito")) && !ShadowDialog.getLatestDialog().isShowing(), 30));
        click(start, R.id.txtSinistro);
        SinistroListaActivity list = follow(SinistroListaActivity.class, 10);
        System.out.println("LIST " + visibleTexts(list.findViewById(R.id.rv_acidente)));
        clickListRow(list, R.id.rv_acidente, 0);
        SinistroItensActivity items = follow(SinistroItensActivity.class, 10);
        RecyclerView rv = items.findViewById(R.id.rv_acidente);
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920);
        System.out.println("ITEMS " + visibleTexts(items.getWindow().getDecorView()));
        clickListRow(items, R.id.rv_acidente, 2);
        SinistroDetalheActivity det = follow(SinistroDetalheActivity.class, 10);
        System.out.println("DET " + visibleTexts(det.getWindow().getDecorView()));
        clickListRow(items, R.id.rv_acidente, 1);
        ConceitoseDefinicoesDetalhe cd = follow(ConceitoseDefinicoesDetalhe.class, 10);
        System.out.println("CD " + visibleTexts(cd.getWindow().getDecorView()));
        AcidenteActivity old = launch(AcidenteActivity.class);
        click(old, R.id.txtAcidente);
        AcidenteListaActivity ol = follow(AcidenteListaActivity.class, 10);
        System.out.println("OLD " + ((RecyclerView) ol.findViewById(R.id.rv_acidente)).getAdapter().getItemCount());
    }
}
