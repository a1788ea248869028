package gf.qapmultas;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import gf.qapmultas.novoLayout.NovoMenu;

public class FoldersTest extends AppTestBase {

    @Test
    public void probe() throws Exception {
        NovoMenu hub = NotesTest.hub(newAccount());
        click(hub, R.id.menu_favorito);
        idle(300);
        View tab = hub.findViewById(R.id.contentFavorito);
        for (String name : new String[]{"Trabalho", "", "Casa", "Trabalho", "Escola"}) {
            tab.findViewById(R.id.imgNovo).performClick();
            idle(200);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText in = d.findViewById(R.id.item_text);
            in.setText(name);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(300);
            System.out.println("FOLDER '" + name + "' showing=" + d.isShowing() + " error=" + in.getError());
            if (d.isShowing()) d.dismiss();
        }
        RecyclerView rv = tab.findViewById(R.id.list);
        idle(500);
        System.out.println("TEXTS " + visibleTexts(rv) + " h=" + rv.getHeight());
        System.out.println("DBO " + sqlValue("select group_concat(fpa_nome || ':' || fpa_ordem) from FavoritoPasta"));
        rv.scrollToPosition(0);
        idle(300);
        View from = rv.findViewHolderForAdapterPosition(1).itemView;
        View to = rv.findViewHolderForAdapterPosition(0).itemView;
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean lp = from.findViewById(R.id.card).performLongClick();
        System.out.println("LONG " + lp + " from=" + from.getTop() + " to=" + to.getTop() + " hh=" + from.getHeight());
        float ty = to.getTop() + 5;
        for (int i = 1; i <= 10; i++) {
            float yy = y + (ty - y) * i / 10f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, yy, 0));
            idle(100);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, ty, 0));
        idle(1500);
        System.out.println("TEXTS2 " + visibleTexts(rv));
        System.out.println("DBO2 " + sqlValue("select group_concat(fpa_nome || ':' || fpa_ordem) from FavoritoPasta"));
    }
}
