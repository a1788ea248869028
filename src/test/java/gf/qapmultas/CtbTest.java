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

public class CtbTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        Activity a = login(newAccount(), "senha123", NovoMenu.class);
        assertNotNull(a);
        setUserPaid();
        while (nextStarted() != null) { }
        NovoMenu hub = launch(NovoMenu.class);
        idle(500);
        while (nextStarted() != null) { }
        click(hub, R.id.menu_ctb);
        CtbListaActivity lista = follow(CtbListaActivity.class, 5);
        System.out.println("DUMP1 " + texts(lista.getWindow().getDecorView()));
        row(lista, R.id.rv_ctb, 2);
        CtbSecaoActivity secao = follow(CtbSecaoActivity.class, 5);
        System.out.println("DUMP2 " + texts(secao.getWindow().getDecorView()));
        row(secao, R.id.rv_ctb, 1);
        CtbDetalheActivity det = follow(CtbDetalheActivity.class, 5);
        System.out.println("DUMP3 " + texts(det.getWindow().getDecorView()));
        row(lista, R.id.rv_ctb, 3);
        ConteitoseDefinicoesLista gl = follow(ConteitoseDefinicoesLista.class, 5);
        System.out.println("DUMP4 " + texts(gl.getWindow().getDecorView()));
        row(gl, R.id.rv_conceitos, 0);
        ConceitoseDefinicoesDetalhe gd = follow(ConceitoseDefinicoesDetalhe.class, 5);
        System.out.println("DUMP5 " + texts(gd.getWindow().getDecorView()));
    }

    static void row(Activity a, int id, int pos) {
        RecyclerView rv = a.findViewById(id);
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        h.itemView.performClick();
    }

    static String dump(View v) { return texts(v); }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
