/*
 * Shows speed guidance text and lets the user tap the speed view to go on to
 * VelocidadeCalculoActivity. The guidance comes from the msgVelocidade string resource and is
 * parsed as HTML, so markup in that string is rendered instead of shown as text. Any toolbar item,
 * including Up, closes the screen.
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

public class VelocidadeActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView qapLabel;
    TextView velocidadeView;
	TextView orientacaoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_velocidade);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The Up arrow is shown and the toolbar title hidden; the app title goes into lblQap
		// instead.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		context = this;

		velocidadeView     = (TextView) findViewById(R.id.txtVelocidade);

		orientacaoView     = (TextView) findViewById(R.id.txtOrientacao);
		orientacaoView.setText(Html.fromHtml(getResources().getString(R.string.msgVelocidade)));

		qapLabel = (TextView) findViewById(R.id.lblQap);
	    qapLabel.setText(AppUtils.getAppTitle(context));

		velocidadeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VelocidadeCalculoActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
