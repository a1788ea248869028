/*
 * Top level of the manual browser: loadTitulos reads every title from Mbft1Store, and
 * MbftItemAdapter shows them in a vertical RecyclerView. On a tap, onItemClick counts the title's
 * subtitles in Mbft1DetailStore. With exactly one, it skips the subtitle list and opens
 * Mbft1DetalheActivity for that subtitle directly; otherwise it opens Mbft1SubTituloActivity with
 * the title's id. Both paths pass the title's own text as "titulo". Top-level titles come from
 * Mbft1Store, while their children come from Mbft1DetailStore.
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

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.MbftItemAdapter;
import listener.OnItemClickListener;

import app.model.Mbft1Entry;
import app.model.ListaItem;

import app.db.Mbft1Store;
import app.db.Mbft1DetailStore;

public class Mbft1TituloActivity extends AppCompatActivity implements OnItemClickListener
{

    Toolbar toolbar;
    Context context;
    TextView lblQap;
    private RecyclerView recyclerView;
    MbftItemAdapter adapter;
    /**
     * The list handed to the adapter; clicks read entries back through adapter.getItem rather than
     * from this field.
     */
    private List items = new ArrayList<>();

    /**
     * Only the toolbar and up arrow are themed here; this screen has no heading view to recolor.
     */
    private void applyThemeColors() {
        if ( AppUtils.isDarkMode(context) )
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);

        }
        else
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * Returns the rows of listAll() in that order. If the store throws, the error is reported to
     * Sentry and the empty starting list is returned.
     */
    public List loadTitulos() {
        List titulos = new ArrayList<>();
        try
        {
            final Mbft1Store mbft1Store = new Mbft1Store(context);
            mbft1Store.open();

            titulos = mbft1Store.listAll();

            mbft1Store.close();
        }
        catch (Exception e)
        {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return titulos;
    }



    @Override
    public void onItemClick(View view, int position) {
        // The tapped title is taken from the adapter by position.
        Mbft1Entry titulo = adapter.getItem(position);
        try
        {
            final Mbft1DetailStore mbft1Store = new Mbft1DetailStore(context);
            mbft1Store.open();

            //caso tenha apenas 1 subtitulo, já abre diretamente o detalhe
            if ( mbft1Store.countDistinctSubtitles(titulo.getId()) == 1 )
            {
                // With a count of exactly 1, findByParentId gives that single child. For example,
                // title id 4 with one child row 57 opens the detail with "mbd1_id" 57 but the
                // parent's title text. A count of 0, or of 2 and up, takes the else branch.
                ListaItem subTitulo = mbft1Store.findByParentId(titulo.getId());
                Intent intent = new Intent(context, Mbft1DetalheActivity.class);
                Bundle b = new Bundle();
                b.putInt("mbd1_id", subTitulo.getId());
                b.putString("titulo", titulo.getTitulo());
                intent.putExtras(b);
                startActivity(intent);
            } else
            {
                Intent intent = new Intent(context, Mbft1SubTituloActivity.class);
                Bundle b = new Bundle();
                // "mb1_id" is the key Mbft1SubTituloActivity reads to list this parent's children.
                b.putInt("mb1_id", titulo.getId());
                b.putString("titulo", titulo.getTitulo());
                intent.putExtras(b);
                startActivity(intent);
            }

            // The store is closed after startActivity, so it stays open through both lookups. An
            // exception from either lookup is sent to Sentry and no screen opens.
            mbft1Store.close();
        }
        catch (Exception e)
        {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so that the inflated layout uses it.
        setTheme( AppUtils.isDarkMode( getApplicationContext() ) ? R.style.AppThemeDark : R.style.AppTheme );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft1_titulo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        lblQap = (TextView) findViewById(R.id.lblQap);
        lblQap.setText( AppUtils.getAppTitle(context) );

        recyclerView = (RecyclerView) findViewById(R.id.rv_mbft);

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

        LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutMgr);

        // Titles are loaded before the adapter is built, so it starts with the full list.
        items = loadTitulos();

        adapter = new MbftItemAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Runs last so that the toolbar and its up arrow already exist.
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
