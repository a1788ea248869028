/*
 * Collects a measured value and forwards it to AlcoolemiaResultadoActivity under the
 * "valorAferido" extra. The input field gets a MaskWatcher built with the "#,##" pattern. The
 * button rejects empty input with a toast. Otherwise it pads the text to length 4 with
 * AppUtils.padRight, writes it back, and sends it on.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;
import app.util.MaskWatcher;

import gf.qapmultas.R;

public class AlcoolemiaCalculoActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    TextView qapLabel;
    EditText valorAferidoField;
    private TextView orientationText, calcularButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alcoolemia_calculo);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);

        calcularButton = findViewById(R.id.txtCalcular);
        orientationText = findViewById(R.id.txtOrientacao);

        valorAferidoField = findViewById(R.id.txtValorAferido);
        // Attaches the watcher built for the "#,##" pattern once, so every edit to this field
        // passes through it.
        valorAferidoField.addTextChangedListener(MaskWatcher.createMaskWatcher("#,##", valorAferidoField));

        calcularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; no other check happens before the value is
                // sent.
                if (valorAferidoField.getText().toString().equals("")) {
                    Toast.makeText(context, "Por favor, digite o valor aferido.", Toast.LENGTH_SHORT).show();
                } else {
                    // The padded text is written back into the field and then read again. The
                    // extra therefore carries the padded value, and the field still shows it if
                    // the user returns.
                    valorAferidoField.setText(AppUtils.padRight(valorAferidoField.getText().toString(), 4));
                    Intent i = new Intent(context, AlcoolemiaResultadoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("valorAferido", valorAferidoField.getText().toString());
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
        valorAferidoField.requestFocus();
        // ADJUST_PAN moves the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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
