/*
 * Shows guidance text rendered from an HTML string resource and two tappable labels. Each label
 * opens SinalizacaoGridActivity with tipo set to "regulamentacao" or "advertencia". No fpa_id
 * extra is sent, so the grid reads 0 for it.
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

public class SinalizacaoActivity extends AppCompatActivity {
	Toolbar toolbar;
	Context context;
	TextView txtOrientacao, txtAdvertencia, txtRegulamentacao, lblQap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinalizacao);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		context = this;

		txtOrientacao = (TextView) findViewById(R.id.txtOrientacao);

		lblQap = (TextView) findViewById(R.id.lblQap);
		lblQap.setText(AppUtils.getAppTitle(context));

		txtAdvertencia = (TextView) findViewById(R.id.txtAdvertencia);
		txtRegulamentacao = (TextView) findViewById(R.id.txtRegulamentacao);

		txtOrientacao = (TextView) findViewById(R.id.txtOrientacao);
		// Html.fromHtml turns the markup in the string resource into styled text for the TextView.
		txtOrientacao.setText(Html.fromHtml(getResources().getString(R.string.msgSinalizacao)));

		txtRegulamentacao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SinalizacaoGridActivity.class);
				Bundle params = new Bundle();
				// The value must match the string SinalizacaoGridActivity compares against; any
				// other value would show the warning signs there.
				params.putString("tipo", "regulamentacao");
				intent.putExtras(params);

				SinalizacaoActivity.this.startActivity(intent);
			}
		});

		txtAdvertencia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SinalizacaoGridActivity.class);
				Bundle params = new Bundle();
				params.putString("tipo", "advertencia");
				intent.putExtras(params);

				SinalizacaoActivity.this.startActivity(intent);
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
		// Every menu item, the toolbar's Up button included, closes this screen.
		finish();

		return true;
	}
}
