/*
 * Shows a toolbar with an Up arrow and the app title, renders the msgEtilometro string resource as
 * HTML, and opens AlcoolemiaCalculoActivity when the txtEtilometro view is tapped. Any toolbar
 * menu selection closes the screen.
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

public class AlcoolemiaActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    TextView qapLabel;
    TextView etilometroButton;
    TextView orientationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alcoolemia);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Assigned after the toolbar setup but before getAppTitle and the click listener, both of
        // which use it.
        context = this;

        etilometroButton = findViewById(R.id.txtEtilometro);
        orientationText = findViewById(R.id.txtOrientacao);

        qapLabel = findViewById(R.id.lblQap);
        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);

        String orientacao = getResources().getString(R.string.msgEtilometro);
        // Html.fromHtml renders markup in the resource text rather than showing the tags.
        orientationText.setText(Html.fromHtml(orientacao));

        etilometroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AlcoolemiaCalculoActivity.class);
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
