/*
 * Shows a searchable vertical list of DeadlineStatus records read through ResolucaoDao, with a
 * synthetic title row at index 0, and opens ResolucaoDetalheActivity for a tapped row. onCreate
 * first loads the full list using the still-empty search text, and that load also fills the
 * allResolucoes cache. Later non-empty searches filter that cache in memory and sort the result
 * instead of querying the database again. A search runs when Enter is released with non-blank
 * text, and a full reload runs whenever the field becomes empty. Each search replaces the adapter,
 * and the fpa_id extra is forwarded unchanged to the detail screen.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ResolucaoAdapter;
import app.db.ResolucaoDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import listener.OnItemClickListener;
import app.model.DeadlineStatus;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResolucaoListaActivity extends AppCompatActivity implements OnItemClickListener {
	Toolbar toolbar;
	Context context;
	ImageView imgOps, imgCancel, imgSearch;
	MultiAutoCompleteTextView txtSearch;
	RelativeLayout layoutSearch, relSearch, relFundo;
	TextView lblQap;
	private RecyclerView rvResolucoes;
	ResolucaoAdapter adapter;
	/**
	 * Holds exactly what the current adapter shows, title row included, so onItemClick can index
	 * it directly by adapter position; it must be reassigned together with the adapter.
	 */
	private List resolucoes = new ArrayList();
	/**
	 * Cache of the last full database load, replaced only when the query is empty. It is the same
	 * list object that later receives the title row at index 0, so that row is part of the cache
	 * too.
	 */
	private List allResolucoes = new ArrayList();
	/**
	 * Stays 0 when no fpa_id extra is present, because Bundle.getInt returns 0 for a missing key.
	 */
	Integer fpaId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is chosen before super.onCreate and setContentView so that the inflated views
		// pick up the right styles.
		boolean isDark = AppUtils.isDarkMode(getApplicationContext());
		if (isDark) {
			setTheme(R.style.AppThemeDark);
		} else {
			setTheme(R.style.AppTheme);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolucao_lista);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		context = this;

		imgOps = (ImageView) findViewById(R.id.imgOps);
		rvResolucoes = (RecyclerView) findViewById(R.id.rv_resolucoes);
		txtSearch = (MultiAutoCompleteTextView) findViewById(R.id.txtSearch);
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		relSearch = (RelativeLayout) findViewById(R.id.rel_search);
		relFundo = (RelativeLayout) findViewById(R.id.rel_fundo);
		imgCancel = (ImageView) findViewById(R.id.imgCancel);
		imgSearch = (ImageView) findViewById(R.id.imgSearch);

		lblQap = (TextView) findViewById(R.id.lblQap);
		lblQap.setText(AppUtils.getAppTitle(context));

		rvResolucoes.setHasFixedSize(true);
		rvResolucoes.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

			// Runs before fpa_id is read and receives the raw extras, which may be null.
			SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), params);

			if (params != null) {
				fpaId = params.getInt("fpa_id");
			}
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		rvResolucoes.setLayoutManager(layoutManager);

		// The field is empty here, so this takes the full-load path that fills allResolucoes; any
		// later filtering search depends on this call having run first.
		resolucoes = loadResolucoes(txtSearch.getText().toString());
		adapter = new ResolucaoAdapter(context, resolucoes);
		adapter.setListener(this);
		rvResolucoes.setAdapter(adapter);

		// Enter is consumed on both key down and key up, but the search runs only on ACTION_UP.
		// Blank or whitespace-only text just hides the keyboard and leaves the list as it is.
		txtSearch.setOnKeyListener(new View.OnKeyListener() {
			 @Override
			 public boolean onKey(View v, int keyCode, KeyEvent event) {
				 if (keyCode == KeyEvent.KEYCODE_ENTER) {
					 if (event.getAction() == KeyEvent.ACTION_UP) {
						 InputMethodManager inputManager = (InputMethodManager) context.getSystemService(
								 Context.INPUT_METHOD_SERVICE);

						 inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						 if (txtSearch.getText().toString().trim().length() > 0) {
							 searchResolucoes(txtSearch.getText().toString());
						 }
					 }

					 return true;
				 }

				 return false;
			 }
		 });

		// Typing does not filter live; a non-empty field only shows the cancel icon. When the
		// field becomes empty, the list is reloaded from the database and the cache is refreshed.
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (txtSearch.getText().length() == 0) {
						imgCancel.setVisibility(View.GONE);
						searchResolucoes(txtSearch.getText().toString());
					} else {
						imgCancel.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Sentry.captureException(e);
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Hides the keyboard, clears the field and reloads the full list; it does nothing beyond
		// hiding the keyboard when the field is already empty.
		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (txtSearch.getText().length() > 0) {
					txtSearch.setText("");
					searchResolucoes(txtSearch.getText().toString());
				}
			}
		});

        // A tap anywhere on the search bar focuses the field, moves the cursor to the end of the
        // text and toggles the soft keyboard.
        layoutSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                txtSearch.requestFocus();
				txtSearch.setSelection(txtSearch.getText().length());

                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInputFromWindow(layoutSearch.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });

		// Runs last because it tints the toolbar's navigation icon, which exists only after
		// setDisplayHomeAsUpEnabled, and the views found above.
		applyThemeColors();
	}

	/**
	 * Uses the same dark-mode check as onCreate's theme choice. Both branches style the same set
	 * of views, so a view added to one branch needs a counterpart in the other.
	 */
	private void applyThemeColors() {
		boolean isDark = AppUtils.isDarkMode(context);

		if (isDark) {

			toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
			Drawable upArrow = toolbar.getNavigationIcon();
			// The navigation icon can be absent, so the tint is applied only when it exists.
			if (upArrow != null) {
				upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
			}

            layoutSearch.setBackgroundColor(context.getResources().getColor(R.color.colorSearchDark));

			relSearch.setBackground(context.getResources().getDrawable(R.drawable.border_search_dark));

            txtSearch.setTextColor(context.getResources().getColor(R.color.textSearchDark));
            txtSearch.setBackgroundColor(context.getResources().getColor(R.color.fundoSearchDark));
            txtSearch.setHintTextColor(context.getResources().getColor(R.color.textHintSearchDark));

			imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search_dark));

			relFundo.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

			Drawable drawableSearch = DrawableCompat.wrap(imgCancel.getDrawable());
			DrawableCompat.setTint(drawableSearch, ContextCompat.getColor(context,R.color.iconSearchDark));

		} else {

			toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
			Drawable upArrow = toolbar.getNavigationIcon();
			if (upArrow != null) {
				upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
			}

            layoutSearch.setBackgroundColor(context.getResources().getColor(R.color.colorSearch));

            relSearch.setBackground(context.getResources().getDrawable(R.drawable.border_search));

            txtSearch.setTextColor(context.getResources().getColor(R.color.textSearch));
            txtSearch.setBackgroundColor(context.getResources().getColor(R.color.fundoSearch));
            txtSearch.setHintTextColor(context.getResources().getColor(R.color.textHintSearch));

            imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search));

			relFundo.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

			Drawable drawableSearch = DrawableCompat.wrap(imgCancel.getDrawable());
			DrawableCompat.setTint(drawableSearch, ContextCompat.getColor(context,R.color.iconSearch));
		}
	}

	/**
	 * Sort order for filtered results. Items are first ordered by counter ascending, so phase
	 * matches (-2) come before year matches (-1) and text matches (0). Ties are then broken by
	 * year descending, then phase descending, then label ascending. For example, two text matches
	 * dated 2019 and 2021 put 2021 first. Labels are non-null here because filterResolucoes drops
	 * entries with a null label.
	 */
	private static int compareResolucoes(DeadlineStatus firstItem, DeadlineStatus secondItem) {
		int counterDiff = Integer.compare(firstItem.getCounter(), secondItem.getCounter());
		if (counterDiff != 0) {
			return counterDiff;
		}

		int yearDiff = Integer.compare(AppUtils.parseYearFromDate(secondItem.getDescription()),
				AppUtils.parseYearFromDate(firstItem.getDescription()));
		if (yearDiff != 0) {
			return yearDiff;
		}

		int noticeNumber = secondItem.getPhase().compareTo(firstItem.getPhase());
		if (noticeNumber != 0) {
			return noticeNumber;
		}

		return firstItem.getLabel().compareTo(secondItem.getLabel());
	}

	/**
	 * Trims and lowercases the query. An empty query reloads every record and refreshes the cache;
	 * otherwise the cache is filtered and sorted. Either way the title row is inserted at index 0.
	 * On an exception, the error is sent to Sentry and items is returned as it stands, which is
	 * null if the failure came before assignment.
	 */
	public List loadResolucoes(String pesquisa) {
		List items = null;

		pesquisa = pesquisa.trim();
		pesquisa = pesquisa.toLowerCase();

		// A DAO is opened for each call and closed in the finally block, on success and on failure
		// alike.
		ResolucaoDao resolucaoDao = null;
		try {
			resolucaoDao = new ResolucaoDao(context);
			resolucaoDao.open();
			if (pesquisa.equals("")) {
				items = resolucaoDao.listAll();
				allResolucoes = items;
			} else {
				items = filterResolucoes(allResolucoes, pesquisa);
				// Sorting relies on the counter values that filterResolucoes wrote during this
				// same call.
				Collections.sort(items, (DeadlineStatus firstItem, DeadlineStatus secondItem) -> compareResolucoes(firstItem, secondItem));
			}

			DeadlineStatus titulo = new DeadlineStatus();
			titulo.setOutcome("Resoluções");
			// Index 0 is always this title row, which is why onItemClick ignores position 0.
			items.add(0, titulo);

			// A size of 1 means only the title row is present, so there are no matches, and imgOps
			// is made visible.
			if (items.size() == 1){
				imgOps.setVisibility(View.VISIBLE);
			} else {
				imgOps.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		} finally {
			if (resolucaoDao != null) {
				resolucaoDao.close();
			}
		}

		return items;
	}

	/**
	 * Replaces both resolucoes and the adapter together, re-attaching this activity as the click
	 * listener, so that clicked positions keep matching the list that onItemClick reads.
	 */
	public void searchResolucoes(String query) {
		SentryNavigation.noop(context, new UserSession(context).getUser().getId(), "pesquisa=" + query);
		resolucoes = loadResolucoes(query);
		adapter = new ResolucaoAdapter(context, resolucoes);
		adapter.setListener(this);
		rvResolucoes.setAdapter(adapter);
	}

	/**
	 * Uses each item's counter as a sort key and rewrites it in place on the shared cached
	 * objects. The first test that matches decides the value: a phase match sets -2, a year match
	 * sets -1, and a label or notice-text match keeps 0. The query arrives already trimmed and
	 * lowercased from loadResolucoes.
	 */
	public List filterResolucoes(List items, String query) {
		List filteredData = new ArrayList();

		for (Object objeto : items) {

			DeadlineStatus resolucao = (DeadlineStatus) objeto;

			// Every item is reset first, so a counter left over from an earlier search cannot leak
			// into this sort.
			resolucao.setCounter(0);

			if (resolucao.getLabel() == null) {
				continue;
			}

			String fase = query;
			if (fase.contains("/")) {
				// Only the part before the first slash is used for the phase test, so "45/2019"
				// gives "45". The year test below still uses the full query.
				fase = fase.split("/", -1)[0];
			}

			// For a query such as "2020", an item whose phase is not 2020 but whose description
			// year equals 2020 takes the next branch and gets counter -1.
			if (resolucao.getPhase().equals(AppUtils.parseIntOrZero(fase))) {
				resolucao.setCounter(-2);
				filteredData.add(resolucao);
			} else if (AppUtils.parseYearFromDate(resolucao.getDescription()) == AppUtils.parseIntOrZero(query)) {
				resolucao.setCounter(-1);
				filteredData.add(resolucao);
			} else if (AppUtils.stripAccents(resolucao.getLabel().toLowerCase()).contains(AppUtils.stripAccents(query))) {
				filteredData.add(resolucao);
			} else {
				// The notice text is checked only when the label does not match, and it matches
				// the same way as the label.
				if (AppUtils.stripAccents(resolucao.getNoticeText().toLowerCase()).contains(AppUtils.stripAccents(query))) {
					filteredData.add(resolucao);
				}
			}
		}

		return filteredData;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position 0 is the title row. Any other position indexes resolucoes directly, and the
		// item's stage value is sent as res_id.
		if (position >= 1) {

			DeadlineStatus resolucao = (DeadlineStatus) resolucoes.get(position);

			Intent intent = new Intent(context, ResolucaoDetalheActivity.class);
			Bundle params = new Bundle();
			params.putInt("res_id", resolucao.getStage());
			params.putInt("fpa_id", fpaId);
			intent.putExtras(params);

			ResolucaoListaActivity.this.startActivity(intent);
		}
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
