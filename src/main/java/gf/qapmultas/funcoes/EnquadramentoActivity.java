/*
 * Lists infraction framings for a screen reached with intent extras. The framing named by enq_id
 * heads the list, followed by framings ranked from the passed id and tag lists. onCreate picks the
 * theme, binds views, reads the extras, loads the list into an EnquadramentoAdapter and wires item
 * clicks, and applyTheme then colors the toolbar and background. Tapping an item whose signed flag
 * is set opens the detail screen, passing its points value as enq_id together with the fpa_id
 * received here.
 */
package gf.qapmultas.funcoes;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters.EnquadramentoAdapter;
import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.db.SentryNavigation;
import app.model.Infraction;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class EnquadramentoActivity extends AppCompatActivity {

    Context context;
    ListView listView;
    LinearLayout layout;
    EnquadramentoAdapter adapter;
    Toolbar toolbar;
    TextView qapLabel;
    /**
     * Set from the fpa_id extra and forwarded unchanged to the detail screen; it stays 0 when no
     * extras arrive.
     */
    Integer fpaId=0;

    /**
     * Aplica as cores do tema claro ou escuro
     */
    private void applyTheme(){
        if(AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            // The navigation icon is the up arrow enabled in onCreate; it is tinted when present,
            // and the null check covers a toolbar without one.
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
        }
        else{
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon),PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Metodo para carregar as enquadramentos de acordo com parâmetros definidos na aplicação
     */
    public void loadEnquadramentos(String listEnqId,String listTagsId,int enqArtId,int match,int enqId) {
        // Any exception, including a failed lookup, is reported to Sentry and leaves the list
        // without a new adapter.
        try {
            List<Infraction> enquadramentos = new ArrayList<>();

            EnquadramentoDao enquadramentoDao = new EnquadramentoDao(this.context);
            enquadramentoDao.open();
            // The nested finally blocks close each DAO even when a query throws, before the outer
            // catch sees the error.
            try {
            Infraction enq = enquadramentoDao.getById(enqId);

            ArticleDao artDao = new ArticleDao(getApplicationContext());
            artDao.open();
            try {
                enq.setDeadline(artDao.findById(enq.getFineValue()));
            } finally {
                artDao.close();
            }

            // These flags set the head item apart from the ranked ones below; its signed flag
            // keeps whatever getById returned, so whether tapping it opens details depends on that
            // value.
            enq.setAppealed(true);
            enq.setSpeedRecorded(0);
            enquadramentos.add(enq);

            List<Infraction> avaliados = enquadramentoDao.listRankedByTags(listEnqId, listTagsId, enqArtId);
            for(Infraction item : avaliados){
                item.setSigned(true);
                item.setAppealed(false);
                enquadramentos.add(item);
            }

            } finally {
                enquadramentoDao.close();
            }

            // The adapter is built only after both DAOs are closed, from the complete list.
            this.adapter = new EnquadramentoAdapter(this.context,enquadramentos);
            this.listView.setAdapter(this.adapter);

        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Metodo inicial da activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses the dark or light style.
        if(AppUtils.isDarkMode(getApplicationContext()))
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquadramento);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        listView = (ListView) findViewById(R.id.listEnquadramento);
        layout = (LinearLayout)findViewById(R.id.layoutEnquadramento);

        // The activity itself serves as context here, used for the DAOs, the adapter and
        // navigation.
        this.context = this;
        qapLabel =  (TextView)findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(this.context));

        //RECEBIMENTO DE PARÂMETROS
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            UserSession session = new UserSession(this.context);
            // Navigation is reported with the user id and the raw extras before the extras are
            // checked for null.
            SentryNavigation.reportNavigation(this.context,session.getUser().getId(), bundle);

            if(bundle != null) {
                // Missing integer extras read as 0, and missing string extras as null.
                loadEnquadramentos(
                        bundle.getString("listEnqId"),
                        bundle.getString("listTagsId"),
                        bundle.getInt("enq_art_id"),
                        bundle.getInt("match"),
                        bundle.getInt("enq_id"));
                this.fpaId = bundle.getInt("fpa_id");
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {
                // The position argument, named id here, indexes the adapter.
                final Infraction enq = (Infraction)adapter.getItem(id);

                if(enq.getSigned()) {
                    Intent intent = new Intent(context,EnquadramentoDetalheActivity.class);
                    Bundle params = new Bundle();
                    params.putInt("enq_id",enq.getPoints());
                    params.putInt("fpa_id",fpaId);
                    intent.putExtras(params);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                }
            }
        });

        // Called last, after the toolbar's up arrow exists, so its icon can be tinted.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the up arrow, closes the screen.
        finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
