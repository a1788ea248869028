/*
 * Lists CNH observation records as Curso items, choosing courses or restrictions from the "tipo"
 * extra, and puts a prompt row at index 0. onCreate reads tipo and fpa_id, loads the list and
 * binds a RestricaoAdapter. A tap on any row after the prompt opens RestricoesDetalheActivity with
 * the item's id, the same tipo and fpa_id.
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

import app.ui.adapter.RestricaoAdapter;
import app.db.CnhObservationDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import listener.OnItemClickListener;
import app.model.Curso;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class RestricoesListaActivity extends AppCompatActivity implements OnItemClickListener {
	Toolbar toolbar;
	Context context;
	TextView lblQap;
	private RecyclerView rvRestricoes;
	RestricaoAdapter adapter;
	private List restricoes = new ArrayList();
	/**
	 * Exactly "curso" selects courses; any other value selects restrictions. The same value is
	 * forwarded to the detail screen.
	 */
	String tipo;
	Integer fpaId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restricoes_lista);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		context = this;

		lblQap = (TextView) findViewById(R.id.lblQap);
		lblQap.setText(AppUtils.getAppTitle(context));

		rvRestricoes = (RecyclerView) findViewById(R.id.rv_restricoes);
		rvRestricoes.setHasFixedSize(true);
		rvRestricoes.addOnScrollListener(new RecyclerView.OnScrollListener() {
			 @Override
			 public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				 super.onScrollStateChanged(recyclerView, newState);
			 }

			 @Override
			 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				 super.onScrolled(recyclerView, dx, dy);
			 }
		 });

		Intent intent = getIntent();

		if (intent != null) {
			Bundle params = intent.getExtras();

			SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), params);

			if (params != null) {
				tipo = params.getString("tipo");
				fpaId = params.getInt("fpa_id");

				// The list is loaded only when extras exist; otherwise restricoes keeps its
				// initial empty list and the adapter shows no rows.
				restricoes = loadRestricoes(tipo);
			}
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		rvRestricoes.setLayoutManager(layoutManager);

		adapter = new RestricaoAdapter(context, restricoes);
		adapter.setListener(this);
		rvRestricoes.setAdapter(adapter);
	}

	/**
	 * Course items come from findWithPositiveCode and restriction items from findWithZeroCode,
	 * each with a matching prompt row inserted at index 0. A null tipo makes equals throw; the
	 * exception is sent to Sentry and the empty list created at the start is returned.
	 */
	public List loadRestricoes(String tipo) {
		ArrayList items = new ArrayList<>();
		CnhObservationDao openedDao = null;
		try {
			CnhObservationDao cnhObservationDao = new CnhObservationDao(context);
			cnhObservationDao.open();
			// openedDao is set only after open succeeds, so the finally block closes only a DAO
			// that actually opened.
			openedDao = cnhObservationDao;
			if (tipo.equals("curso")) {
				items = cnhObservationDao.findWithPositiveCode();
				Curso rest = new Curso();
				rest.setName("SELECIONE O CURSO");
				items.add(0, rest);
			} else {
				items = cnhObservationDao.findWithZeroCode();
				Curso rest = new Curso();
				rest.setName("SELECIONE A RESTRIÇÃO");
				items.add(0, rest);
			}
		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		} finally {
			if (openedDao != null) {
				openedDao.close();
			}
		}

		return items;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position 0 is the prompt row, so only later positions open a detail screen.
		if (position >= 1) {

			Curso restricao = (Curso) restricoes.get(position);

			Intent intent = new Intent(context, RestricoesDetalheActivity.class);
			Bundle params = new Bundle();
			// The item's id is sent under the key "codigo".
			params.putInt("codigo", restricao.getId());
			params.putString("tipo", tipo);
			params.putInt("fpa_id", fpaId);
			intent.putExtras(params);

			RestricoesListaActivity.this.startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	/**
	 * Every menu item, the toolbar's Up button included, closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();

		return true;
	}
}
