/*
 * Lists the sections of one traffic-code chapter, given by the "ctb_id" extra, and handles taps on
 * them. onCreate reads the extras, loads the sections through ArtigoDao in loadSections, and
 * passes them to a CtbSecaoAdapter. onItemClick maps the adapter's positions back to that same
 * list. A section whose getServiceYears value is positive opens CtbDetalheActivity for its
 * content; any other section shows its getDepartment text in a dialog.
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

import app.ui.adapter.CtbSecaoAdapter;
import app.db.ArtigoDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import app.model.Officer;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class CtbSecaoActivity extends AppCompatActivity implements OnItemClickListener {

    Toolbar toolbar;
    Context context;
    TextView lblTitulo;
    TextView lblQap;
    private RecyclerView recyclerView;
    CtbSecaoAdapter adapter;
    RelativeLayout layout;

    /**
     * Starts empty so the adapter still gets a list when the intent has no extras or loading
     * fails.
     */
    private List<Officer> sections = new ArrayList<>();

    private void applyTheme(){
        if(AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTituloDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTitulo));
        }
    }

    /**
     * Returns the sections for the chapter key. If opening or querying throws, the error goes to
     * Sentry and the empty list is returned.
     */
    public List loadSections(int ctb_id){
        List<Officer> lst = new ArrayList<>();
        try {
            ArtigoDao db = new ArtigoDao(context);
            db.open();
            lst = db.listSectionsByChapter(ctb_id);
            db.close();
        }catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }

        return lst;
    }

    @Override
    public void onItemClick(View view, int position) {
        Officer secao = adapter.getItem(position);
        // getServiceYears serves as the chapter key for the detail screen. A section with 0 or
        // less has no content screen and shows a dialog instead.
        if(secao.getServiceYears() > 0) {
            Intent intent = new Intent(context, CtbDetalheActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ctb_id", secao.getServiceYears());
            bundle.putString("titulo", secao.getRegion());
            // getUnit is sent as "secao", which CtbDetalheActivity passes with ctb_id to its
            // content query. The same value is the dialog title below.
            bundle.putString("secao", secao.getUnit());
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
        }else{
            LayoutInflater inflater = LayoutInflater.from(context);
            final View lightBoxView = inflater.inflate(R.layout.lightbox_clean, null);
            // Built with the platform AlertDialog on the plain context, so unlike the chapter
            // list's dialog it gets no dark-mode theme wrapper.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(lightBoxView);
            TextView textView = lightBoxView.findViewById(R.id.txtTeste);
            textView.setText(secao.getDepartment());

            // Not cancelable: only the button, which dismisses the dialog by default, closes it.
            builder.setCancelable(false).setTitle(secao.getUnit()).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflate with the dark or light
        // style.
        int theme = R.style.AppTheme;
        if(AppUtils.isDarkMode(getApplicationContext())) {
            theme = R.style.AppThemeDark;
        }
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctb_secao);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;
        lblTitulo = findViewById(R.id.lblTitulo);
        lblQap = findViewById(R.id.lblQap);
        recyclerView = findViewById(R.id.rv_ctb);
        layout = findViewById(R.id.layout);
        lblQap.setText(AppUtils.getAppTitle(context));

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
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
            // Reported before the null check, so the navigation is logged even when there are no
            // extras.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);
            if (bundle != null) {

                // Sections are loaded before the adapter is built, so the adapter starts with the
                // loaded list rather than the empty one.
                sections = loadSections(bundle.getInt("ctb_id"));
                lblTitulo.setText(bundle.getString("titulo").toUpperCase());

            }
        }

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        adapter = new CtbSecaoAdapter(context, sections);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Applied last, once the toolbar, layout and title have been found.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, closes the screen with the slide-out animation.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);

        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
