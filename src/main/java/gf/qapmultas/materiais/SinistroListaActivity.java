/*
 * Lists the active root records from SinistroDao in a vertical RecyclerView and opens
 * SinistroItensActivity for a tapped row. onCreate sets context before calling loadSinistros,
 * which reads the database. It then hands the result to SinistroAdapter with this activity as its
 * click listener, and onItemClick looks the tapped item up in that adapter. The toolbar only
 * closes the screen.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SinistroAdapter;
import app.db.SinistroDao;
import app.model2.Sinistro;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class SinistroListaActivity extends AppCompatActivity implements OnItemClickListener {

	Toolbar toolbar;
	Context context;
	TextView qapLabel;
	private RecyclerView recyclerView;
	private List sinistros = new ArrayList();
	SinistroAdapter adapter;

	/**
	 * Opens the DAO on the context field, so it must run after onCreate has set that field. If
	 * opening or querying throws, the error goes to Sentry and the empty list created above is
	 * returned, so the screen shows no rows instead of failing.
	 */
	public List loadSinistros() {

		List sinistros = new ArrayList();

		try {

			SinistroDao sinistroDao = new SinistroDao(context);
			sinistroDao.open();
			sinistros = sinistroDao.getRootActive();
			sinistroDao.close();

		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		}

		return sinistros;

	}

	@Override
	public void onItemClick(View v, int position) {

		Sinistro sinistro = adapter.getItem(position);

		// The record's id and menu travel to the next screen under the keys "id" and "menu".
		Intent intent = new Intent(context, SinistroItensActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", sinistro.getId());
		bundle.putString("menu", sinistro.getMenu());
		intent.putExtras(bundle);

		startActivity(intent);
		// Replaces the default transition with the enter_from_left and exit_out_left animations.
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinistro_lista);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;

		qapLabel = (TextView) findViewById(R.id.lblQap);
		qapLabel.setText(AppUtils.getAppTitle(context));

		recyclerView = (RecyclerView) findViewById(R.id.rv_acidente);
		recyclerView.setHasFixedSize(true);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		// Set data into the view.
		sinistros = loadSinistros();
		adapter = new SinistroAdapter(context, sinistros);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Every menu item, including the Up arrow enabled in onCreate, closes the screen, because the
	 * item is never inspected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
