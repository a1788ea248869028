/*
 * Lists the sub-entries under one parent of the manual. onCreate reads the "mb1_id" and "titulo"
 * extras, loadSubTitulos fetches that parent's children from Mbft1DetailStore, and MbftTextAdapter
 * shows them in a vertical RecyclerView. Tapping a row with a positive id opens
 * Mbft1DetalheActivity for that child, passing its id as "mbd1_id" along with its own title. The
 * items list is shared by the adapter and the click handler, so adapter positions index straight
 * into it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.Mbft1DetailStore;
import app.model.ListaItem;
import app.ui.adapter.MbftTextAdapter;
import listener.OnItemClickListener;
import util.AppUtils;
import app.util.UserSession;

import app.db.SentryNavigation;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class Mbft1SubTituloActivity extends AppCompatActivity implements OnItemClickListener
{
    Toolbar toolbar;
    Context context;
    TextView lblQap;
    TextView lblTitulo;
    RelativeLayout layout;

    private RecyclerView recyclerView;
    MbftTextAdapter adapter;
    /**
     * Raw list of rows that onCreate replaces rather than fills. It must be assigned before the
     * adapter is built, because the adapter is handed this reference.
     */
    private List items = new ArrayList<>();

    /**
     * Recolors only the toolbar, up arrow, page background and heading; the list rows are not
     * touched here.
     */
    private void applyThemeColors() {
        if ( AppUtils.isDarkMode(context) )
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);

            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTituloMbftDark));
        }
        else
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);

            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTituloMbft));
        }
    }

    /**
     * Returns the rows whose parent is idPai, in the order listByParent gives them. If opening or
     * reading the store throws, the error goes to Sentry and the empty list made at the start is
     * returned, so the screen shows no rows instead of failing.
     */
    public List loadSubTitulos(Integer idPai) {
        List subTitulos = new ArrayList<>();
        try
        {
            final Mbft1DetailStore mbft1Store = new Mbft1DetailStore(context);
            mbft1Store.open();

            subTitulos = mbft1Store.listByParent(idPai);

            mbft1Store.close();
        }
        catch (Exception e)
        {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return subTitulos;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Items are cast to ListaItem, and a row whose id is zero or less is not opened.
        ListaItem subTitulo = (ListaItem) items.get(position);
        if ( subTitulo.getId() > 0 )
        {
            Intent intent = new Intent(context, Mbft1DetalheActivity.class);
            Bundle b = new Bundle();
            // The key changes between screens: this one reads "mb1_id", while the detail screen is
            // given "mbd1_id".
            b.putInt("mbd1_id", subTitulo.getId());
            // Passes the child's own title, which the detail screen upper-cases and checks for the
            // sheet-list phrases.
            b.putString("titulo", subTitulo.getTitulo());
            intent.putExtras(b);
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that the inflated layout uses it.
        setTheme( AppUtils.isDarkMode( getApplicationContext() ) ? R.style.AppThemeDark : R.style.AppTheme );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft1_sub_titulo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        lblTitulo = (TextView) findViewById(R.id.lblTitulo);
        recyclerView = (RecyclerView) findViewById(R.id.rv_mbft);
        lblQap = (TextView) findViewById(R.id.lblQap);
        lblQap.setText( AppUtils.getAppTitle(context) );
        layout = (RelativeLayout) findViewById(R.id.layout);

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        Intent intent = getIntent();
        if( intent != null ) {
            Bundle extras = intent.getExtras();
            // Navigation is reported with the session user's term number even when extras is null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), extras);
            if ( extras != null ) {
                // A missing "mb1_id" reads as 0, and "titulo" must be present or toUpperCase
                // throws. When extras is null, items stays the empty initial list.
                items = loadSubTitulos( extras.getInt("mb1_id") );
                lblTitulo.setText( extras.getString("titulo").toUpperCase() );
            }
        }

        LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutMgr);

        // Built after items holds its final list, so the adapter and onItemClick share the same
        // list.
        adapter = new MbftTextAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Runs last so that every view it recolors is already bound.
        applyThemeColors();

    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes this screen.
        finish();
        return true;
    }
}
