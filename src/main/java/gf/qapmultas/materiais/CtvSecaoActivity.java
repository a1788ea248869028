/*
 * Lists the sections of one CTV and opens or shows the chosen one. onCreate reads "ctv_id" and
 * "titulo" from the extras, loads the sections with loadSections and builds a CtvSecaoAdapter on
 * them, with this activity as click listener. A tapped section with a positive age opens
 * CtvDetalheActivity for that id, passing its registration as the section and its phone as the
 * title. Any other section shows its city text in a dialog titled with its registration. The theme
 * is chosen before the activity is built, and applyTheme recolours the views after they are bound.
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

import app.db.CtvDetalheDao;
import app.db.SentryNavigation;
import app.model.Agent;
import app.ui.adapter.CtvSecaoAdapter;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class CtvSecaoActivity extends AppCompatActivity implements OnItemClickListener{

    Context context;
    RelativeLayout layoutMain;
    Toolbar toolbar;
    private RecyclerView recyclerView;
    CtvSecaoAdapter adapter;
    /**
     * Starts empty and stays empty when there are no extras or loading fails; the adapter is built
     * on whichever list it holds.
     */
    private List sections = new ArrayList();
    TextView qapView, titleView;
    /**
     * Besides the toolbar, this screen recolours the root layout background and the title text.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(this.context)) {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            this.layoutMain.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark));
            this.titleView.setTextColor(this.context.getResources().getColor(R.color.textTituloDark));
        } else {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            this.layoutMain.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao));
            this.titleView.setTextColor(this.context.getResources().getColor(R.color.textTitulo));
        }
    }
    /**
     * Returns CtvDetalheDao.getSections for the given id. On any exception the error goes to
     * Sentry and the empty list is returned, so the screen shows no sections.
     */
    public List loadSections(int articleId) {
        List alertList = new ArrayList();
        try {
            CtvDetalheDao dbHelper = new CtvDetalheDao(context);
            dbHelper.open();
            alertList = dbHelper.getSections(articleId);
            dbHelper.close();
        } catch (Exception e) {

            io.sentry.Sentry.captureException(e);
            e.printStackTrace();

        }
        return alertList;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A positive getAge is the id of a CTV to open; zero or a negative value means the section
        // has no CTV of its own.
        Agent agent =  adapter.getItem(position);

        if (agent.getAge() > 0){
            Intent i = new Intent(context, CtvDetalheActivity.class);

            Bundle bundle = new Bundle();
            // For example, a section with age 12 and registration "X" opens the detail screen with
            // ctv_id 12 and secao "X".
            bundle.putInt("ctv_id", agent.getAge());
            bundle.putString("secao", agent.getRegistration());
            bundle.putString("titulo", agent.getPhone());

            i.putExtras(bundle);
            startActivity(i);
        }else {
            // Sections without a CTV only show their text in a dialog
            LayoutInflater li = LayoutInflater.from(context);
            // Inflated with no parent, because the dialog supplies the container for this view.
            View lightbox = li.inflate(R.layout.lightbox_clean, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setView(lightbox);

            final TextView clean = lightbox.findViewById(R.id.txtTeste);
            // The dialog body shows the section's city text.
            clean.setText(agent.getCity());

            // Not cancelable, so back presses and taps outside do not close it; the positive
            // button still dismisses the dialog even though its listener is empty.
            alert.setCancelable(false)

                    .setTitle(agent.getRegistration())

                    .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(AppUtils.isDarkMode(getApplicationContext())? R.style.AppThemeDark:R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ctv_secao);

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(getResources().getColor(R.color.azul));

        context = this;

        qapView = findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        layoutMain = findViewById(R.id.layout);
        titleView = findViewById(R.id.lblTitulo);
        recyclerView = findViewById(R.id.rv_ctv);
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

        Intent i = getIntent();
        if (i != null){
            Bundle bundle = i.getExtras();

            // The extras bundle is reported as it is, even when it is null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);

            if (bundle != null) {
                // getInt yields 0 when "ctv_id" is absent, and that 0 is passed to loadSections.
                int articleId = bundle.getInt("ctv_id");
                sections = loadSections(articleId);

                // "titulo" must be present, because toUpperCase is called on it without a check.
                titleView.setText(bundle.getString("titulo").toUpperCase());
            }
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // Built after the extras are read, so it receives the loaded sections, or the initial
        // empty list when there were no extras.
        this.adapter = new CtvSecaoAdapter(this.context, (List<Agent>) this.sections);
        this.adapter.setOnItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);


        // Runs last, because it reads the toolbar, layout and title fields bound above.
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

        // Any selected item, including the up arrow, finishes the activity and returns to the CTV
        // list.
        finish();

        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
