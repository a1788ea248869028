/*
 * Shows the accident intro screen. It sets up a toolbar with an Up arrow and no built-in title,
 * and puts the app title from AppUtils in the header label. It renders the msgAcidente string
 * resource as HTML into the orientation text, and opens AcidenteListaActivity when the txtAcidente
 * view is tapped.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import gf.qapmultas.R;

public class AcidenteActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    TextView qapLabel;
    TextView acidenteButton, orientationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acidente);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is dereferenced without a check, so setSupportActionBar must run
        // first. The built-in title is hidden because lblQap carries the title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);

        acidenteButton = findViewById(R.id.txtAcidente);
        orientationText = findViewById(R.id.txtOrientacao);

        String orientacao = getResources().getString(R.string.msgAcidente);
        // Html.fromHtml renders markup in the resource text instead of showing the tags literally.
        orientationText.setText(Html.fromHtml(orientacao));

        acidenteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AcidenteListaActivity.class);
                startActivity(i);
            }
        });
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
