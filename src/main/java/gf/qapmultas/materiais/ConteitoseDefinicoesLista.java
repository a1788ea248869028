/*
 * Lists concepts from traffic claim records, from the CTB annex glossary, or from both, and lets
 * the user filter them by typing in a search box. onCreate reads the "fonte" extra into source,
 * binds the views and runs an initial search with an empty query. searchConcepts loads rows from
 * the selected DAOs into Banner objects and sorts them. It keeps only the rows that contain every
 * search term and wraps the matched text in yellow HTML spans. updateList and onItemClick share
 * the items field, so each new search replaces the list and the adapter together, keeping the
 * positions passed to onItemClick aligned with the list on screen.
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

import app.ui.adapter.EquipamentoAdapter2;
import app.db.GlossaryDao;
import app.db.SentryNavigation;
import app.db.SinistroDao;
import app.model2.Banner;
import app.model2.Sinistro;
import gf.qapmultas.R;
import listener.OnItemClickListener;
import app.model.Owner;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConteitoseDefinicoesLista extends AppCompatActivity implements OnItemClickListener {

    /**
     * Holds the current search result. It backs both the adapter and the position lookup in
     * onItemClick, and is replaced as a whole on each search.
     */
    private List items = new ArrayList<>();
    Toolbar toolbar;
    private RecyclerView recyclerView;
    EquipamentoAdapter2 adapter;
    MultiAutoCompleteTextView searchText;
    Context context;
    TextView qapLabel;
    RelativeLayout mainLayout;
    RelativeLayout searchLayout;
    RelativeLayout searchBoxLayout;
    ImageView cancelImage;
    ImageView searchImage;
    ImageView optionsImage;
    /**
     * Holds the "fonte" extra. An empty string loads both sources, while "sinistro" or "ctb" loads
     * only that one.
     */
    String source;

    /**
     * Picks the dark or light color set from AppUtils.isDarkMode and applies it to the bound
     * views, so it must run after onCreate has found them. The navigation icon can be null, so it
     * is only tinted when present.
     */
    private void applyTheme () {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable stateDrawable = toolbar.getNavigationIcon();
            if (stateDrawable != null) {
                stateDrawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearchDark));
            searchBoxLayout.setBackground(context.getResources().getDrawable(R.drawable.border_search_dark));
            searchText.setTextColor(context.getResources().getColor(R.color.textSearchDark));
            searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearchDark));
            searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearchDark));
            searchImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search_dark));
            Drawable stateDrawable3 = DrawableCompat.wrap(cancelImage.getDrawable());
            DrawableCompat.setTint(stateDrawable3, ContextCompat.getColor(context, R.color.iconSearchDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable stateDrawable = toolbar.getNavigationIcon();
            if (stateDrawable != null) {
                stateDrawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            mainLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearch));
            searchBoxLayout.setBackground(context.getResources().getDrawable(R.drawable.border_search));
            searchText.setTextColor(context.getResources().getColor(R.color.textSearch));
            searchText.setBackgroundColor(context.getResources().getColor(R.color.fundoSearch));
            searchText.setHintTextColor(context.getResources().getColor(R.color.textHintSearch));
            searchImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search));
            Drawable stateDrawable3 = DrawableCompat.wrap(cancelImage.getDrawable());
            DrawableCompat.setTint(stateDrawable3, ContextCompat.getColor(context, R.color.iconSearch));
        }
    }

    /**
     * Builds the Banner list from the chosen source and sorts it by label. It then keeps the items
     * whose label contains every whitespace-separated term, ignoring case. With an empty query,
     * cleanQuery splits to a single empty term, and every label contains it, so all items are
     * kept. The empty pattern matches only zero-length spans, so no characters are marked.
     */
    public List searchConcepts (String query, String source) {

        List result = new ArrayList();

        // remove os caracteres usados como marcadores de destaque
        String cleanQuery = query.trim().replaceAll("[|<>]", "");

        // monta a lista com todos os conceitos
        List<Banner> conceitos = new ArrayList<>();

        // Claim records are loaded when the source is empty or "sinistro".
        if (source.equals("") || source.equals("sinistro")){
            SinistroDao dao = null;
            try {
                dao = new SinistroDao(context);
                dao.open();
                List<Sinistro> list = (List<Sinistro>) dao.getAllActive();
                for (Sinistro item : list) {
                    Banner sinistro = new Banner();
                    // Records whose count is zero or less are left out of the list.
                    if (item.getCount() > 0) {
                        // The title goes into both imageUrl and label. Only label is
                        // rewritten with highlight markup below, so imageUrl keeps the plain text
                        // that is sent to the detail screen.
                        sinistro.setImageUrl(item.getTitle());
                        sinistro.setLabel(item.getTitle());
                        sinistro.setName(item.getDescription());
                        sinistro.setTarget("");
                        // The link field carries the source name, which onItemClick sends as
                        // "fonte".
                        sinistro.setLink("SINISTRO TRÂNSITO");
                        conceitos.add(sinistro);
                    }
                }
            }
            catch (Exception ex) {
                // A database failure is reported to Sentry and swallowed, so the search goes on
                // with whatever was loaded. The finally block still closes the DAO.
                Sentry.captureException(ex);
                ex.printStackTrace();
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
        }

        // Glossary entries are loaded when the source is empty or "ctb". The document value
        // becomes the label and the name becomes the definition.
        if (source.equals("") || source.equals("ctb")) {
            GlossaryDao glossaryDao = null;
            try {
                glossaryDao = new GlossaryDao(context);
                glossaryDao.open();
                List<Owner> listCtb = (List<Owner>) glossaryDao.findAll();
                for (Owner item : listCtb) {
                    Banner conceito = new Banner();
                    conceito.setImageUrl(item.getDocument());
                    conceito.setLabel(item.getDocument());
                    conceito.setName(item.getName());
                    conceito.setTarget("");
                    conceito.setLink("ANEXO I DO CTB");
                    conceitos.add(conceito);
                }
                glossaryDao.close();
            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            } finally {
                if (glossaryDao != null) {
                    glossaryDao.close();
                }
            }
        }

        // ordena por descrição
        Collections.sort(conceitos, new Comparator<Banner>()
        {
            // NFD splits accented letters into a base letter plus a combining mark. For example,
            // "Ação" becomes A, c, cedilla, a, tilde, o, so it sorts among plain "A" words.
            // Compared with "Abc", 'c' is greater than 'b', so "Abc" comes first. The comparison
            // is still case-sensitive by character code.
            public int compare(final Banner left,
                               final Banner right)
            {
                String text1 = java.text.Normalizer.normalize(left.getLabel(), Normalizer.Form.NFD);
                String text2 = java.text.Normalizer.normalize(right.getLabel(), Normalizer.Form.NFD);
                return (text1).compareTo(text2);
            }
        });

        // pesquisa por cada palavra da query
        int i;
        // Splitting the trimmed query on runs of whitespace gives one term per word. For example,
        // "via  publica" gives ["via", "publica"].
        String[] terms = cleanQuery.split("\\s+");
        for (Banner item : conceitos) {
            int found = 0;
            String label = item.getLabel();
            // One flag per character of the unmarked label, filled by every term that matches.
            boolean[] hit = new boolean[label.length()];
            for (i = 0; i < terms.length; i++) {
                // The found counter counts terms, not distinct words. The query "via via" gives
                // two terms, both match, and found reaches 2, which equals terms.length.
                if (label.toLowerCase().contains(terms[i].toLowerCase())) {
                    found++;
                    // Each hit is recorded per character of the plain label, so overlapping hits
                    // merge into one marked run.
                    Matcher m = Pattern.compile(Pattern.quote(terms[i]), Pattern.CASE_INSENSITIVE).matcher(label);
                    // Every occurrence of the term is flagged, not only the first. Pattern.quote
                    // makes characters such as "." or "(" in the query match literally.
                    while (m.find()) {
                        for (int k = m.start(); k < m.end(); k++) {
                            hit[k] = true;
                        }
                    }
                }
            }
            // Only items matching all terms are kept and get markers in their labels.
            if (terms.length == found) {
                // The Banner is changed in place. This is fine because a fresh list of Banners is
                // built on every call.
                result.add(item);
                // |< and >| mark each run of hit characters.
                item.setLabel(EquipamentoListaActivity.markMatches(label, hit));
                // Each |<...>| run becomes a yellow-background span, and the lazy group keeps
                // separate runs as separate spans. For example, "|<Via>| pública" becomes "<span
                // style='background-color: yellow;'>Via</span> pública".
                item.setLabel(Pattern.compile("\\|<(.*?)>\\|", Pattern.CASE_INSENSITIVE).matcher(item.getLabel()).replaceAll("<span style='background-color: yellow;'>$1</span>"));
            }
        }

        // optionsImage is shown only when nothing matched. It must be bound before the first
        // search in onCreate.
        if (result.size() == 0) {
            optionsImage.setVisibility(View.VISIBLE);
        } else {
            optionsImage.setVisibility(View.GONE);
        }

        return result;

    }

    /**
     * Creates a new adapter instead of changing the old one, so the adapter and the items field
     * always refer to the same list.
     */
    public void updateList() {
        items = searchConcepts(searchText.getText().toString(), source);
        adapter = new EquipamentoAdapter2(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is valid for items because the adapter was built from this same list.
        Banner detailObj = (Banner) items.get(position);
        Intent i = new Intent(context, ConceitoseDefinicoesDetalhe.class);
        Bundle b = new Bundle();
        // imageUrl holds the title without markup, so the detail screen gets plain text rather
        // than the highlighted label. "exemplos" is always an empty string, because target is set
        // to "" for both sources.
        b.putString("nome", detailObj.getImageUrl());
        b.putString("conceito", detailObj.getName());
        b.putString("fonte", detailObj.getLink());
        b.putString("exemplos", detailObj.getTarget());
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the layout is inflated
        // with it.
        if (AppUtils.isDarkMode(getApplicationContext())) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conteitose_definicoes_lista);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // context must be assigned before the searches and listeners below use it.
        context = this;
        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        // optionsImage is bound here, before searchConcepts runs below and sets its visibility.
        optionsImage = findViewById(R.id.imgOps);

        recyclerView = findViewById(R.id.rv_conceitos);
        searchText = findViewById(R.id.txtSearch);
        searchLayout = findViewById(R.id.layout_search);
        cancelImage = findViewById(R.id.imgCancel);
        searchImage = findViewById(R.id.imgSearch);
        mainLayout = findViewById(R.id.layout);
        searchBoxLayout = findViewById(R.id.rel_search);
        recyclerView.setHasFixedSize(true);
        // Both callbacks only call the superclass, so scrolling behaves as it would with no
        // listener.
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

        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            // Reports the navigation with the user's term number. This happens even when the
            // bundle is null.
            SentryNavigation.reportNavigation(context, (new UserSession(context)).getUser().getTermNumber(), b);
            if (b != null) {
                source = b.getString("fonte");
                // Loads the initial list with an empty query, which keeps every item from the
                // source. If there are no extras, items stays an empty list.
                items = searchConcepts("",b.getString("fonte"));
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new EquipamentoAdapter2(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Enter is consumed on both key down and key up, but the keyboard is hidden and the search
        // rerun only on key up, and only when the trimmed text is not blank.
        searchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (searchText.getText().toString().trim().length() > 0) {
                            updateList();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Each edit reruns the search, so deleting all the text brings back the full list. The
        // cancel icon is shown only while there is text.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (searchText.getText().length() == 0) {
                        cancelImage.setVisibility(View.GONE);
                    } else {
                        cancelImage.setVisibility(View.VISIBLE);
                    }
                    updateList();
                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Hides the keyboard and, if there is text, clears it and refreshes the list.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (searchText.getText().length() > 0) {
                    searchText.setText("");
                    updateList();
                }
            }
        });

        // Tapping anywhere in the search bar focuses the field, moves the cursor to the end and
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

        // Called last, because applyTheme uses every view bound above.
        applyTheme();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every menu item, including the home/up arrow, simply closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Only calls the superclass, so the transition behavior is unchanged.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
