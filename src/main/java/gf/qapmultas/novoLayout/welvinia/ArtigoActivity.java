/*
 * Shows a toolbar with the app title and a frame into which it adds the search fragment once. On
 * creation it reads the launching intent and reports the navigation with the current user's term
 * number and the extras. It keeps fpa_id for the fragment's arguments. Any options item, including
 * the Up arrow, closes the activity.
 */
package gf.qapmultas.novoLayout.welvinia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.welvinia.WelviniaSearchFragment;

import app.model.Term;

import app.util.UserSession;
import util.AppUtils;
import app.util.SettingsStore;

import gf.qapmultas.R;

import app.db.SentryNavigation;

/**
 * Hosts WelviniaSearchFragment and passes it the fpa_id extra and the saved filtrosAtivos
 * preference.
 */
public class ArtigoActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView qapLabel;
    FrameLayout contentFrame;
    /**
     * Obtained at construction and used only for the first fragment transaction in onCreate.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Stays 0 when the intent has no extras; Bundle.getInt also returns 0 when fpa_id is absent.
     */
    Integer fpaId = 0;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artigo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));
        contentFrame = (FrameLayout) findViewById(R.id.contentWelvinia);


        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            /**
             * Capturando nevegacao no sentry...
             */
            UserSession userSession = new UserSession(context);
            Term term = userSession.getUser();
            // Runs whenever an intent exists, including after recreation, and before the extras
            // null check, so the extras passed here may be null.
            SentryNavigation.reportNavigation(context, term.getTermNumber(), extras);
            if (extras != null) {
                fpaId = extras.getInt("fpa_id");
            }
        }

        // On recreation the fragment manager restores the "pesquisa" fragment itself, so adding it
        // again would stack a second copy in contentWelvinia.
        if (savedInstanceState == null) {

            Fragment searchFragment;
            FragmentTransaction ft;
            searchFragment = new WelviniaSearchFragment();
            Bundle arg = new Bundle();
            arg.putInt("fpa_id", fpaId);
            arg.putString("filtrosAtivos", SettingsStore.readPreference(context, "filtrosAtivos"));
            searchFragment.setArguments(arg);
            ft = fragmentManager.beginTransaction();
            ft.add(R.id.contentWelvinia, searchFragment, "pesquisa");
            ft.commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the menu be shown.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

}
