/*
 * Lists the sections of one item and opens each section's content or shows a short note. onCreate
 * reads "rbu_id" and "titulo" from the extras, loads Vehicle rows through
 * RbutDetalheDao.getSections, and hands them to SecaoListAdapter. A tapped row with a positive
 * getYear() opens RbutDetalheActivity, using getYear() as the id, getColor() as the section and
 * getRenavam() as the title. Any other row opens a dialog titled with getColor() that shows
 * getChassis(). The adapter is built only after items is reassigned, because loadSections returns
 * a new list rather than filling the field.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SecaoListAdapter;
import app.db.RbutDetalheDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import app.model.Vehicle;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class RbutSecaoActivity extends AppCompatActivity implements OnItemClickListener {
    private RecyclerView recyclerView;
    private List<Vehicle> items = new ArrayList<Vehicle>();
    SecaoListAdapter adapter;

    Context context;
    Toolbar toolbar;
    TextView qapView, titleView;
    RelativeLayout layout;

    /**
     * Needs toolbar, layout and titleView to be assigned before it runs; the navigation icon may
     * be null and is then left untinted.
     */
    private void applyTheme(){
        if(AppUtils.isDarkMode(context)){

            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable!=null) drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            //layout
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            //titulo
            titleView.setTextColor(context.getResources().getColor(R.color.textTituloDark));

        } else {

            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable!=null) drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            //layout
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            //titulo
            titleView.setTextColor(context.getResources().getColor(R.color.textTitulo));

        }
    }

    /**
     * Returns the sections for id, or an empty list if the DAO fails; the error goes to Sentry and
     * is printed. The local list shadows the field, so callers must assign the result themselves.
     */
    public List<Vehicle> loadSections(int id){
        List<Vehicle > items = new ArrayList<Vehicle>();

        try {
            RbutDetalheDao secaoDao = new RbutDetalheDao(context);
            secaoDao.open();

            items = secaoDao.getSections(id);
            secaoDao.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return items;
    }

    @Override
    public void onItemClick(View view, int position) {
        Vehicle obj = adapter.getItem(position);
        // For example, getYear() of 7 opens the detail screen with rbu_id 7, while 0 or a negative
        // value shows the dialog instead.
        if(obj.getYear() > 0) {
            //open detail
            Intent intent = new Intent(context, RbutDetalheActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("rbu_id", obj.getYear());
            bundle.putString("secao", obj.getColor());
            bundle.putString("titulo", obj.getRenavam());
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            //openLightbox
            View lightbox;
            // Inflated with no parent because the dialog supplies its own container when the view
            // is set.
            lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_clean, null);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            mBuilder.setView(lightbox);

            TextView txtTeste = (TextView) lightbox.findViewById(R.id.txtTeste);
            txtTeste.setText(obj.getChassis());

            // setCancelable(false) stops the back key and outside taps from closing the dialog, so
            // the positive button is the only way out.
            mBuilder.setCancelable(false)
                    .setTitle(obj.getColor())
                    .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                        // The empty handler is enough because AlertDialog dismisses itself after a
                        // button click.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alertDialog = mBuilder.create();
            alertDialog.show();
        }

    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbut_secao);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        titleView = (TextView) findViewById(R.id.lblTitulo);

        //titulo
        qapView = (TextView) findViewById(R.id.lblQap); //legenda
        qapView.setText(AppUtils.getAppTitle(context));
        layout = (RelativeLayout) findViewById(R.id.layout);

        //lista
        recyclerView = (RecyclerView) findViewById(R.id.rv_rbut);
        recyclerView.setHasFixedSize(true);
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

        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            // Reports the navigation with the session user's id and the raw extras, even when the
            // extras are null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), bundle);

            // Without extras, items stays the empty field list and the title keeps its layout
            // default.
            if(bundle != null) {
                // Bundle.getInt returns 0 when "rbu_id" is missing, so the sections are then
                // looked up for id 0.
                items = loadSections(bundle.getInt("rbu_id"));
                titleView.setText(bundle.getString("titulo").toUpperCase());
            }
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        //adapter
        adapter = new SecaoListAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Runs last because it reads toolbar, layout and titleView, which are all assigned above.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes this screen.
        finish();
        return true;
    }
}
