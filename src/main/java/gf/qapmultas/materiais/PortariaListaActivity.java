/*
 * Lists portarias from PortariaDao in a RecyclerView and filters them through a search box.
 * searchPortarias loads the whole ordered list when the query is blank and caches it in
 * allPortarias. A non-blank query is filtered from that cache by filterPortarias and then ordered
 * by comparePortarias. Every result list starts with a header Appeal at index 0, so onItemClick
 * ignores position 0. runSearch replaces portarias and the adapter together, and the fpa_id extra
 * is passed on to PortariaDetalheActivity.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ResolucaoListAdapter;
import app.db.PortariaDao;
import app.db.SentryNavigation;
import app.model.Appeal;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.OnItemClickListener;

public class PortariaListaActivity extends AppCompatActivity implements OnItemClickListener {
    Context context;
    Toolbar toolbar;
    MultiAutoCompleteTextView txtSearch;
    RelativeLayout layoutSearch;
    ImageView imgCancel,imgSearch,imgOps;
    TextView lblQap;
    RelativeLayout relSearch;
    RelativeLayout relFundo;
    private RecyclerView rvPortarias;
    /**
     * The list behind the adapter, header included. onItemClick indexes into it, so it must always
     * be the same list the adapter shows.
     */
    private List portarias = new ArrayList<Appeal>();
    /**
     * Filled by the last blank search. Typed searches filter this list rather than querying the
     * database, so they depend on a blank load having happened first, normally the one in
     * onCreate.
     */
    private List allPortarias = new ArrayList<Appeal>();
    ResolucaoListAdapter adapter;
    /**
     * Stays 0 without extras; Bundle.getInt also returns 0 when the key is missing.
     */
    Integer fpaId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // picks it up.
        if(AppUtils.isDarkMode(getApplicationContext())){
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portaria_lista);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;

        imgOps = findViewById(R.id.imgOps);
        rvPortarias = findViewById(R.id.rv_portarias);
        txtSearch = findViewById(R.id.txtSearch);
        layoutSearch = findViewById(R.id.layout_search);
        imgCancel = findViewById(R.id.imgCancel);
        lblQap=findViewById(R.id.lblQap);
        relSearch=findViewById(R.id.rel_search);
        relFundo=findViewById(R.id.rel_fundo);
        imgSearch=findViewById(R.id.imgSearch);
        lblQap.setText(AppUtils.getAppTitle(context));

        rvPortarias.setHasFixedSize(true);
        // Both callbacks only forward to the base class.
        rvPortarias.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        Intent intent = getIntent();
        if(intent != null) {
            Bundle params = intent.getExtras();
            SentryNavigation.reportNavigation( this, new UserSession(this).getUser().getId(), params );
            if(params != null) {
                fpaId = params.getInt("fpa_id");
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPortarias.setLayoutManager(linearLayoutManager);

        // Initial load, run with the box's current text; with an empty box this fills
        // allPortarias.
        portarias = searchPortarias(txtSearch.getText().toString());

        adapter = new ResolucaoListAdapter(context, portarias);
        adapter.setListener(this);
        rvPortarias.setAdapter(adapter);

        // Enter is consumed on both key down and key up, but the search runs only on key up and
        // only when the text is not blank. The keyboard is hidden first in either case.
        txtSearch.setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey ( View v, int keyCode, KeyEvent event) {
                if ( keyCode == KeyEvent.KEYCODE_ENTER ){
                    if ( event.getAction() == KeyEvent.ACTION_UP ){
                        InputMethodManager imm = ( InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (txtSearch.getText().toString().trim().length() > 0)
                            runSearch(txtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // Only a box that becomes empty triggers a search, which restores the full list. Typing
        // just shows the clear icon, and the search waits for Enter.
        txtSearch.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (txtSearch.getText().length() == 0) {
                        imgCancel.setVisibility(View.GONE);
                        runSearch(txtSearch.getText().toString());
                    } else
                        imgCancel.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hides the keyboard, then clears the box and reloads the full list; when the box is
        // already empty, nothing else happens.
        imgCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = ( InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (txtSearch.getText().length() > 0) {
                    txtSearch.setText("");
                    runSearch(txtSearch.getText().toString());
                }
            }
        });

        // Tapping anywhere on the search bar focuses the box, moves the cursor to the end and
        // forces the keyboard open.
        layoutSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.requestFocus();
                txtSearch.setSelection(txtSearch.getText().length());
                InputMethodManager imm = ( InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(layoutSearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });

        temaPadrao();
    }

    /**
     * Chooses dark or light colours from AppUtils.isDarkMode. Both branches style the same views,
     * and the cancel icon is tinted through a DrawableCompat wrapper.
     */
    private void temaPadrao(){
        if(AppUtils.isDarkMode(context)){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            layoutSearch.setBackgroundColor(getResources().getColor(R.color.colorSearchDark));
            relSearch.setBackground(getResources().getDrawable(R.drawable.border_search_dark));
            txtSearch.setTextColor(getResources().getColor(R.color.textSearchDark));
            txtSearch.setBackgroundColor(getResources().getColor(R.color.fundoSearchDark));
            txtSearch.setHintTextColor(getResources().getColor(R.color.textHintSearchDark));
            imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_dark));
            relFundo.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));
            Drawable cancelDrawable = DrawableCompat.wrap(imgCancel.getDrawable());
            DrawableCompat.setTint(cancelDrawable, ContextCompat.getColor(context, R.color.iconSearchDark));
        }else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            layoutSearch.setBackgroundColor(getResources().getColor(R.color.colorSearch));
            relSearch.setBackground(getResources().getDrawable(R.drawable.border_search));
            txtSearch.setTextColor(getResources().getColor(R.color.textSearch));
            txtSearch.setBackgroundColor(getResources().getColor(R.color.fundoSearch));
            txtSearch.setHintTextColor(getResources().getColor(R.color.textHintSearch));
            imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
            relFundo.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));
            Drawable cancelDrawable = DrawableCompat.wrap(imgCancel.getDrawable());
            DrawableCompat.setTint(cancelDrawable, ContextCompat.getColor(context, R.color.iconSearch));
        }
    }

    /**
     * Trims and lowercases the query. A blank query reads listOrderedByYearAndNumber and stores
     * that list in allPortarias. Any other query filters allPortarias and sorts the matches. In
     * both cases a header Appeal with the comment "Portarias" is inserted at index 0, and imgOps
     * is shown only when that header is the sole element, meaning nothing matched. Errors go to
     * Sentry, and the DAO is closed in finally.
     */
    public List searchPortarias(String search) {
        String searchLow = search.trim().toLowerCase();
        PortariaDao portDao = null;
        List searchRes = null;
        try {
            portDao = new PortariaDao(context);
            portDao.open();
            if (searchLow.equals("")) {
                //empty search
                searchRes = portDao.listOrderedByYearAndNumber();
                allPortarias = searchRes;
            } else {
                //search portarias by content
                searchRes = filterPortarias(allPortarias, searchLow);
                Collections.sort( searchRes, (o1, o2) -> comparePortarias((Appeal) o1, (Appeal) o2) );
            }
            Appeal p = new Appeal();
            p.setComment("Portarias");
            searchRes.add( 0, p );
            if(searchRes.size()==1){
                imgOps.setVisibility(View.VISIBLE);
            }else{
                imgOps.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (portDao != null)
                portDao.close();
        }

        return searchRes;
    }

    // Lower phase first, then priority and count in descending order
    private static int comparePortarias(Appeal p1, Appeal p2) {
        int phase = 0;
        if ( p1.getPhase() < p2.getPhase() )
            phase = -1;
        else if ( p1.getPhase() > p2.getPhase() )
            phase = 1;
        if ( phase == 0 ) {
            phase = p2.getPriority().compareTo( p1.getPriority() );
            if ( phase == 0 ) {
                phase = p2.getCount().compareTo(p1.getCount());
            }
        }
        return phase;
    }

    /**
     * Logs the query with the user id, reruns the search, and installs a new adapter over the new
     * list so that portarias and the adapter stay in step.
     */
    public void runSearch(String search) {
        SentryNavigation.noop( this, new UserSession(this).getUser().getId(),"pesquisa="+search );
        portarias = searchPortarias(search);
        adapter = new ResolucaoListAdapter( context, portarias );
        adapter.setListener( this );
        rvPortarias.setAdapter( adapter );
    }

    /**
     * Resets every phase to 0 first, because these Appeal objects are the ones cached in
     * allPortarias and still carry the phase from the previous search. Entries without a decision
     * are skipped. The checks run in order: a count equal to the number before any slash gets
     * phase -2, a priority equal to the parsed query gets -1, and otherwise an accent-insensitive
     * substring match on the lowercased decision keeps phase 0. The query arrives already
     * lowercased from searchPortarias.
     */
    public List filterPortarias(List inputList, String search){
        List filterList = new ArrayList<Appeal>();

        for (Object aux : inputList) {
            Appeal port = (Appeal) aux;
            port.setPhase(0);
            if ( port.getDecision() == null )
                continue;
            String searchLow = search;
            if ( searchLow.contains("/") ){
                // The -1 limit keeps trailing empty parts, and only the first part is used. For
                // example, "15/2020" makes the count check compare against 15.
                String[] searchArray = searchLow.split( "/", -1 );
                searchLow = searchArray[0];
            }
            // Exact matches get a lower phase so they are listed first
            if ( port.getCount().equals( AppUtils.parseIntOrZero(searchLow)) ) {
                port.setPhase(-2);
                filterList.add(port);
                continue;
            }
            // This check parses the whole query, not the part before the slash.
            if ( port.getPriority().equals( AppUtils.parseIntOrZero(search)) ) {
                port.setPhase(-1);
                filterList.add(port);
                continue;
            }
            if ( AppUtils.stripAccents(port.getDecision().toLowerCase()).contains(AppUtils.stripAccents(search)) )
                filterList.add(port);
        }
        return filterList;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header row, so only real entries open the detail screen with their
        // filing number and fpaId.
        if (position >= 1) {
            Appeal portaria = (Appeal) portarias.get(position);
            Intent it = new Intent(context, PortariaDetalheActivity.class);
            Bundle params = new Bundle();
            params.putInt("por_id", portaria.getFilingNumber());
            params.putInt("fpa_id", fpaId);
            it.putExtras(params);
            startActivity(it);
        }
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
}
