package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gf.qapmultas.materiais.EquipamentoActivity;
import gf.qapmultas.materiais.EquipamentoDetalheActivity;
import gf.qapmultas.materiais.EquipamentoListaActivity;

public class EquipmentTest extends AppTestBase {

    @Test
    public void searchOpensDetailWithInfractionsAndSavesToNewFolder() throws Exception {
        EquipamentoActivity start = openMaterialTile("EQUIPAMENTOS", EquipamentoActivity.class);
        assertNotNull(start);
        click(start, R.id.txtEquipamento);
        EquipamentoListaActivity list = follow(EquipamentoListaActivity.class, 10);
        assertNotNull(list);
        RecyclerView rv = list.findViewById(R.id.rv_equipamentos);
        System.out.println("LIST " + rv.getAdapter().getItemCount() + " " + visibleTexts(rv));
        type(list, R.id.txtSearch, "cinto seg");
        rv = list.findViewById(R.id.rv_equipamentos);
        System.out.println("FILTER " + rv.getAdapter().getItemCount());
        clickListRow(list, R.id.rv_equipamentos, 0);
        EquipamentoDetalheActivity detail = follow(EquipamentoDetalheActivity.class, 10);
        assertNotNull(detail);
        System.out.println("DETAIL " + visibleTexts(detail.getWindow().getDecorView()));
        System.out.println("INFR " + visibleTexts(detail.findViewById(R.id.layoutInfracoes)));
        click(detail, R.id.fav);
        idle(300);
        Dialog fav = ShadowDialog.getLatestDialog();
        System.out.println("FAVDLG " + fav + " " + visibleTexts(fav.getWindow().getDecorView()));
        fav.findViewById(R.id.imgNovo).performClick();
        idle(300);
        AlertDialog nf = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("NEWDLG " + visibleTexts(nf.getWindow().getDecorView()));
        nf.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("ERR " + ((EditText) nf.findViewById(R.id.item_text)).getError() + " showing " + nf.isShowing());
        ((EditText) nf.findViewById(R.id.item_text)).setText("Fiscalização");
        nf.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        System.out.println("showing " + nf.isShowing());
        click(detail, R.id.fav);
        idle(300);
        fav = ShadowDialog.getLatestDialog();
        System.out.println("FAVDLG2 " + visibleTexts(fav.getWindow().getDecorView()));
    }
}
