/*
 * Lists the CTVs stored in the local database in a vertical RecyclerView and opens the chosen one.
 * onCreate loads the rows once with loadCtvs, hands them to a CtvAdapter and registers this
 * activity as the adapter's click listener. On a tap, onItemClick uses the item's priority as the
 * CTV id and its channel as the title. It asks CtvDetalheDao how many sections that CTV has, then
 * starts either CtvSecaoActivity or CtvDetalheActivity with those values as extras.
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

import app.db.CtvDao;
import app.db.CtvDetalheDao;
import app.model.Alert;
import app.ui.adapter.CtvAdapter;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class CtvListaActivity extends AppCompatActivity implements OnItemClickListener{

    Context context;
    Toolbar toolbar;
    private RecyclerView recyclerView;
    CtvAdapter adapter;
    /**
     * A raw list of Alert rows; it is cast to List<Alert> when handed to the adapter, so it must
     * hold only Alert objects.
     */
    private List ctvList = new ArrayList();
    TextView qapView;
    private void applyTheme() {
        // Only the toolbar and its navigation icon change with the theme on this screen; the list
        // rows are styled by the adapter.
        if (AppUtils.isDarkMode(this.context)) {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
        } else {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
        }
    }
    /**
     * Returns the rows from CtvDao.getAll. If opening or querying throws, the exception goes to
     * Sentry and the empty list created first is returned, so the screen shows no rows instead of
     * failing.
     */
    public List loadCtvs() {
        List alertList = new ArrayList();
        try {
            CtvDao dbHelper = new CtvDao(context);
            dbHelper.open();
            alertList = dbHelper.getAll();
            dbHelper.close();
        } catch (Exception e) {

            io.sentry.Sentry.captureException(e);
            e.printStackTrace();

        }
        return alertList;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The priority field carries the CTV id and the channel field carries its title; both are
        // passed on to the next screen.
        Alert alert =  adapter.getItem(position);

        CtvDetalheDao dbHelper = null;
        try {
            dbHelper = new CtvDetalheDao(context);
            dbHelper.open();

            // A CTV with more than one section opens the section list first
            if (dbHelper.countSections(alert.getPriority()) > 1){
                // For example, a count of 3 opens the section list. A count of 1 or 0 falls to the
                // else branch and opens the text directly.
                Intent i = new Intent(context, CtvSecaoActivity.class);

                Bundle bundle = new Bundle();
                // The section list needs only the id and title; it loads its own sections from
                // this id.
                bundle.putInt("ctv_id", alert.getPriority());
                bundle.putString("titulo",alert.getChannel());

                i.putExtras(bundle);
                startActivity(i);
            }else{

                Intent i = new Intent(context, CtvDetalheActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("ctv_id", alert.getPriority());
                // An empty "secao" is the section value CtvDetalheActivity passes to getContents
                // when no section was chosen.
                bundle.putString("secao","");
                bundle.putString("titulo",alert.getChannel());

                i.putExtras(bundle);
                startActivity(i);
            }

        } catch (Exception e) {

            io.sentry.Sentry.captureException(e);
            e.printStackTrace();

        } finally {
            // startActivity does not wait for the new screen, which opens its own DAO, so closing
            // this one here does not affect it.
            if (dbHelper != null) dbHelper.close();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so that the inflated layout uses the dark or light theme.
        setTheme(AppUtils.isDarkMode(getApplicationContext())? R.style.AppThemeDark:R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ctv_lista);

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapView = findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        recyclerView = findViewById(R.id.rv_ctv);
        // Tells the RecyclerView that changes to the adapter's contents do not change the view's
        // own size.
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int dx) {
                super.onScrollStateChanged(recyclerView, dx);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // Loaded once, on the main thread, while the screen is created; the list is not refreshed
        // on returning from the detail screens.
        ctvList = loadCtvs();
        this.adapter = new CtvAdapter(this.context, (List<Alert>) this.ctvList);
        // Taps on rows are delivered to onItemClick with the adapter position.
        this.adapter.setOnItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);

        // Called after the toolbar is bound, since applyTheme reads it.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true keeps the options menu enabled.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item, including the up arrow, closes the list.
        finish();

        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
