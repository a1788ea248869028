/*
 * Shows one stored entry in full: the "id" extra selects the SinistroDao row whose content fills
 * the body, and the "titulo" extra is shown upper-cased as the heading. Theme, toolbar, icon tint,
 * backgrounds and body text color all follow AppUtils.isDarkMode, checked once before the layout
 * is inflated and again after the views are bound. Each opening is reported through
 * SentryNavigation with the session user's id and the extras.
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

import app.db.SentryNavigation;
import app.db.SinistroDao;
import gf.qapmultas.R;
import app.model2.Sinistro;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

public class SinistroDetalheActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView lblTitulo, lblConteudo, lblQap;
    RelativeLayout layout, rel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Boolean darkMode = AppUtils.isDarkMode(getApplicationContext());
        // setTheme has to run before super.onCreate and setContentView for the chosen style to
        // reach the inflated views.
        setTheme(darkMode ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinistro_detalhe);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.context = this;

        this.lblTitulo = (TextView) findViewById(R.id.lblTitulo);
        this.lblConteudo = (TextView) findViewById(R.id.lblConteudo);

        this.lblQap = (TextView) findViewById(R.id.lblQap);
        this.lblQap.setText(AppUtils.getAppTitle(this.context));

        this.layout = (RelativeLayout) findViewById(R.id.layout);
        this.rel = (RelativeLayout) findViewById(R.id.rel);

        Intent intentActual = getIntent();
        if (intentActual != null) {
            Bundle params = intentActual.getExtras();
            UserSession userSession = new UserSession(this.context);
            // The report is sent even when the extras are null, because it happens before the null
            // check below.
            SentryNavigation.reportNavigation(this.context, userSession.getUser().getId(), params);
            if (params != null) {
                // Bundle.getInt returns 0 when "id" is absent, so a missing id makes the DAO look
                // up row 0.
                loadConteudo(params.getInt("id"));
                this.lblTitulo.setText(params.getString("titulo").toUpperCase());
            }
        }

        applyThemeColors();
    }

    /**
     * Colors set here override those from the layout after inflation; SRC_IN keeps the navigation
     * icon's shape but paints it in a single flat color, and the icon is null-checked because a
     * toolbar may have none.
     */
    private void applyThemeColors() {
        if (AppUtils.isDarkMode(context)){
            this.toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

            Drawable toolbarIcon = this.toolbar.getNavigationIcon();
            if(toolbarIcon != null){
                toolbarIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

            this.layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            this.rel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            this.lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtbDark));
        } else {
            this.toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            Drawable toolbarIcon = this.toolbar.getNavigationIcon();
            if(toolbarIcon != null){
                toolbarIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }

            this.layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            this.rel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            this.lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtb));
        }
    }

    /**
     * Opens and closes its own DAO for the lookup; any exception while opening or reading is sent
     * to Sentry and the body keeps whatever text the layout gave it.
     */
    public void loadConteudo(int id){
        SinistroDao dao = null;
        try {
            dao = new SinistroDao(this.context);
            dao.open();
            Sinistro data = dao.getById(id);
            this.lblConteudo.setText(data.getContent());
        } catch(Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if(dao != null) dao.close();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Any menu item, including the up arrow, closes the screen with the right-side slide, the
     * mirror of the left-side slide callers use to open it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }
}
