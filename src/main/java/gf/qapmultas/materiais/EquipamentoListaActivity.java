/*
 * Lists the active records from two annex tables as one alphabetical list, filters it by a typed
 * query and opens a detail screen for the tapped entry. searchEquipamentos reloads both tables
 * into Summary rows on every call. It keeps only rows whose name matches every query word and
 * rewrites the matched spans as highlighted HTML through markMatches. refreshList runs from the
 * search field's key and text listeners and from the cancel button; it replaces the items field
 * and builds a fresh adapter, and onItemClick reads the tapped row back from that same list. The
 * fpaId read from the launching intent is passed on to the detail screen.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.EquipamentoAdapter;
import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import listener.OnItemClickListener;
import app.model.FormA;
import app.model.FormB;
import app.model.Summary;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EquipamentoListaActivity extends AppCompatActivity implements OnItemClickListener {
    Context context;
    /**
     * Stays 0 when the launching intent carries no extras; otherwise onCreate sets it from the
     * "fpa_id" extra, and onItemClick forwards it unchanged.
     */
    Integer fpaId = 0;
    ImageView imgOps;
    MultiAutoCompleteTextView searchText;
    RelativeLayout searchLayout;
    ImageView btnCancel;
    TextView lblQap;
    Toolbar toolbar;
    EquipamentoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced together with the adapter in both onCreate and refreshList, so an adapter position
     * always indexes this list directly.
     */
    private List items = new ArrayList();

    /**
     * Builds the list from the database on each call, so names highlighted by an earlier search
     * never carry markup into the next one. It returns every active row when the cleaned query is
     * empty, and otherwise only the matching rows with their names turned into HTML. It also shows
     * or hides imgOps, so it must not run before onCreate has looked up that view.
     */
    public List searchEquipamentos(String str) {
        ArrayList arrayList = new ArrayList();
        // Removes the characters that make up the highlight markers |< and >|, so the query can
        // never contain them. Trimming happens first, so a query such as " | " ends up empty and
        // returns the full list.
        String replaceAll = str.trim().replaceAll("[|<>]", "");
        try {
            // Each DAO is closed right after its single query. If either load throws, the
            // exception is reported, and whatever rows were gathered so far are still filtered and
            // returned.
            AnnexDao annexDao = new AnnexDao(this.context);
            annexDao.open();
            List<FormA> findActive = annexDao.findActive();
            annexDao.close();
            for (FormA formA : findActive) {
                Summary summary = new Summary();
                summary.setSequence(formA.getSequence());
                summary.setName(formA.getName());
                summary.setAddress(formA.getAddress());
                summary.setDocument(formA.getDocument());
                summary.setCity(formA.getCity());
                summary.setZip(formA.getZip());
                summary.setGroup(formA.getGroup());
                summary.setEmail(formA.getEmail());
                summary.setPhone(formA.getPhone());
                // The type letter travels with the sequence as the "ane_tipo" extra in
                // onItemClick, so the two sources stay distinguishable after they are merged and
                // sorted.
                summary.setType("A");
                arrayList.add(summary);
            }
            AnnexBDao annexBDao = new AnnexBDao(this.context);
            annexBDao.open();
            List<FormB> listActive = annexBDao.listActive();
            annexBDao.close();
            for (FormB formB : listActive) {
                Summary summary2 = new Summary();
                summary2.setSequence(formB.getSequence());
                summary2.setName(formB.getName());
                summary2.setAddress(formB.getAddress());
                summary2.setDocument(formB.getDocument());
                summary2.setCity(formB.getCity());
                summary2.setZip(formB.getZip());
                summary2.setGroup(formB.getGroup());
                summary2.setEmail(formB.getEmail());
                summary2.setPhone(formB.getPhone());
                summary2.setType("B");
                arrayList.add(summary2);
            }
            // Names are compared after NFD decomposition, so an accented letter sorts by its base
            // letter. For example, "Ávila" becomes "A" plus a combining accent and lands before
            // "Bento", whereas a raw "Á" (U+00C1) would compare greater than "B". The comparison
            // stays case-sensitive, so uppercase ASCII letters sort before lowercase ones.
            Collections.sort(arrayList, new Comparator<Summary>() {
                @Override
                public int compare(Summary summary, Summary summary2) {
                    return Normalizer.normalize(summary.getName(), Normalizer.Form.NFD).compareTo(Normalizer.normalize(summary2.getName(), Normalizer.Form.NFD));
                }
            });
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        // For an empty query nothing is filtered or highlighted, and the no-result image is
        // hidden.
        if (AppUtils.isNullOrEmpty(replaceAll)) {
            this.imgOps.setVisibility(View.GONE);
            return arrayList;
        }
        ArrayList arrayList2 = new ArrayList();
        // Terms are split on runs of whitespace and combined with AND: a row is kept only if every
        // term matches somewhere in its name.
        String[] split = replaceAll.split("\\s+");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Summary summary3 = (Summary) it.next();
            // Counts how many terms matched at least once; it is compared with the number of terms
            // below.
            int i = 0;
            String name = summary3.getName();
            // Holds one flag per character of the original name, shared by all terms, so marks
            // from different terms add up before any marker text is inserted.
            boolean[] marked = new boolean[name.length()];
            // Mark every matched term, then turn the marks of full matches into highlighted spans
            for (String str2 : split) {
                // Flag 2 is Pattern.CASE_INSENSITIVE, so "jo" also matches "Jo"; any accent
                // handling comes from the pattern text built by AppUtils.toAccentInsensitiveRegex.
                Pattern compile = Pattern.compile(AppUtils.toAccentInsensitiveRegex(str2), 2);
                Matcher matcher = compile.matcher(name);
                if (matcher.find()) {
                    i++;
                    // Every term runs against the unmarked name, and overlapping matches merge
                    // into one mark. For example, "Joao Silva" with "jo si" becomes
                    // "|<Jo>|ao |<Si>|lva".
                    do {
                        for (int k = matcher.start(); k < matcher.end(); k++) {
                            marked[k] = true;
                        }
                    } while (matcher.find());
                }
            }
            // With the query "jo xx" against "Joao Silva", only "jo" matches, so i is 1 against
            // two terms and the row is dropped.
            if (split.length != i) {
                continue;
            } else {
                arrayList2.add(summary3);
                // The Summary's name is overwritten in place. This does not build up across
                // searches, because the Summary objects are rebuilt from the database on each
                // call.
                summary3.setName(markMatches(name, marked));
                // The non-greedy pattern turns each marker pair into a yellow span, for example
                // "|<Jo>|ao" into "<span style='background-color: yellow;'>Jo</span>ao". Pairs
                // never nest, because markMatches opens one only where a marked run begins and
                // closes it where the run ends.
                summary3.setName(Pattern.compile("\\|<(.*?)>\\|", 2).matcher(summary3.getName()).replaceAll("<span style='background-color: yellow;'>$1</span>"));
            }
        }
        // imgOps becomes visible only when a non-blank query finds nothing.
        if (arrayList2.size() == 0) {
            this.imgOps.setVisibility(View.VISIBLE);
        } else {
            this.imgOps.setVisibility(View.GONE);
        }
        return arrayList2;
    }

    /**
     * Wraps each unbroken run of marked characters in "|<" and ">|"; for "abcd" with marks on b
     * and c the result is "a|<bc>|d". marked must be at least as long as name. The checks against
     * index 0 and the last index keep the neighbour lookups inside the array.
     */
    static String markMatches(String name, boolean[] marked) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < name.length(); k++) {
            if (marked[k] && (k == 0 || !marked[k - 1])) {
                sb.append("|<");
            }
            sb.append(name.charAt(k));
            if (marked[k] && (k == name.length() - 1 || !marked[k + 1])) {
                sb.append(">|");
            }
        }
        return sb.toString();
    }

    /**
     * A new adapter is built on each call instead of the old one being updated. The listener must
     * therefore be set again, so that taps keep reaching onItemClick.
     */
    public void refreshList() {
        this.items = searchEquipamentos(this.searchText.getText().toString());
        EquipamentoAdapter equipamentoAdapter = new EquipamentoAdapter(this.context, this.items);
        this.adapter = equipamentoAdapter;
        equipamentoAdapter.setListener(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Reads the tapped row back from items, whose positions match the adapter's. It forwards that
     * row's sequence and type letter together with this screen's fpaId.
     */
    @Override
    public void onItemClick(View view, int i) {
        Summary summary = (Summary) this.items.get(i);
        Intent intent = new Intent(this.context, EquipamentoDetalheActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ane_id", summary.getSequence());
        bundle.putString("ane_tipo", summary.getType());
        bundle.putInt("fpa_id", this.fpaId.intValue());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_equipamento_lista);
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar2;
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Must be set before searchEquipamentos runs below, since the DAOs are opened with this
        // context.
        this.context = this;
        this.imgOps = (ImageView) findViewById(R.id.imgOps);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_equipamentos);
        this.searchText = (MultiAutoCompleteTextView) findViewById(R.id.txtSearch);
        this.searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        this.btnCancel = (ImageView) findViewById(R.id.imgCancel);
        TextView textView = (TextView) findViewById(R.id.lblQap);
        this.lblQap = textView;
        textView.setText(AppUtils.getAppTitle(this.context));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // The navigation report is sent even when extras is null. fpa_id is read only when
            // extras exist, and Bundle.getInt yields 0 if the key is missing.
            SentryNavigation.reportNavigation(this.context, new UserSession(this.context).getUser().getTermNumber(), extras);
            if (extras != null) {
                this.fpaId = Integer.valueOf(extras.getInt("fpa_id"));
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // The empty query loads the full, unhighlighted list for the first display.
        this.items = searchEquipamentos("");
        EquipamentoAdapter equipamentoAdapter = new EquipamentoAdapter(this.context, this.items);
        this.adapter = equipamentoAdapter;
        equipamentoAdapter.setListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // 66 is KeyEvent.KEYCODE_ENTER and action 1 is ACTION_UP. Every Enter event is
                // consumed by returning true, but only the key release hides the keyboard and
                // refreshes, and only when the text is not blank.
                if (i != 66) {
                    return false;
                }
                if (keyEvent.getAction() == 1) {
                    ((InputMethodManager) EquipamentoListaActivity.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if (EquipamentoListaActivity.this.searchText.getText().toString().trim().length() > 0) {
                        EquipamentoListaActivity.this.refreshList();
                    }
                }
                return true;
            }
        });
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The list refreshes on every edit, including when the field becomes empty,
                    // which brings back the full list. The cancel icon shows only while there is
                    // text.
                    if (EquipamentoListaActivity.this.searchText.getText().length() == 0) {
                        EquipamentoListaActivity.this.btnCancel.setVisibility(View.GONE);
                    } else {
                        EquipamentoListaActivity.this.btnCancel.setVisibility(View.VISIBLE);
                    }
                    EquipamentoListaActivity.this.refreshList();
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) EquipamentoListaActivity.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Clearing happens only when there is text; setText("") also fires the text
                // watcher above.
                if (EquipamentoListaActivity.this.searchText.getText().length() > 0) {
                    EquipamentoListaActivity.this.searchText.setText("");
                    EquipamentoListaActivity.this.refreshList();
                }
            }
        });
        this.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere in the search bar focuses the field, moves the cursor to the end
                // and forces the soft keyboard open.
                EquipamentoListaActivity.this.searchText.requestFocus();
                MultiAutoCompleteTextView multiAutoCompleteTextView = EquipamentoListaActivity.this.searchText;
                multiAutoCompleteTextView.setSelection(multiAutoCompleteTextView.getText().length());
                ((InputMethodManager) EquipamentoListaActivity.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(EquipamentoListaActivity.this.searchLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the toolbar's up arrow enabled in onCreate, closes this
        // screen.
        finish();
        return true;
    }
}
