/*
 * Shows the text of one item, or of one section of it, in a single TextView. onCreate reads the id
 * ("rbu_id"), section ("secao") and title ("titulo") from the launching Intent's extras.
 * loadContents then fetches rows from RbutDetalheDao and joins each row's getBrand() text, and
 * applyTheme recolors the toolbar, layouts and text for dark or light mode. RbutListaActivity
 * starts this screen with an empty section, and RbutSecaoActivity starts it with a section value.
 * applyTheme runs last because it uses every view field that onCreate assigns.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.db.RbutDetalheDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import app.model.Vehicle;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.List;

public class RbutDetalheActivity extends AppCompatActivity {
    Context context;
    TextView contentView, titleView, qapView;
    RelativeLayout layoutRoot, layoutRel;
    Toolbar toolbar;
    TextView cardTrackView;

    /**
     * Picks dark or light color resources for every view on screen. toolbar, titleView,
     * layoutRoot, layoutRel, contentView and cardTrackView must all be assigned before this runs,
     * or it throws a NullPointerException.
     */
    private void applyTheme(){
        if(AppUtils.isDarkMode(context)){

            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            // getNavigationIcon can return null, so the filter is skipped in that case; SRC_IN
            // keeps the icon's shape and replaces its color.
            if (drawable!=null) drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            //titulo
            titleView.setTextColor(context.getResources().getColor(R.color.textTituloDark));
            //layouts
            layoutRoot.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            layoutRel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            //textview conteudo
            contentView.setTextColor(context.getResources().getColor(R.color.textCtbDark));
            //cardtrack
            cardTrackView.setTextColor(context.getResources().getColor(R.color.textCardTrackDark));
            // DrawableCompat.wrap returns a drawable that setTint can tint on every API level, so
            // the card background takes the dark card color.
            Drawable resource = cardTrackView.getBackground();
            DrawableCompat.setTint(DrawableCompat.wrap(resource), ContextCompat.getColor(context, R.color
                    .fundoCardTrackDark));
        } else {

            //toolbar
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            //drawable toolbar
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable!=null) drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            //titulo
            titleView.setTextColor(context.getResources().getColor(R.color.textTitulo));
            //layouts
            layoutRoot.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            layoutRel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            //textview conteudo
            contentView.setTextColor(context.getResources().getColor(R.color.textCtb));
            //cardtrack
            cardTrackView.setTextColor(context.getResources().getColor(R.color.textCardTrack));
            // Same tinting as the dark branch, using the light card color.
            Drawable resource = cardTrackView.getBackground();
            DrawableCompat.setTint(DrawableCompat.wrap(resource), ContextCompat.getColor(context, R.color
                    .fundoCardTrack));

        }
    }

    /**
     * Opens the DAO, loads the rows for id and section, and shows their getBrand() texts, each
     * followed by two newlines. For example, rows "A" and "B" give "A\n\nB\n\n", and an empty list
     * gives "", which blanks the view. On any exception the error goes to Sentry, contentView
     * keeps its previous text, and the DAO is still closed.
     */
    public void loadContents(int id, String section){
        RbutDetalheDao rbuDao = null;
        try {
            rbuDao = new RbutDetalheDao(context);
            rbuDao.open();
            String result = "";
            List < Vehicle > items = rbuDao.getContents(id, section);
            for (Vehicle item: items) {
                result = result + item.getBrand() + "\n\n";
            }
            contentView.setText(result);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            // rbuDao stays null if the constructor throws, so close is only called on a DAO that
            // was created.
            if (rbuDao != null) rbuDao.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate and setContentView so the inflated views
        // pick up the dark or light theme.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbut_detalhe);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar was just called, so getSupportActionBar is not null here; the action
        // bar title is hidden because titleView shows the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // context must be assigned before the helpers below and before loadContents and
        // applyTheme, all of which read it.
        context = this;
        titleView = (TextView) findViewById(R.id.lblTitulo); //titulo
        contentView = (TextView) findViewById(R.id.lblConteudo); //conteudo

        titleView = (TextView) findViewById(R.id.lblTitulo); //titulo
        qapView = (TextView) findViewById(R.id.lblQap); //legenda
        qapView.setText(AppUtils.getAppTitle(context));

        layoutRoot = (RelativeLayout) findViewById(R.id.layout);
        layoutRel = (RelativeLayout) findViewById(R.id.rel);

        cardTrackView = (TextView) findViewById(R.id.cardTrack);

        int rbu_id;
        String titulo;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The navigation is reported with the session user's id and the raw extras, even when
            // the extras are null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser()
                    .getId(), bundle);

            // With no extras, nothing is loaded and the title and content keep their layout
            // defaults.
            if (bundle != null) {
                // Bundle.getInt returns 0 when "rbu_id" is absent.
                rbu_id = bundle.getInt("rbu_id");
                String section = bundle.getString("secao");
                titulo = bundle.getString("titulo");
                loadContents(rbu_id, section);
                titleView.setText(titulo.toUpperCase());
            }
        }
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every menu item, including the toolbar's up arrow, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
