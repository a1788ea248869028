/*
 * Shows article search results for the query in its arguments, optionally narrowed by filter ids,
 * in a RecyclerView with a count header and, when filters are active, a second header that reveals
 * the related matches on tap. Every new search (Enter key, voice, filter screen, the
 * "enquadramento" fragment result) goes through openResults, which replaces this fragment with a
 * fresh instance carrying query, ids, fpa id and filters. onCreateView then re-runs the search
 * from those arguments. Tapping the top header opens the filter activity, whose result comes back
 * to onFiltroResult. Tapping a result row looks up related summaries and opens a detail or list
 * activity.
 */
package app.welvinia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.db.EnquadramentoDao;
import app.db.SentryNavigation;
import app.db.TagDao;
import listener.OnItemClickListener;
import app.model2.RegistrationForm;
import app.ui.adapter.FiltroResultadosAdapter;
import app.util.ArtigoFinder;
import util.AppUtils;
import app.util.ResultHandler;
import app.util.SpaceTokenizer;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoActivity;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.novoLayout.welvinia.FiltroWelviniaActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelviniaArtigoFragment extends Fragment implements OnItemClickListener {
    ImageView voiceImage;
    ImageView opsImage;
    ImageView searchIcon;
    MultiAutoCompleteTextView searchText;
    RelativeLayout searchLayout, relSearchLayout;
    FiltroResultadosAdapter adapter = null;
    /**
     * Passed through unchanged to every replacement fragment and to both enquadramento activities.
     */
    Integer fpaId = 0;
    Context context;
    private RecyclerView recyclerView;
    /**
     * Full result list including header rows; its positions match the adapter's for every row
     * shown so far.
     */
    private List<RegistrationForm> items = new ArrayList<>();
    /**
     * resultsAll holds the related matches not yet appended; visibleItems is the list handed to
     * the adapter.
     */
    List<RegistrationForm> resultsAll = new ArrayList<>(), visibleItems = new ArrayList<>();
    FrameLayout frame;
    /**
     * Shared with VoiceSearchListener, which launches speech recognition through it.
     */
    protected final ResultHandler launcher = ResultHandler.createWithDefaultCallback(this);
    /**
     * ids is comma-separated (split in onCreateView) and filtrosAtivos semicolon-separated (split
     * to count the header's limit).
     */
    String ids = "", filtrosAtivos = "";
    private List<String> idsList = new ArrayList<>();

    /**
     * Reruns the current query with the ids and filters returned by FiltroWelviniaActivity. A
     * result without an "ids" extra changes nothing.
     */
    private void onFiltroResult(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent intent = result.getData();
            if (intent.hasExtra("ids")) {
                ids = intent.getStringExtra("ids");
                filtrosAtivos = intent.getStringExtra("filtrosAtivos");
                openResults(searchText.getText().toString());
            }
        }
    }

    /**
     * Picks dark or light colours and drawables. The voice icon shows a cancel image while the
     * field has text, matching the TextWatcher in onCreateView, so it must run after the query has
     * been set.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            this.frame.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            this.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearchDark));
            this.relSearchLayout.setBackground(context.getResources().getDrawable(R.drawable.border_search_dark));
            this.searchText.setTextColor(context.getResources().getColor(R.color.textSearchDark));
            this.searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearchDark));
            this.searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearchDark));
            this.searchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_search_dark));
            if (this.searchText.getText().length() > 0)
                this.voiceImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_cancel_black_24dp_dark));
            else
                this.voiceImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_voice_dark));
        } else {
            this.frame.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            this.searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearch));
            this.relSearchLayout.setBackground(context.getResources().getDrawable(R.drawable.border_search));
            this.searchText.setTextColor(context.getResources().getColor(R.color.textSearch));
            this.searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearch));
            this.searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearch));
            this.searchIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_search));
            if (this.searchText.getText().length() > 0)
                this.voiceImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_cancel_black_24dp));
            else
                this.voiceImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_voice));
        }
    }

    /**
     * Builds a fresh fragment instead of refreshing this one, so the search, headers and adapter
     * are all rebuilt in its onCreateView. As in VoiceSearchListener, the arguments are attached
     * after commit, which only schedules the replace.
     */
    public void openResults(String query) {
        Fragment fragment = new WelviniaArtigoFragment();
        FragmentTransaction x = getParentFragmentManager().beginTransaction();
        x.replace(R.id.contentWelvinia, fragment);
        x.commit();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putString("ids", ids);
        bundle.putInt("fpa_id", fpaId);
        bundle.putString("filtrosAtivos", filtrosAtivos);
        fragment.setArguments(bundle);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A RelativeLayout at position 0 is the top results header. Its tap opens the filter
        // screen with the current query and filters; any failure of the transition call is sent to
        // Sentry rather than thrown.
        if ((view instanceof RelativeLayout) && position == 0) {
            Intent intent = new Intent(context, FiltroWelviniaActivity.class);
            Bundle b = new Bundle();
            b.putString("query", searchText.getText().toString());
            b.putString("filtrosAtivos", filtrosAtivos);
            intent.putExtras(b);
            launcher.launch(intent, result -> onFiltroResult(result));
            try {
                getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
        } else if (position >= 1) {
            // Only the related-results header has enabled set. items stays index-aligned with the
            // list shown, because the related header sits right after the direct matches in both
            // and resultsAll holds what follows it in items until it has been appended.
            if (view instanceof RelativeLayout && items.get(position).getEnabled()) {
                // Tapping the related-results header appends the remaining results
                final List<RegistrationForm> remaining = resultsAll;
                // Cleared so a second tap on the still-enabled header appends an empty list
                // instead of duplicating rows.
                resultsAll = new ArrayList<>();
                // addItems runs on a later pass of the main thread's loop, after this click
                // handler has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FiltroResultadosAdapter) recyclerView.getAdapter()).addItems(remaining);
                    }
                });
                // Scrolls the header to the top at half the default speed
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        // -1 is LinearSmoothScroller.SNAP_TO_START, which aligns the target row's
                        // top with the list's top.
                        return -1;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // This value is milliseconds per pixel, so doubling it doubles the scroll
                        // time.
                        return super.calculateSpeedPerPixel(displayMetrics) * 2;
                    }
                };
                // Targets the row just above the header, e.g. a header at position 4 scrolls to
                // position 3, the last direct match (or the top header when there are none).
                smoothScroller.setTargetPosition(position - 1);
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            } else {
                try {
                    // Relies on items matching adapter positions; any row not yet appended is
                    // never tapped, so the index stays within the shown part.
                    RegistrationForm e = this.items.get(position);
                    List<RegistrationForm> enqList = new ArrayList<>();
                    EnquadramentoDao enqDao = new EnquadramentoDao(this.context);
                    enqDao.open();
                    int nivel = e.getLevel();
                    // The tapped row is added first, so the list's size is one more than the
                    // number of summaries found for its tags.
                    enqList.add(e);
                    for (RegistrationForm enq : (List<RegistrationForm>) enqDao.listSummariesByTags(e.getCity(), e.getPhone(), e.getRating())) {
                        enqList.add(enq);
                    }
                    enqDao.close();
                    // Size 2 means exactly one summary matched, so it opens that entry's detail
                    // directly. Zero or two or more summaries (size 1 or ≥3) open the list
                    // activity with the tag ids and the row's level as "match".
                    if (enqList.size() == 2) {
                        Intent enquadramento = new Intent(this.context, EnquadramentoDetalheActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("enq_id", e.getAge());
                        b.putInt("fpa_id", fpaId);
                        enquadramento.putExtras(b);
                        startActivity(enquadramento);
                    } else {
                        Intent enquadramento = new Intent(this.context, EnquadramentoActivity.class);
                        Bundle b = new Bundle();
                        b.putString("listEnqId", e.getCity());
                        b.putString("listTagsId", e.getPhone());
                        b.putInt("enq_art_id", e.getRating());
                        b.putInt("match", nivel);
                        b.putInt("enq_id", e.getAge());
                        b.putInt("fpa_id", fpaId);
                        enquadramento.putExtras(b);
                        startActivity(enquadramento);
                    }
                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welvinia_artigo, container, false);
        context = getContext();

        opsImage = (ImageView) view.findViewById(R.id.imgOps);
        searchText = (MultiAutoCompleteTextView) view.findViewById(R.id.txtSearch);
        voiceImage = (ImageView) view.findViewById(R.id.imgVoice);
        searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_artigo);
        frame = (FrameLayout) view.findViewById(R.id.frame);
        searchIcon = (ImageView) view.findViewById(R.id.imgSearch);
        relSearchLayout = (RelativeLayout) view.findViewById(R.id.rel_search);

        recyclerView.setHasFixedSize(true);

        Bundle args = getArguments();
        // Reports this screen and its arguments to Sentry with the current user's id.
        SentryNavigation.reportNavigation(this.context, new UserSession(this.context).getUser().getId(), args);
        // Without arguments, the search runs with an empty query and no id filter.
        if (args != null) {
            searchText.setText(args.getString("query"));
            fpaId = args.getInt("fpa_id");
            // filtrosAtivos is read only when ids is non-empty, so filters arriving without ids
            // are ignored here.
            if (!AppUtils.isNullOrEmpty(args.getString("ids"))) {
                idsList = Arrays.asList(args.getString("ids").split(","));
                ids = args.getString("ids");
                filtrosAtivos = args.getString("filtrosAtivos");
            }
        }

        // Tag labels give autocompletion after three typed characters, per token as split by
        // SpaceTokenizer. If loading fails, it is reported and the field has no suggestions.
        try {
            TagDao tagDao = new TagDao(context);
            tagDao.open();
            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (context, android.R.layout.simple_list_item_1, tagDao.getLabels());
            searchText.setAdapter(adapter);
            searchText.setThreshold(3);
            searchText.setTokenizer(new SpaceTokenizer());
            tagDao.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }

        // Tapping anywhere on the search bar focuses the field, puts the cursor at the end and
        // forces the soft keyboard open.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.requestFocus();
                searchText.setSelection(searchText.getText().length());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });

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

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // resultsAll starts as a copy of the raw matches, taken before any header is inserted into
        // items.
        items = ArtigoFinder.search(context, searchText.getText().toString(), idsList);
        resultsAll = new ArrayList<>(items);
        visibleItems = new ArrayList<>();
        RegistrationForm fCabResult = new RegistrationForm();
        fCabResult.setRegion("Resultados (" + (items.size()) + ")");
        // Only with ids or filters set is the header verified, which turns on the direct/related
        // split below. "".split(";") yields one element, so ids with empty filters give a limit of
        // 1.
        if (!AppUtils.isNullOrEmpty(ids) || !AppUtils.isNullOrEmpty(filtrosAtivos)) {
            fCabResult.setLimit(filtrosAtivos.split(";").length);
            fCabResult.setVerified(true);
        }
        items.add(0, fCabResult);
        visibleItems.add(0, fCabResult);
        // Shows the direct matches; the first related one gets its own header and the rest stay hidden
        int i = 1;
        while (i < items.size()) {
            // Example: five matches, the first three verified. Positions 1–3 become visible, and
            // at i=4 the header becomes "Resultados (3)". "Resultados Relacionados (2)" is
            // inserted at 4 (6 − 4 = 2). When the split is off or every row is verified, all rows
            // are shown and no related header is added.
            if (items.get(0).getVerified() && !items.get(i).getVerified()) {
                items.get(0).setRegion("Resultados (" + (i - 1) + ")");
                visibleItems.get(0).setRegion("Resultados (" + (i - 1) + ")");
                RegistrationForm fCabPesquisa = new RegistrationForm();
                fCabPesquisa.setRegion("Resultados Relacionados (" + (items.size() - i) + ")");
                fCabPesquisa.setEnabled(true);
                items.add(i, fCabPesquisa);
                visibleItems.add(i, fCabPesquisa);
                break;
            } else {
                visibleItems.add(items.get(i));
                i++;
            }
        }
        // Leaves only the hidden related matches (d and e in the example above), which the related
        // header's tap appends after position 4.
        resultsAll.removeAll(visibleItems);

        // More than the header means at least one row, so the empty-search image is cleared;
        // otherwise it is shown.
        if (items.size() > 1)
            opsImage.setImageResource(0);
        else
            opsImage.setImageResource(R.mipmap.ops_pesquisa_welvinia);

        adapter = new FiltroResultadosAdapter(context, visibleItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both down and up so the field never gets a newline. Only
                // the up event hides the keyboard and searches, and only if the trimmed text is
                // non-blank; the untrimmed text is passed on.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (searchText.getText().toString().trim().length() > 0)
                            openResults(searchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (searchText.getText().length() == 0) {
                        if (AppUtils.isDarkMode(context))
                            voiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_voice_dark));
                        else
                            voiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_voice));
                    } else if (AppUtils.isDarkMode(context))
                        voiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_black_24dp_dark));
                    else
                        voiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel_black_24dp));
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Another screen can post a new query under "enquadramento" with key "bundleKey". With
        // this fragment as lifecycle owner, the listener lives only as long as this fragment.
        getParentFragmentManager().setFragmentResultListener("enquadramento", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(final String id, Bundle bundle) {
                String bundleKey = bundle.getString("bundleKey");
                searchText.setText(bundleKey);
                openResults(bundleKey);
            }
        });

        // The voice icon clears to a new search screen when text is present and starts speech
        // input when the field is empty.
        voiceImage.setOnClickListener(new VoiceSearchListener(this));
        applyTheme();

        return view;
    }
}
