package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import gf.qapmultas.materiais.*;
import gf.qapmultas.novoLayout.NovoMenu;

public class NotesTest extends AppTestBase {

    @Test
    public void probe() throws Exception {
        String email = newAccount();
        Activity hub = login(email, "senha123", NovoMenu.class);
        assertNotNull(hub);
        setUserPaid();
        while (nextStarted() != null) { }
        click(hub, R.id.menu_material);
        idle(300);
        assertTrue(clickRow(hub.findViewById(R.id.list), "NORMAS"));
        NormasActivity normas = follow(NormasActivity.class, 5);
        click(normas, R.id.txtResolucoes);
        ResolucaoListaActivity lista = follow(ResolucaoListaActivity.class, 5);
        dump(lista.getWindow().getDecorView(), "");
        RecyclerView rv = lista.findViewById(R.id.rv_resolucoes);
        layout(rv);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        ResolucaoDetalheActivity det = follow(ResolucaoDetalheActivity.class, 5);
        click(det, R.id.cvMinhasAnotacoes);
        idle(300);
        dump(det.findViewById(R.id.cvtxtMinhasAnotacoes), "");
        click(det, R.id.imgNovo);
        AnotacaoActivity nota = follow(AnotacaoActivity.class, 5);
        dump(nota.getWindow().getDecorView(), "");
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static boolean clickRow(RecyclerView list, String text) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            layout(list);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
            System.out.println("ROW " + pos + " " + h + " children=" + list.getChildCount() + " " + list.getWidth());
            if (h != null && findText(h.itemView, text) != null) {
                return h.itemView.performClick();
            }
        }
        return false;
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.hasOnClickListeners() ? " [click]" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
