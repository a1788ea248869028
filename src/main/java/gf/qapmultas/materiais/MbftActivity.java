/*
 * Entry screen for these materials: it shows orientation text rendered from the msgMbft HTML
 * string resource and one button that opens Mbft1TituloActivity. onCreate sets the theme before
 * inflating the layout, binds the views, sets their content and the click listener, and then calls
 * applyTheme, which needs every bound view.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import gf.qapmultas.R;

public class MbftActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView volume1Button;
    TextView orientationText;
    TextView qapView;

    RelativeLayout rootLayout;

    /**
     * Besides the toolbar and background colours, this swaps the button's bordered background
     * drawable and text colour for the dark or light set, so the button matches the mode chosen in
     * onCreate.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
            volume1Button.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            volume1Button.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));

        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoes));
            volume1Button.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            volume1Button.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is chosen before super.onCreate so that the toolbar and views inflated from
        // activity_mbft use it.
        int theme = AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        volume1Button = (TextView) findViewById(R.id.txtVolume1);
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        orientationText = (TextView) findViewById(R.id.txtOrientacao);
        qapView = (TextView) findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        // Html.fromHtml turns the markup in the msgMbft resource into styled text before it is
        // shown.
        orientationText.setText(Html.fromHtml(getResources().getString(R.string.msgMbft)));

        // The volume button is a TextView with a click listener rather than a Button, and it opens
        // the first-volume title list.
        volume1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Mbft1TituloActivity.class);
                startActivity(intent);
            }
        });

        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes this screen and returns to the previous
        // one.
        finish();
        return true;
    }

}
