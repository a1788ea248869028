/*
 * Shows the top-level titles from Mbft2Store through SecondaryItemAdapter and sends each tap one
 * of two ways. onItemClick opens Mbft2DetailStore and counts the tapped title's distinct
 * subtitles. If there is exactly one, it goes straight to Mbft2DetalheActivity with that child's
 * id and the parent's title. Otherwise it opens Mbft2SubTituloActivity with the parent's id, which
 * lists the children. That screen in turn opens the same detail screen, so both paths end on
 * Mbft2DetalheActivity.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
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

import app.db.Mbft2DetailStore;
import app.db.Mbft2Store;
import app.model.FineEntry;
import app.model.FineItem;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.SecondaryItemAdapter;

import listener.OnItemClickListener;

public class Mbft2TituloActivity extends AppCompatActivity implements OnItemClickListener {

    Toolbar toolbar;
    Context context;
    private RecyclerView recyclerView;
    SecondaryItemAdapter adapter;
    TextView qapView;
    private List items = new ArrayList();

    /**
     * Only the toolbar and its navigation icon are recoloured here; the list rows get their look
     * from the adapter.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

    }

    /**
     * Returns every title from the store, or an empty list if opening or querying fails, so the
     * adapter never gets null.
     */
    public List loadTitles() {
        List items = new ArrayList();
        try {
            Mbft2Store store = new Mbft2Store(context);
            store.open();
            items = store.listAll();
            store.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped entry is taken from the adapter, which was built from the list returned by
        // loadTitles.
        FineEntry fineEntry = adapter.getItem(position);
        try {
            Mbft2DetailStore store = new Mbft2DetailStore(context);
            store.open();
            // With a count of exactly 1 the subtitle screen is skipped; a count of 0 or 3, for
            // example, opens the subtitle list instead.
            if (store.countDistinctSubtitles(fineEntry.getId().intValue()) == 1) {
                // The parent id is passed here without intValue(), unlike in the count call above.
                FineItem fineItem = store.findByParentId(fineEntry.getId());
                Intent intent = new Intent(context, Mbft2DetalheActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mbd2_id", fineItem.getId());
                // The detail screen shows the parent title, not the child's, because only one
                // child exists.
                bundle.putString("titulo", fineEntry.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, Mbft2SubTituloActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mb2_id", fineEntry.getId());
                bundle.putString("titulo", fineEntry.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // The store closes only after the chosen screen is started. If the lookup throws
            // first, the catch reports the error and the store is not closed.
            store.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int theme = AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft2_titulo);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapView = (TextView) findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));

        recyclerView = (RecyclerView) findViewById(R.id.rv_mbft);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Titles are loaded after the layout manager is set and before the adapter is created, so
        // the adapter starts with the full list.
        items = loadTitles();

        adapter = new SecondaryItemAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
