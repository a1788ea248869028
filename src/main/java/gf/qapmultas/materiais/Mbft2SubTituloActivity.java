/*
 * Lists the child detail entries of one parent record, whose id comes from the "mb2_id" extra, in
 * a RecyclerView through PrimaryItemAdapter. onCreate loads the list before it builds the adapter,
 * and the same items list backs both the adapter and onItemClick, so a clicked position indexes
 * the rows that are shown. Tapping an entry with a positive id opens Mbft2DetalheActivity with
 * that id and the entry's title.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.Mbft2DetailStore;
import app.db.SentryNavigation;
import app.model.FineItem;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.PrimaryItemAdapter;

import listener.OnItemClickListener;

public class Mbft2SubTituloActivity extends AppCompatActivity implements OnItemClickListener {

    Toolbar toolbar;
    Context context;
    private RecyclerView recyclerView;
    PrimaryItemAdapter adapter;
    TextView titleView;
    TextView qapView;
    RelativeLayout rootLayout;
    /**
     * Raw list shared with the adapter. If the intent has no extras it stays empty, and the screen
     * shows no rows.
     */
    private List items = new ArrayList();

    /**
     * Sets dark or light colours on the toolbar, the background, the navigation icon and the
     * title. It needs the views bound in onCreate.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            titleView.setTextColor(context.getResources().getColor(R.color.textTituloMbftDark));

        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            titleView.setTextColor(context.getResources().getColor(R.color.textTituloMbft));

        }

    }

    /**
     * Returns the store's children of mb_id. When opening or querying fails, it returns the empty
     * list created above, so callers never get null from the catch path.
     */
    public List loadItems(Integer mb_id) {
        List items = new ArrayList();
        try {
            Mbft2DetailStore store = new Mbft2DetailStore(context);
            store.open();
            items = store.listByParent(mb_id);
            store.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The cast works only if listByParent returns FineItem objects; the adapter receives this
        // same list.
        FineItem fineItem = (FineItem) items.get(position);
        // Entries whose id is 0 or less do not react to a tap, so placeholder rows open nothing.
        if (fineItem.getId() > 0) {
            Intent intent = new Intent(context, Mbft2DetalheActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mbd2_id", fineItem.getId());
            bundle.putString("titulo", fineItem.getTitle());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int theme = AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft2_sub_titulo);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapView = (TextView) findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.lblTitulo);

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

        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), b);
            if (b != null) {
                // The list is loaded before the adapter is built below, so the adapter starts with
                // these rows and needs no later refresh.
                items = loadItems(b.getInt("mb2_id"));
                // A bundle that has "mb2_id" but no "titulo" makes toUpperCase throw here.
                titleView.setText(b.getString("titulo").toUpperCase());
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same list object that onItemClick indexes.
        adapter = new PrimaryItemAdapter(context, items);
        // This activity is the row-click listener, so taps arrive at onItemClick with the adapter
        // position.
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
        // Any menu item, including the up arrow, closes the screen with the default transition.
        finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
