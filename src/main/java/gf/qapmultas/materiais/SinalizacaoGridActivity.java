/*
 * Shows either regulation or warning signs from PlacaDao in a HeaderGridView under a one-cell
 * title header, chosen by the "tipo" extra. A tap on a sign opens SinalizacaoDetalheActivity with
 * the sign's number and the received fpa_id. Without extras, neither the header nor the adapter is
 * created.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters.GridAdapter;
import app.db.PlacaDao;
import app.db.SentryNavigation;
import app.model.Notification;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.util.HeaderGridView;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class SinalizacaoGridActivity extends AppCompatActivity {
	Toolbar toolbar;
	Context context;
	TextView lblQap;
	HeaderGridView gridPlacas;
	GridAdapter adapter = null;
	Integer fpaId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinalizacao_grid);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		context = this;

		lblQap = (TextView) findViewById(R.id.lblQap);
		lblQap.setText(AppUtils.getAppTitle(context));

		gridPlacas = (HeaderGridView) findViewById(R.id.gridPlacas);

		Intent intent = getIntent();
		if (intent != null) {

			Bundle params = intent.getExtras();

			SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), params);

			// Both the header and the adapter are set up only inside this branch, so without
			// extras adapter stays null.
			if (params != null) {
				fpaId = params.getInt("fpa_id");

				View headerView = this.getLayoutInflater().inflate(R.layout.list_item_titulo, null, false);
				TextView lblTitulo = (TextView) headerView.findViewById(R.id.lblTitulo);
				// Exactly "regulamentacao" selects the regulation title; any other value shows the
				// warning title. The same rule picks the data in loadPlacas.
				if (params.getString("tipo").equals("regulamentacao")) {
					lblTitulo.setText("Regulamentação");
				} else {
					lblTitulo.setText("Advertência");
				}
				gridPlacas.addHeaderView(headerView);

				adapter = new GridAdapter(context, loadPlacas(params.getString("tipo")));
				gridPlacas.setAdapter(adapter);
			}
		}

		gridPlacas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				// the header occupies the first row of three cells
				if (position >= 3) {
					// Subtracting 3 turns a grid position into an adapter index; for example,
					// position 5 maps to item 2.
					Notification item = (Notification) adapter.getItem(position - 3);

					Intent intent = new Intent(context, SinalizacaoDetalheActivity.class);

					Bundle params = new Bundle();
					// The sign's number is sent as pla_id, and fpaId passes through unchanged.
					params.putInt("pla_id", item.getNumber());
					params.putInt("fpa_id", fpaId);

					intent.putExtras(params);
					SinalizacaoGridActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Regulation signs come from findAllStartingWithR and any other type from
	 * findAllStartingWithA. If the DAO throws, the error is sent to Sentry and the list held at
	 * that point is returned, which is the initial empty list when the query failed. The DAO is
	 * closed in every case.
	 */
	public List loadPlacas(String tipo) {
		List items = new ArrayList<>();
		PlacaDao placaDao = null;
		try {
			placaDao = new PlacaDao(context);
			placaDao.open();

			if (tipo.equals("regulamentacao")) {
				items = placaDao.findAllStartingWithR();
			} else {
				items = placaDao.findAllStartingWithA();
			}

		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		} finally {
			if (placaDao != null) placaDao.close();
		}

		return items;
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
