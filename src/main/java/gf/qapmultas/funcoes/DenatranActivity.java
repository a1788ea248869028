/*
 * Shows a menu screen for transit regulations. Three text entries open the resolution, ordinance
 * and deliberation list screens, an info icon opens a help dialog, and an HTML string resource is
 * rendered as guidance text. All setup happens in onCreate, where views are bound and click
 * listeners attached, and any options item, such as the toolbar's up arrow, closes the screen.
 */
package gf.qapmultas.funcoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import gf.qapmultas.R;
import gf.qapmultas.materiais.DeliberacaoListaActivity;
import gf.qapmultas.materiais.PortariaListaActivity;
import gf.qapmultas.materiais.ResolucaoListaActivity;

public class DenatranActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    ImageView infoImage;
    TextView resolucoesView,portariasView,deliberacoesView,orientacaoView;

    /**
     * Holds the most recently shown help dialog; each tap on the info icon builds a new one and
     * replaces it here.
     */
    AlertDialog dialog=null;
    int counter=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denatran);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setTitle("DENATRAN / CONTRAN");
        toolbar.setTitleTextColor(ContextCompat.getColor(
                this,R.color.azul));

        // The application context is used only to build the navigation intents; the activities
        // themselves are started from this activity.
        context = getApplicationContext();

        resolucoesView = (TextView) findViewById(R.id.txtResolucoes);
        portariasView = (TextView) findViewById(R.id.txtPortarias);
        deliberacoesView = (TextView) findViewById(R.id.txtDeliberacoes);
        orientacaoView = (TextView) findViewById(R.id.txtOrientacao);

        infoImage = (ImageView) findViewById(R.id.imgInfo);

        // Html.fromHtml turns the markup in the string resource into styled text for display.
        orientacaoView.setText(Html.fromHtml(getResources().getString(R.string.msgDenatran)));

        // Each tap inflates a fresh lightbox layout, filled with the info icon and the formatted
        // text of msgSaibaMaisDenatran.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater li = LayoutInflater.from(DenatranActivity.this);
                View promptsView = li.inflate(R.layout.lightbox_alert, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DenatranActivity.this);
                alertDialogBuilder.setView(promptsView);

                TextView texto = (TextView) promptsView.findViewById(R.id.txtTeste);
                ImageView icone = (ImageView) promptsView.findViewById(R.id.iconLightBox);
                icone.setImageResource(R.drawable.info2);
                texto.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisDenatran)));

                // Because the dialog is not cancelable, back presses and outside taps leave it
                // open; the FECHAR button, whose handler is empty, closes it through the dialog's
                // default dismissal on button click.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        });

                dialog = alertDialogBuilder.create();
                dialog.show();

            }
        });

        resolucoesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ResolucaoListaActivity.class);
                startActivity(intent);
                // The transition is applied right after startActivity so the new screen slides in
                // with these animations; the same pattern repeats for the other two entries.
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        });

        portariasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PortariaListaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        });

        deliberacoesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DeliberacaoListaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with only what the superclass adds, so the options menu has no items of its
        // own.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every options item ends the activity, including the home/up arrow enabled in onCreate.
        finish();

        return true;
    }

}
