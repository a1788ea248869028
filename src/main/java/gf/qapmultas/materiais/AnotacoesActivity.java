/*
 * Shows an introductory notes screen with instruction text rendered from HTML and a button that
 * opens AnotacoesListaActivity with a slide animation. onCreate picks the dark or light theme
 * before the layout is built, finds the views, and then calls applyTheme. applyTheme recolours
 * those same views, so it must run after they are assigned.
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

public class AnotacoesActivity extends AppCompatActivity {


    Context context;
    Toolbar toolbar;

    TextView qapLabel;
    RelativeLayout rootLayout;
    TextView orientationView;
    TextView noteButton;



    /**
     * Uses the dark resource set when AppUtils.isDarkMode is true and the light set otherwise; the
     * up arrow is only tinted when the toolbar actually has a navigation icon.
     */
    private void applyTheme(){

        if (AppUtils.isDarkMode(context)){

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null){
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

            orientationView.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
            noteButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            noteButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));

        }
        else{

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null){
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            orientationView.setTextColor(context.getResources().getColor(R.color.textFuncoes));
            noteButton.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            noteButton.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the layout would be built
        // with the default theme.
        setTheme(AppUtils.isDarkMode(getApplicationContext())?R.style.AppThemeDark:R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anotacoes);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        noteButton = (TextView)findViewById(R.id.txtAnotacao);
        orientationView = (TextView)findViewById(R.id.txtOrientacao);
        qapLabel = (TextView)findViewById(R.id.lblQap);
        rootLayout = (RelativeLayout)findViewById(R.id.layout);

        qapLabel.setText(AppUtils.getAppTitle(context));
        // The instruction string holds HTML markup, so it is converted to styled text before
        // display.
        orientationView.setText(Html.fromHtml(getResources().getString(R.string.msgAnotacoes)));

        noteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Intent intent = new Intent(context,AnotacoesListaActivity.class);
                startActivity(intent);
                // Replaces the default transition with an enter-from-left animation.
                overridePendingTransition(R.anim.enter_from_left,R.anim.exit_out_left);
            }
        });

        // Called last because it reads every view field assigned above.
        applyTheme();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up arrow, simply closes this screen.
        finish();
        return true;
    }

}

//end AnotacoesActivity
