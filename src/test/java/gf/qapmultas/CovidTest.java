package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.db.PrazoCovidDao;
import gf.qapmultas.funcoes.CovidActivity;
import gf.qapmultas.funcoes.CovidPrazosActivity;
import gf.qapmultas.novoLayout.NovoMenu;

public class CovidTest extends AppTestBase {

    @Test
    public void probe() throws Exception {
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        setUserPaid();
        while (nextStarted() != null) { }
        System.out.println("ROWS " + sqlValue("SELECT count(*) FROM PrazosCovid"));
        CovidActivity start = launch(CovidActivity.class);
        PrazoCovidDao d = new PrazoCovidDao(start); d.open(); d.deleteAll(); d.close();
        click(start, R.id.txtPrazos);
        idle(300);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("OFFER " + visibleTexts(offer.getWindow().getDecorView()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("WAIT " + idleUntil(() -> "2".equals(sqlValue("SELECT count(*) FROM PrazosCovid")) && !ShadowDialog.getLatestDialog().isShowing(), 30));
        click(start, R.id.txtPrazos);
        CovidPrazosActivity pr = follow(CovidPrazosActivity.class, 10);
        System.out.println("PR " + visibleTexts(pr.getWindow().getDecorView()));
        click(pr, R.id.cvEstado);
        idle(300);
        Dialog states = ShadowDialog.getLatestDialog();
        ListView lv = states.findViewById(R.id.listlightbox);
        lv.measure(0, 0); lv.layout(0, 0, 1080, 5000);
        System.out.println("STATES " + lv.getCount() + " children " + lv.getChildCount());
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.lblListItem);
            if ("São Paulo".contentEquals(t.getText())) lv.getChildAt(i).findViewById(R.id.itemSobre).performClick();
        }
        idle(1000);
        System.out.println("AFTER " + visibleTexts(pr.getWindow().getDecorView()));
    }
}
