/*
 * Tests the search tab of the hub: typed and spoken queries, tag suggestions, the filter screen
 * and paged scrolling. It also calls the article finder directly for its matching rules. Each
 * screen test starts from openHub, then reads the fragment in the search container through
 * current. Position 0 of each list is a header row, so infraction rows start at 1. Filters go
 * through openFilters, check and applyFilters. openFilters only peeks at the start request for the
 * filter screen, and applyFilters later consumes that request and delivers the filter screen's
 * result as Android would. Expected sets come from the app's own database through column, so the
 * assertions follow the seeded data rather than fixed lists.
 */
package gf.qapmultas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model2.RegistrationForm;
import app.util.ArtigoFinder;
import app.util.QapMultasDbHelper;
import app.util.SettingsStore;
import app.welvinia.WelviniaArtigoFragment;
import app.welvinia.WelviniaSearchFragment;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.novoLayout.NovoMenu;
import gf.qapmultas.novoLayout.welvinia.FiltroWelviniaActivity;

public class SearchTest extends AppTestBase {

    @Test
    public void typedTextFindsInfractionsAndATapOpensTheDetail() throws Exception {
        // Before any search or filter, the container holds the list fragment, whose header reads
        // "Infrações".
        NovoMenu hub = openHub();
        RecyclerView recent = current(hub).getView().findViewById(R.id.rv_recent);
        assertEquals("Infrações", texts(row(recent, 0)).get(0));
        // A position above 0 means the code is in an infraction row, not in the header.
        assertTrue(find(recent, "Enq. 516-9") > 0);
        // The field suggests the tags' labels.
        android.widget.ListAdapter tags = ((android.widget.AutoCompleteTextView) current(hub).getView().findViewById(R.id.txtSearch)).getAdapter();
        List<Object> labels = new ArrayList<>();
        // The suggestions are read from the field's adapter, which holds the tag labels, not from
        // a popup.
        for (int i = 0; i < tags.getCount(); i++) labels.add(tags.getItem(i));
        assertTrue(labels.containsAll(Arrays.asList("Álcool", "Cinto")));

        // Searching swaps the container to the article fragment. The header's count is one, the
        // single matching result, not the number of rows.
        search(hub, "Habilitação");
        assertTrue(current(hub) instanceof WelviniaArtigoFragment);
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_artigo);
        assertEquals("Resultados (1)", texts(row(rv, 0)).get(0));
        assertTrue(texts(row(rv, 1)).contains("Enq. 501-0"));
        // Tapping the result row opens the infraction's detail, and the enq_id extra confirms
        // which infraction it was.
        tap(row(rv, 1));
        EnquadramentoDetalheActivity detail = follow(EnquadramentoDetalheActivity.class, 5);
        assertEquals(1, detail.getIntent().getIntExtra("enq_id", 0));
    }

    @Test
    public void filtersNarrowTheListAndLockedFiltersStayForTheNextSearch() throws Exception {
        NovoMenu hub = openHub();
        FiltroWelviniaActivity filtro = openFilters(hub);
        // Locking the filters is what makes them outlive this screen, as the preference check and
        // the fresh hub below show.
        check(filtro, "Gravíssima");
        ((CompoundButton) filtro.findViewById(R.id.switchFixarFiltros)).setChecked(true);
        applyFilters(hub, filtro);

        List<String> expected = new ArrayList<>();
        // Only active rows are expected, since the list leaves out rows whose enq_ativo is not
        // 'S'.
        for (String code : column("select enq_codigo from Enquadramento where enq_natureza = 'Gravíssima' and enq_ativo = 'S'")) expected.add("Enq. " + code);
        assertTrue(current(hub) instanceof WelviniaSearchFragment);
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_recent);
        assertEquals("Resultados (" + expected.size() + ")", texts(row(rv, 0)).get(0));
        assertEquals(new HashSet<>(expected), shownCodes(rv));
        // A locked filter is stored as "kind:option"; here there is a single pair.
        assertEquals("natureza:Gravíssima", SettingsStore.readPreference(hub, "filtrosLocked"));

        // A new search screen applies the locked filters and shows them as chosen.
        NovoMenu again = launch(NovoMenu.class);
        idle(300);
        // Draining the queued starts keeps the later filter-screen request the next one consumed.
        while (nextStarted() != null) { }
        RecyclerView rv2 = current(again).getView().findViewById(R.id.rv_recent);
        // The fresh hub applies the locked filter on its own and shows the same set before any
        // filter is touched.
        assertEquals(new HashSet<>(expected), shownCodes(rv2));
        FiltroWelviniaActivity filtro2 = openFilters(again);
        assertTrue(box(filtro2, "Gravíssima").isChecked());
        assertFalse(box(filtro2, "Grave").isChecked());
    }

    @Test
    public void voiceSearchPutsTheRecognisedTextInTheQuery() throws Exception {
        NovoMenu hub = openHub();
        current(hub).getView().findViewById(R.id.imgVoice).performClick();
        // The voice icon starts speech recognition for a result, and this call consumes that
        // queued request.
        ShadowActivity.IntentForResult asked = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        // The recogniser's part: it answers with what it heard.
        ArrayList<String> heard = new ArrayList<>();
        heard.add("cinto");
        // Returning RESULT_OK with the heard phrases fills the field and runs the search, as if
        // typed.
        shadowOf(hub).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle(300);
        assertTrue(current(hub) instanceof WelviniaArtigoFragment);
        assertEquals("cinto", ((EditText) current(hub).getView().findViewById(R.id.txtSearch)).getText().toString());
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_artigo);
        assertEquals("Resultados (1)", texts(row(rv, 0)).get(0));
        // With text in the field the same icon clears the search.
        current(hub).getView().findViewById(R.id.imgVoice).performClick();
        // A second tap on the voice icon, now with text in the field, clears the search and brings
        // back the list fragment.
        idle(300);
        assertTrue(current(hub) instanceof WelviniaSearchFragment);
    }

    @Test
    public void scrollingPagesInEveryInfractionOnce() throws Exception {
        openHub();
        android.database.sqlite.SQLiteDatabase db = new QapMultasDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // This inserts 30 active rows, ids 1000 to 1029, with codes 900-10 to 900-39.
        for (int i = 0; i < 30; i++) {
            db.execSQL("insert into Enquadramento (enq_id, enq_art_id, enq_codigo, enq_tipificacaoResumida, enq_natureza, enq_ativo) values (?, 1, ?, 'Linha de teste', 'Leve', 'S')",
                    new Object[]{1000 + i, "900-" + (10 + i)});
        }
        // Row 1029 is deactivated, so it must never appear while paging.
        db.execSQL("update Enquadramento set enq_ativo = 'N' where enq_id = 1029");
        NovoMenu hub = launch(NovoMenu.class);
        idle(300);
        while (nextStarted() != null) { }
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_recent);
        // The 21 rows are the header plus a first page of 20 infractions.
        assertEquals(21, rv.getAdapter().getItemCount());
        int count;
        // The loop scrolls far past the end until a scroll adds no rows, and count then holds the
        // final total.
        do {
            count = rv.getAdapter().getItemCount();
            rv.scrollBy(0, 100000);
            idle(300);
        } while (rv.getAdapter().getItemCount() != count);

        List<String> active = column("select 'Enq. ' || enq_codigo from Enquadramento where enq_ativo = 'S'");
        // The header plus one row per active code, together with the set equality below, means
        // each active infraction is shown exactly once.
        assertEquals(active.size() + 1, count);
        assertEquals(new HashSet<>(active), shownCodes(rv));
    }

    @Test
    public void textMatchesTagsOrWholeArticleTextAndFilteredOnesComeFirst() throws Exception {
        NovoMenu hub = openHub();
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Accents and case do not matter; each result is one article.
        List<RegistrationForm> alcool = ArtigoFinder.search(c, "ÁLCOOL", new ArrayList<String>());
        assertEquals(1, alcool.size());
        assertEquals(2, (int) alcool.get(0).getRating());
        assertEquals(1, (int) alcool.get(0).getLevel());
        // No article holds both words, but each is a tag: every article with either tag comes.
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 51)), articles(ArtigoFinder.search(c, "velocidade alcool", new ArrayList<String>())));
        assertEquals(Collections.singleton(51), articles(ArtigoFinder.search(c, "metade", new ArrayList<String>())));
        // Words that are no tag must all be in the article's text.
        assertEquals(Collections.singleton(1), articles(ArtigoFinder.search(c, "sem possuir", new ArrayList<String>())));
        assertTrue(ArtigoFinder.search(c, "possuir radar", new ArrayList<String>()).isEmpty());
        // An empty text lists the filter's infractions.
        assertEquals(Collections.singleton(4), articles(ArtigoFinder.search(c, "", Arrays.asList("4", "150"))));

        // On screen: with a filter, its matches are the results and the rest wait under "related".
        FiltroWelviniaActivity filtro = openFilters(hub);
        check(filtro, "Álcool e drogas");
        applyFilters(hub, filtro);
        search(hub, "velocidade alcool");
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_artigo);
        // The three rows are the results header, the one filtered match, and the related header,
        // whose rows stay hidden for now.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Resultados (1)", texts(row(rv, 0)).get(0));
        assertTrue(texts(row(rv, 1)).contains("Múltiplos Enq.")); // article 2: 516-9 and 516-91
        assertEquals("Resultados Relacionados (2)", texts(row(rv, 2)).get(0));
        tap(row(rv, 2).findViewById(R.id.btnMostrarMais));
        idle(300);
        // "Show more" adds the two related articles as rows 3 and 4.
        assertEquals(5, rv.getAdapter().getItemCount());
        // shownCodes keeps only texts that start with "Enq. ", so article 3's multi-code row adds
        // nothing and only 625-40 remains.
        assertEquals(Collections.singleton("Enq. 625-40"), shownCodes(rv)); // and article 3's several
    }

    @Test
    public void filtersJoinOptionsOfOneKindWithOrAndKindsWithAnd() throws Exception {
        NovoMenu hub = openHub();
        // Two options of one kind combine with OR. Options of different kinds combine with AND, as
        // the crime case shows.
        assertEquals(codes("enq_natureza in ('Média', 'Grave')"), filtered(hub, "Média", "Grave"));
        assertEquals(codes("enq_natureza = 'Gravíssima' and enq_crime = 'S'"), filtered(hub, "Gravíssima", "Somente infrações que também são crime"));
        assertEquals(new HashSet<>(Arrays.asList("Enq. 501-0", "Enq. 516-9")), filtered(hub, "Retenção do veículo"));
        assertEquals(Collections.singleton("Enq. 745-5"), filtered(hub, "Velocidade"));

        // Nothing matches: the list is empty and its header has no count.
        assertTrue(filtered(hub, "Velocidade", "Somente infrações que também são crime").isEmpty());
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_recent);
        // With no matches the header drops its count, reading "Resultados" instead of "Resultados
        // (0)".
        assertEquals("Resultados", texts(row(rv, 0)).get(0));

        // Clearing every filter brings the whole list back.
        FiltroWelviniaActivity filtro = openFilters(hub);
        // The last filtered call left Velocidade chosen, which shows that the filter screen opens
        // with the current choice.
        assertTrue(box(filtro, "Velocidade").isChecked());
        filtro.findViewById(R.id.btnLimpar).performClick();
        applyFilters(hub, filtro);
        rv = current(hub).getView().findViewById(R.id.rv_recent);
        assertEquals("Infrações", texts(row(rv, 0)).get(0));
        // codes("1 = 1") is every active infraction, so the whole list is back.
        assertEquals(codes("1 = 1"), shownCodes(rv));
    }

    /** Chooses only the given filters, applies them and returns the infractions listed. */
    static Set<String> filtered(NovoMenu hub, String... labels) throws Exception {
        // Clearing first stops options from the previous call adding to this one.
        FiltroWelviniaActivity filtro = openFilters(hub);
        filtro.findViewById(R.id.btnLimpar).performClick();
        check(filtro, labels);
        applyFilters(hub, filtro);
        return shownCodes((RecyclerView) current(hub).getView().findViewById(R.id.rv_recent));
    }

    static Set<String> codes(String where) {
        // The condition is joined in as raw SQL and the active rule is added, matching what the
        // list shows.
        return new HashSet<>(column("select 'Enq. ' || enq_codigo from Enquadramento where enq_ativo = 'S' and " + where));
    }

    static Set<Integer> articles(List<RegistrationForm> results) {
        Set<Integer> out = new HashSet<>();
        for (RegistrationForm r : results) out.add(r.getRating());
        return out;
    }

    // ---- shared steps (also used by InfractionDetailTest) ----

    /** Logs a new account in, sets it paid (test code) and opens the hub on its default tab. */
    static NovoMenu openHub() throws Exception {
        // This logs in and marks the user paid, then drains the starts from that unpaid moment.
        assertNotNull(login(newAccount(), "senha123", NovoMenu.class));
        setUserPaid();
        while (nextStarted() != null) { }
        // A fresh hub launched after the paid flag reads the paid state, and its own queued starts
        // are drained as well.
        NovoMenu hub = launch(NovoMenu.class);
        idle(300);
        while (nextStarted() != null) { }
        return hub;
    }

    /** The fragment now in the search tab's container. */
    static Fragment current(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentWelvinia);
    }

    /** Types the text in the current search field and presses Enter, as the keyboard does. */
    static void search(FragmentActivity a, String text) {
        EditText field = current(a).getView().findViewById(R.id.txtSearch);
        field.setText(text);
        // Both the down and the up event are sent because the field may act on either, as a
        // keyboard sends both.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    /** The view of the list row at pos, scrolled into place. */
    static View row(RecyclerView rv, int pos) {
        // The idle lets the scroll lay the row out. Without it the holder lookup could return null
        // and the call would throw.
        rv.scrollToPosition(pos);
        idle(150);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Position of the first row showing the text, or -1. */
    static int find(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (texts(row(rv, i)).contains(text)) return i;
        }
        return -1;
    }

    static FiltroWelviniaActivity openFilters(FragmentActivity hub) throws Exception {
        RecyclerView rv = current(hub).getView().findViewById(R.id.rv_recent);
        // The filter area lives in the header row, and tapping it queues the filter screen's start
        // request.
        tap(row(rv, 0).findViewById(R.id.layoutFilters));
        // Peeking leaves the request queued so applyFilters can take it and answer it.
        Intent asked = shadowOf(hub).peekNextStartedActivityForResult().intent;
        return launch(FiltroWelviniaActivity.class, asked);
    }

    static CheckBox box(Activity filtro, String label) {
        ViewGroup list = filtro.findViewById(R.id.layoutFiltros);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Only direct CheckBox children are searched, and the label must match exactly;
            // otherwise the call fails with the label.
            if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(label)) return (CheckBox) v;
        }
        throw new AssertionError("no filter " + label);
    }

    static void check(Activity filtro, String... labels) {
        for (String label : labels) box(filtro, label).setChecked(true);
    }

    /** Applies the filters and hands their result back to the hub, as Android does when the screen finishes. */
    static void applyFilters(Activity hub, Activity filtro) {
        filtro.findViewById(R.id.btnAplicar).performClick();
        // Applying must finish the filter screen, or its result would not be final.
        assertTrue(filtro.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(hub).getNextStartedActivityForResult();
        // The filter screen's result code and intent go back to the hub through the same request
        // that started it.
        shadowOf(hub).receiveResult(asked.intent, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
        idle(300);
    }

    /** The "Enq. ..." texts of every infraction row. */
    static Set<String> shownCodes(RecyclerView rv) {
        Set<String> out = new HashSet<>();
        // Starting at 1 skips the header. Rows whose texts do not start with "Enq. " add nothing.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            for (String t : texts(row(rv, i))) if (t.startsWith("Enq. ")) out.add(t);
        }
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only a view's own visibility is checked, so a visible text inside a hidden parent is
        // still listed.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        QapMultasDbHelper db = new QapMultasDbHelper(RuntimeEnvironment.getApplication());
        // Each call opens its own helper, returns the first column of every row as text, and
        // closes the helper afterwards.
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        db.close();
        return out;
    }
}
