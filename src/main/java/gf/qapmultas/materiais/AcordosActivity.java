/*
 * Shows the agreements screen: one button opens RbutListaActivity, one opens CtvListaActivity, and
 * an HTML orientation text comes from msgAcordos. The dark or light choice from
 * AppUtils.isDarkMode is applied twice. First it picks the activity theme before the layout is
 * inflated. Then applyTheme recolors the toolbar, background, navigation icon, text and both
 * buttons once all views have been found.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import gf.qapmultas.R;

public class AcordosActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    TextView qapLabel;
    TextView ctvButton, rbutButton, orientationText;
    RelativeLayout rootLayout;

    /**
     * Both branches set the same properties, with the Dark resources in the first and the default
     * ones in the second. A view styled here must be handled in both branches, or it keeps the
     * other mode's look after a switch.
     */
    private void applyTheme() {
        boolean isDark = AppUtils.isDarkMode(context);
        if (isDark) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            // Despite the variable name, this is the toolbar's navigation (Up) icon. It is
            // null-checked because a toolbar need not have one, and SRC_IN replaces its color
            // while keeping its shape.
            Drawable overflowIcon = toolbar.getNavigationIcon();
            if (overflowIcon != null) overflowIcon.setColorFilter(context.getResources()
                    .getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
            ctvButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            ctvButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
            rbutButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            rbutButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable overflowIcon = toolbar.getNavigationIcon();
            if (overflowIcon != null) overflowIcon.setColorFilter(context.getResources()
                    .getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            orientationText.setTextColor(context.getResources().getColor(R.color.textFuncoes));
            ctvButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            ctvButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
            rbutButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            rbutButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up its attributes. The application context is used because the context field is not
        // assigned yet.
        Boolean isDark = AppUtils.isDarkMode(getApplicationContext());
        setTheme(isDark ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acordos);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;

        ctvButton = findViewById(R.id.txtCtv);
        rbutButton = findViewById(R.id.txtRbut);
        orientationText = findViewById(R.id.txtOrientacao);
        qapLabel = findViewById(R.id.lblQap);
        rootLayout = findViewById(R.id.layout);

        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);

        String orientacao = getResources().getString(R.string.msgAcordos);
        orientationText.setText(Html.fromHtml(orientacao));

        rbutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, RbutListaActivity.class);
                startActivity(i);
            }
        });

        ctvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CtvListaActivity.class);
                startActivity(i);
            }
        });
        // Runs last because it dereferences context, toolbar, rootLayout, orientationText and both
        // buttons. All of them are only assigned above.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
