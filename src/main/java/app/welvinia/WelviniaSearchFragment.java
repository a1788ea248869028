/*
 * A search screen that shows a paged list of RegistrationForm rows read from local DAOs, with a
 * header row at the top that opens a filter activity. onCreateView reads fpaId, ids and
 * activeFilters from the arguments or from stored preferences, sets up the list, search field,
 * voice icon and label autocomplete, and then calls loadResults for the first page. Scrolling to
 * the end loads further pages, with resultCount as the offset. Submitting text by Enter or voice
 * replaces this fragment in contentWelvinia with WelviniaArtigoFragment. A filter result replaces
 * it with a new WelviniaSearchFragment that carries the new ids and filters. activityLauncher is
 * shared with VoiceClickListener.
 */
package app.welvinia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.RegistrationForm;
import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.db.SentryNavigation;
import app.db.TagDao;
import app.ui.adapter.FiltroRecentesAdapter;
import util.AppUtils;
import app.util.ResultHandler;
import app.util.SettingsStore;
import app.util.SpaceTokenizer;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.novoLayout.welvinia.FiltroWelviniaActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class WelviniaSearchFragment extends Fragment implements OnItemClickListener {
    Context context;
    MultiAutoCompleteTextView searchText;
    RelativeLayout searchLayout;
    RelativeLayout searchBox;
    FrameLayout contentFrame;
    ImageView recentImage;
    ImageView searchIcon;
    ImageView voiceIcon;
    /**
     * Offset passed to listPaged, equal to the number of data rows loaded so far without the
     * header; it is reset to 0 before leaving this screen.
     */
    private Integer resultCount = 0;
    Integer fpaId = 0;
    private List items = new ArrayList();
    FiltroRecentesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Comma-separated value used both as the search passed to loadResults and as the ids passed to
     * openResults; "-1" entries are ignored when the header counts results.
     */
    String ids = "";
    /**
     * Semicolon-separated filters; the number of segments is shown on the header through setLimit.
     */
    private String activeFilters = "";
    /**
     * Each launch supplies its own result callback, here for the filter activity and in
     * VoiceClickListener for speech recognition.
     */
    protected final ResultHandler activityLauncher = ResultHandler.createWithDefaultCallback(this);

    /**
     * Reads one page for search starting at resultCount and fills each row's location from
     * ArticleDao by the row's rating. On the first load, which is detected by an empty rows, it
     * builds the adapter with a header. On later loads it appends the page. It then toggles the
     * empty-state image.
     */
    public void loadResults(String search, List rows){
        List list = null;
        try {
            EnquadramentoDao enqDao = new EnquadramentoDao(context);
            enqDao.open();
            list = enqDao.listPaged(search, resultCount);
            // A separate ArticleDao is opened and closed for each row of the page.
            for(RegistrationForm enquadramento : (List<RegistrationForm>) list){
                ArticleDao art = new ArticleDao(context);
                art.open();
                enquadramento.setLocation(art.findById(enquadramento.getRating()));
                art.close();
            }
            enqDao.close();
        }catch (Exception ex){
            Sentry.captureException(ex);
            ex.printStackTrace();
        }

        // On a first load the header goes in at index 0, which keeps list positions equal to
        // indexes in items; resultCount counts the rows without it, the next page's offset.
        if(rows.size() == 0) {
            RegistrationForm titulo = new RegistrationForm();
            titulo.setRegion("Infrações");
            // The header is marked verified and retitled only when ids or filters are present;
            // otherwise it keeps the plain title.
            if (!AppUtils.isNullOrEmpty(ids) || !AppUtils.isNullOrEmpty(activeFilters)){
                String cleanIds = ids.replace("-1","");
                titulo.setLimit(activeFilters.split(";").length);
                titulo.setVerified(true);
                if(AppUtils.isNullOrEmpty(cleanIds)){
                    titulo.setRegion("Resultados");
                }else{
                    // Example: ids "12,34,-1" becomes "12,34," and split drops the trailing empty
                    // string, so the title reads "Resultados (2)".
                    titulo.setRegion("Resultados (" + cleanIds.split(",").length + ")");
                }

            }
            list.add(0, titulo);

            items = list;
            adapter = new FiltroRecentesAdapter(context, items);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            resultCount = items.size() - 1;
        }else {
            // The append runs in a posted Runnable, so it and the adapter notifications run after
            // the scroll callback that triggered this load has returned.
            final List itemsToAdd = list;
            recyclerView.post(new Runnable() {
                public void run() {
                    FiltroRecentesAdapter fa = (FiltroRecentesAdapter) recyclerView.getAdapter();
                    fa.addItems(itemsToAdd);
                    // The header is subtracted so that the next page starts right after the last
                    // data row.
                    resultCount = fa.getItemCount() - 1;
                }
            });

        }


        // On later pages this check runs before the posted append, so it sees the count from
        // before the append. A count above 1 means at least one data row besides the header, which
        // clears the empty-state image.
        if(recyclerView.getAdapter().getItemCount() > 1){
            recentImage.setImageResource(0);
        }else{
            recentImage.setImageResource(R.mipmap.ops_pesquisa_welvinia);
        }
    }

    /**
     * Replaces this fragment with WelviniaArtigoFragment, passing the typed query, the given ids,
     * the filters and fpaId.
     */
    public void openResults(String id){
        resultCount = 0;
        Fragment fragment = new WelviniaArtigoFragment();
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

        transaction.replace(R.id.contentWelvinia, fragment);
        transaction.commit();

        Bundle bundle = new Bundle();
        bundle.putString("query", searchText.getText().toString());
        bundle.putString("ids", id);
        bundle.putString("filtrosAtivos", activeFilters);
        bundle.putInt("fpa_id", fpaId);
        // commit only schedules the transaction, so these arguments are in place before the new
        // fragment is created.
        fragment.setArguments(bundle);
        // The text is cleared only after the query has been copied into the bundle; clearing it
        // also switches the voice icon back through the text watcher.
        searchText.setText("");
    }

    @Override
    public void onItemClick(View view, int position) {

        // Only a click on a RelativeLayout at position 0, the header, opens the filter activity;
        // positions from 1 on are data rows and open the detail activity.
        if(view instanceof RelativeLayout && position == 0){
            try{
                resultCount = 0;
                Intent intent = new Intent(context, FiltroWelviniaActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("filtrosAtivos", activeFilters);
                intent.putExtras(bundle);
                activityLauncher.launch(intent, result -> handleFilterResult(result));
                // Sets the slide animation for the activity that was just launched.
                getActivity().overridePendingTransition(R.anim.enter_from_left,
                        R.anim.exit_out_left);
            }catch (Exception ex){
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }else if(position >= 1){
            RegistrationForm item = (RegistrationForm) items.get(position);
            Intent intent = new Intent(context, EnquadramentoDetalheActivity.class);
            Bundle bundle = new Bundle();
            // The detail activity identifies the row by the value of getAge, sent as enq_id.
            bundle.putInt("enq_id", item.getAge());
            bundle.putInt("fpa_id", fpaId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Acts only on RESULT_OK with an "ids" extra. It commits a fresh instance of this fragment so
     * the list reloads from the start with the returned ids and filters. The fields set here
     * belong to the instance being replaced.
     */
    private void handleFilterResult(ActivityResult result) {
        if(result.getResultCode() == Activity.RESULT_OK) {
            Intent returnIntent = result.getData();
            if (returnIntent.hasExtra("ids")) {
                ids = returnIntent.getStringExtra("ids");
                activeFilters = returnIntent.getStringExtra("filtrosAtivos");
                Fragment fragment = new WelviniaSearchFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.contentWelvinia, fragment);
                transaction.commit();

                Bundle bundle2 = new Bundle();
                bundle2.putString("ids", ids);
                bundle2.putString("filtrosAtivos", activeFilters);
                bundle2.putInt("fpa_id", fpaId);
                fragment.setArguments(bundle2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // INFLATE YOUR LAYOUT
        final View v = inflater.inflate(R.layout.fragment_welvinia, container, false);

        // Cached for the DAOs, preferences and listeners used later.
        context = getContext();

        recentImage = (ImageView) v.findViewById(R.id.imgRecentes);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_recent);
        searchText = (MultiAutoCompleteTextView) v.findViewById(R.id.txtSearch);
        searchLayout = (RelativeLayout) v.findViewById(R.id.layout_search);
        searchBox = (RelativeLayout) v.findViewById(R.id.rel_search);
        voiceIcon = (ImageView) v.findViewById(R.id.imgVoice);
        searchIcon = (ImageView) v.findViewById(R.id.imgSearch);
        contentFrame = (FrameLayout) v.findViewById(R.id.frame);

        Bundle extras = getArguments();

        // Reports the navigation with the user id and the raw arguments, before any of them are
        // read.
        SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), extras);

        if(extras != null) {
            fpaId = extras.getInt("fpa_id");
            // getString has no default here and can return null; the check below treats null the
            // same as empty.
            activeFilters = extras.getString("filtrosAtivos");
            ids = extras.getString("ids","");
        }

        // Filters fall back to the "filtrosLocked" preference. Ids are derived from the
        // "whereFilter" preference only when no ids arrived and some filters exist.
        if(AppUtils.isNullOrEmpty(activeFilters)) activeFilters = SettingsStore.readPreference(context, "filtrosLocked");
        if(AppUtils.isNullOrEmpty(ids) && !AppUtils.isNullOrEmpty(activeFilters)) ids = AppUtils.queryJoinedCodes(context, SettingsStore.readPreference(context, "whereFilter"));

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // RecyclerView also calls onScrolled with zero deltas after a layout, and this
                // check keeps those calls from loading a page.
                if(dx != 0 || dy != 0) {
                    // Loads the next page when the last visible position is the last index of
                    // items. Example: with a header and 20 rows (size 21), loading starts when
                    // position 20 becomes visible.
                    if(items.size() == (mLayoutManager.findLastVisibleItemPosition() + 1 )) {
                        loadResults(ids, items);
                    }
                }
            }

        });

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity());
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(verticalLayoutManager);

        // items is still empty here, so this first call builds the header and the adapter; it
        // needs the layout manager set above.
        loadResults(ids, items);

        /**
         * EVENTOS DE BUSCA POR TEXTO
         */
        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and up events of Enter are consumed, so the field takes no default
                // action. Only the up event hides the keyboard and opens results, and only if the
                // text is not blank.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (searchText.getText().toString().trim().length() > 0) openResults(ids);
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

                    // An empty field shows the microphone icon and a non-empty one shows the
                    // cancel icon, which matches what VoiceClickListener does on a click.
                    if (searchText.getText().length() == 0) {
                        if (AppUtils.isDarkMode(context))
                            voiceIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_voice_dark, null));
                        else
                            voiceIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_voice, null));

                    } else {
                        if (AppUtils.isDarkMode(context))
                            voiceIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_black_24dp_dark, null));
                        else
                            voiceIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_black_24dp, null));
                    }

                }catch (Exception ex){
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        voiceIcon.setOnClickListener(new VoiceClickListener(this));

        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A tap anywhere on the search area focuses the field, moves the cursor to the end
                // and forces the soft keyboard open.
                searchText.requestFocus();
                searchText.setSelection(searchText.getText().length());
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchLayout.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
            }

        });

        try{
            /**
             * CARREGAR AS LABELS
             */
            TagDao tagsDao = new TagDao(context);
            tagsDao.open();

            // Suggestions come from TagDao labels and appear after 3 typed characters, for each
            // token delimited by SpaceTokenizer, so several labels can be entered in one query.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, tagsDao.getLabels());
            searchText.setAdapter(adapter);
            searchText.setThreshold(3);
            searchText.setTokenizer(new SpaceTokenizer());
            tagsDao.close();
        }catch (Exception ex){
            Sentry.captureException(ex);
            ex.printStackTrace();
        }

        applyThemeColors();

        return v;
    }

    /**
     * Chooses the dark or light palette once, when the view is created; the voice icon follows the
     * current text in the same way as the text watcher does.
     */
    private void applyThemeColors() {
        if (AppUtils.isDarkMode(context)) {
            contentFrame.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearchDark));
            searchBox.setBackground(context.getResources().getDrawable(R.drawable.border_search_dark));
            searchText.setTextColor(context.getResources().getColor(R.color.textSearchDark));
            searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearchDark));
            searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearchDark));
            searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search_dark));
            if (searchText.getText().length() > 0)
                voiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancel_black_24dp_dark));
            else
                voiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voice_dark));

        } else {
            contentFrame.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearch));
            searchBox.setBackground(context.getResources().getDrawable(R.drawable.border_search));
            searchText.setTextColor(context.getResources().getColor(R.color.textSearch));
            searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearch));
            searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearch));
            searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search));
            if (searchText.getText().length() > 0)
                voiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancel_black_24dp));
            else
                voiceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voice));

        }
    }
}
