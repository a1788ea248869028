/*
 * Shows a static benefits screen under a custom toolbar, and any options-menu selection, including
 * the up arrow, closes it with a slide-out-to-the-right transition.
 */
package gf.qapmultas;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BeneficiosActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficios);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar was just called with the layout
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(getResources().getColor(R.color.azul));
        setTitle("Benefícios e Vantagens");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { super.onCreateOptionsMenu(menu); return true; }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item ID is checked, so every selected item finishes the screen.
        finish();
        overridePendingTransition( R.anim.enter_from_right, R.anim.exit_out_right );
        return true; }

}
