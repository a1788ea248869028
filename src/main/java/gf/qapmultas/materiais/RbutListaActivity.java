/*
 * Lists every row returned by RbutDao in a vertical RecyclerView through ArtigoListAdapter, then
 * routes a tap to either the section screen or the detail screen. On a tap, the Reminder's
 * getPriority() is passed as "rbu_id" and getChannel() as "titulo". RbutDetalheDao.countSections
 * decides where to go: more than one section opens RbutSecaoActivity, and otherwise
 * RbutDetalheActivity opens with an empty "secao". The extras keys must match the ones those
 * activities read. The list is loaded once, in onCreate, and the adapter holds it for the life of
 * the screen.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ArtigoListAdapter;
import app.db.RbutDao;
import app.db.RbutDetalheDao;
import app.model.Reminder;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class RbutListaActivity extends AppCompatActivity implements OnItemClickListener {
    private RecyclerView recyclerView;
    /**
     * This empty list is only a placeholder; onCreate replaces it with the result of loadItems.
     */
    private List<Reminder > items = new ArrayList<Reminder>();
    ArtigoListAdapter adapter;

    Context context;
    Toolbar toolbar;
    TextView qapView;

    /**
     * Only the toolbar and its navigation icon are recolored here; other colors come from the
     * theme set in onCreate.
     */
    private void applyTheme(){

        if(AppUtils.isDarkMode(context)) {
            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
        }else {
            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns the rows from RbutDao.getAll, or an empty list if opening or querying fails; the
     * failure is sent to Sentry and printed instead of being thrown.
     */
    public List<Reminder> loadItems(){
        List<Reminder > result = new ArrayList<Reminder>();

        try {
            RbutDao rbutDao = new RbutDao(context);
            rbutDao.open();

            result = rbutDao.getAll();
            rbutDao.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is the adapter position of the tapped row, so the Reminder comes from the same
        // list the adapter shows.
        Reminder obj = adapter.getItem(position);

        RbutDetalheDao detalheDao = null;
        try {
            detalheDao = new RbutDetalheDao(this);
            detalheDao.open();

            // A count of 2 or more opens the section list; a count of 1 or 0 goes straight to the
            // detail screen.
            if(detalheDao.countSections(obj.getPriority()) > 1){

                //open section
                Intent intent = new Intent(this, RbutSecaoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rbu_id", obj.getPriority());
                bundle.putString("titulo", obj.getChannel());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {

                //no section: open detail
                Intent intent = new Intent(this, RbutDetalheActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rbu_id", obj.getPriority());
                // An empty "secao" tells the detail screen to load content for the item as a whole
                // rather than for a named section.
                bundle.putString("secao", "");
                bundle.putString("titulo", obj.getChannel());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            // The DAO is closed whether the new activity started or an exception was caught.
            if (detalheDao != null) detalheDao.close();
        }
    }

    /**
     * Only delegates to the superclass, so transitions behave as default.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbut_lista);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        //titulo
        qapView = (TextView) findViewById(R.id.lblQap); //legenda
        qapView.setText(AppUtils.getAppTitle(context));

        //lista
        recyclerView = (RecyclerView) findViewById(R.id.rv_rbut);
        // Declares that adapter changes never change the RecyclerView's own size, so it can skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);
        // Both callbacks only call super, so scrolling has no extra behavior.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        //adapter
        items = loadItems();
        adapter = new ArtigoListAdapter(context, items);
        // Registers this activity so that row taps reach onItemClick.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Runs after toolbar and context are assigned, both of which it reads.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, finishes the activity and returns to the
        // previous screen.
        finish();
        return true;
    }
}
