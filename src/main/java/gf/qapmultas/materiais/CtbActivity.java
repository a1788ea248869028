/*
 * Shows a guidance text about the CTB, rendered from the msgCtb HTML string resource, and a button
 * that opens CtbListaActivity. onCreate sets the theme before inflating, binds the toolbar, label,
 * text and button, and then calls applyTheme to recolor them for dark or light mode. Tapping the
 * button hides the keyboard, starts the list screen and plays a slide-left transition. Any options
 * item, including the up arrow, closes the screen.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import gf.qapmultas.R;

public class CtbActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    TextView qapLabel;
    TextView ctbButton;
    TextView orientationText;
    RelativeLayout mainLayout;

    /**
     * Chooses dark or light colors and button backgrounds from AppUtils.isDarkMode. The navigation
     * icon is tinted only when it is not null.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable stateDrawable = toolbar.getNavigationIcon();
            if (stateDrawable != null) {
                stateDrawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
            ctbButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            ctbButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable stateDrawable = toolbar.getNavigationIcon();
            if (stateDrawable != null) {
                stateDrawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoes));
            ctbButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            ctbButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the layout below picks it up.
        if (AppUtils.isDarkMode(getApplicationContext())) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctb);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // context is assigned before the listener and applyTheme, which use it.
        context = this;

        ctbButton = findViewById(R.id.txtCtb);
        orientationText = findViewById(R.id.txtOrientacao);
        qapLabel = findViewById(R.id.lblQap);
        mainLayout = findViewById(R.id.layout);

        qapLabel.setText(AppUtils.getAppTitle(context));
        // Html.fromHtml turns the markup in the msgCtb resource into styled text.
        orientationText.setText(Html.fromHtml(getResources().getString(R.string.msgCtb)));

        ctbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any open soft keyboard before leaving the screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent i = new Intent(context, CtbListaActivity.class);
                startActivity(i);
                // The transition is applied right after startActivity, so the slide animation
                // plays when moving to the list.
                CtbActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        });

        // Runs after every view has been bound, because applyTheme uses each of them.
        applyTheme();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every menu item, including the home/up arrow, finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


}
