/*
 * Shows the text of one CTV, or of one section of it, read from the local database. onCreate picks
 * the light or dark theme before the activity is built, inflates the layout and binds the view
 * fields. It then reads the "ctv_id", "secao" and "titulo" extras, fills the body through
 * loadContent and recolours the views with applyTheme. Both helpers use the context and view
 * fields that onCreate assigns, so they must run after those assignments. Selecting any menu item
 * closes the screen.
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

import app.db.CtvDetalheDao;
import app.db.SentryNavigation;
import app.model.Agent;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import java.util.List;

public class CtvDetalheActivity extends AppCompatActivity {

    /**
     * Assigned to this in onCreate; until then it is null, so loadContent and applyTheme cannot
     * run earlier.
     */
    Context context;
    Toolbar toolbar;
    RelativeLayout layoutRoot, bodyLayout;
    TextView titleView, contentView, qapView, cardTrack;
    /**
     * Both branches set the same views, one with the dark colour resources and one with the light
     * ones, so a view added to one branch must be added to the other.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(this.context)) {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            // The toolbar may have no navigation icon, so the tint is applied only when one
            // exists.
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            this.titleView.setTextColor(this.context.getResources().getColor(R.color.textTituloDark));
            this.layoutRoot.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark));
            this.bodyLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark));
            this.contentView.setTextColor(this.context.getResources().getColor(R.color.textCtbDark));
            this.cardTrack.setTextColor(this.context.getResources().getColor(R.color.textCardTrackDark));
            // Tints the card track's background shape with the dark fill colour instead of
            // replacing the background drawable.
            Drawable bgShape = androidx.core.graphics.drawable.DrawableCompat.wrap(this.cardTrack.getBackground());
            androidx.core.graphics.drawable.DrawableCompat.setTint(bgShape, androidx.core.content.ContextCompat.getColor(this.context, R.color.fundoCardTrackDark));
        } else {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
            Drawable overflowIcon = this.toolbar.getNavigationIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            this.titleView.setTextColor(this.context.getResources().getColor(R.color.textTitulo));
            this.layoutRoot.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao));
            this.bodyLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao));
            this.contentView.setTextColor(this.context.getResources().getColor(R.color.textCtb));
            this.cardTrack.setTextColor(this.context.getResources().getColor(R.color.textCardTrack));
            Drawable bgShape = androidx.core.graphics.drawable.DrawableCompat.wrap(this.cardTrack.getBackground());
            androidx.core.graphics.drawable.DrawableCompat.setTint(bgShape, androidx.core.content.ContextCompat.getColor(this.context, R.color.fundoCardTrack));
        }
    }
    /**
     * Opens a CtvDetalheDao and fetches the rows for the article and section. Each row's getName
     * is appended with a blank line after it, so rows "A" and "B" give "A\n\nB\n\n", and an empty
     * result gives empty text. On any exception the error goes to Sentry and the text view keeps
     * its previous text.
     */
    public void loadContent(int articleId, String sectionId) {
        CtvDetalheDao dbHelper = null;
        try {
            dbHelper = new CtvDetalheDao(context);
            dbHelper.open();
            List<Agent> content = dbHelper.getContents(articleId, sectionId);
            String text = "";
            for (Agent entry : content) {
                text += entry.getName()+"\n\n";
            }
            this.contentView.setText(text);
        } catch (Exception e) {

            io.sentry.Sentry.captureException(e);
            e.printStackTrace();

        } finally {
            // The null check covers a constructor failure, when there is no helper to close;
            // otherwise the DAO is closed whether or not the query succeeded.
            if (dbHelper != null) dbHelper.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick up its attributes.
        setTheme(AppUtils.isDarkMode(getApplicationContext())? R.style.AppThemeDark:R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ctv_detalhe);

        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        titleView = findViewById(R.id.lblTitulo);
        contentView = findViewById(R.id.lblConteudo);
        qapView = findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        layoutRoot = findViewById(R.id.layout);
        bodyLayout = findViewById(R.id.rel);
        cardTrack = findViewById(R.id.cardTrack);
        Intent i = getIntent();
        if (i != null){
            Bundle bundle = i.getExtras();
            // The extras bundle is passed on as it is, even when it is null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);
            if (bundle != null) {
                // getInt yields 0 when "ctv_id" is absent; "secao" is an empty string when the
                // list screen opens a CTV directly.
                int articleId = bundle.getInt("ctv_id");
                String sectionId = bundle.getString("secao");

                loadContent(articleId, sectionId);

                // "titulo" must be present, because toUpperCase is called on it without a check.
                titleView.setText(bundle.getString("titulo").toUpperCase());
            }
        }

        // Runs last, because it reads every view field bound above.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true keeps the options menu enabled, so the
        // toolbar's up arrow still reaches onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item, including the up arrow, finishes the activity and returns to the previous
        // screen.
        finish();

        return true;
    }
}
