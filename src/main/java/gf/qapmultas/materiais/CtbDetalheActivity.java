/*
 * Shows the text of an entry of the Código de Trânsito Brasileiro in a scrolling TextView. The
 * launching intent picks one of two paths. An "artigoText" extra goes to loadArticle, which finds
 * one article and can highlight one of its items through highlightParagraph; otherwise loadSection
 * joins every entry of a chapter section. Each lookup opens its own ArtigoDao, closes it in a
 * finally block and reports failures to Sentry instead of showing them. onCreate must find the
 * views and set context before loading, because the loaders and applyTheme read those fields.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.db.ArtigoDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import app.model.Officer;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.List;

/**
 * Activity contendo os detalhes do artigo selecionado no CTB
 */
public class CtbDetalheActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView lblTitulo;
    TextView lblConteudo;
    TextView lblQap;
    RelativeLayout layout;
    RelativeLayout relLayout;
    TextView cardTrack;
    View lineView;
    Spannable spannable;
    ScrollView scrollView;

    /**
     * Recolors the toolbar, its navigation icon, the title, both backgrounds, the content text and
     * the cardTrack label for dark or light mode. It must run after onCreate has found the views,
     * since every field it touches is null before that.
     */
    private void applyTheme(){
        if(AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTituloDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            relLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtbDark));
            cardTrack.setTextColor(context.getResources().getColor(R.color.textCardTrackDark));
            DrawableCompat.setTint(
                    DrawableCompat.wrap(cardTrack.getBackground()),
                    ContextCompat.getColor(context, R.color.fundoCardTrackDark)
            );
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTitulo));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            relLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtb));
            cardTrack.setTextColor(context.getResources().getColor(R.color.textCardTrack));
            DrawableCompat.setTint(
                    DrawableCompat.wrap(cardTrack.getBackground()),
                    ContextCompat.getColor(context, R.color.fundoCardTrack)
            );
        }
    }

    /**
     * Carrega o(s) item(ns) relativos ao artigo desejado
     */
    public void loadSection(int key, String value){
        // Starts empty, so when the query returns no rows the content label is cleared to an empty
        // string.
        String retorno = "";

        ArtigoDao db = null;
        try {
            db = new ArtigoDao(context);
            db.open();
            // Each returned item adds the text from getRank followed by a blank line: two items
            // "A" and "B" give "A\n\nB\n\n".
            for(Officer artigo: (List<Officer>) db.listContentBySection(key, value)){
                retorno = retorno + artigo.getRank() + "\n\n";
            }
            // Runs only after the whole list is read, so an exception during the query leaves the
            // label's previous text in place.
            lblConteudo.setText(retorno);
        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.close();
            }
        }
    }

    /**
     * Shows one article given as "article" or "article, item". The fixed value "13.103/15" is
     * handled on its own; any other value is split, looked up by article, and either shown whole
     * or passed on for highlighting.
     */
    public void loadArticle(String valor){
        String artigo;
        String paragrafo;

        //Precisa separar o artigo do parágrafo
        //Ex: "166, §2" ou "166, XV"

        if(valor.equals("13.103/15")){
            //Fixado na LEI 13.103/15
            String texto = context.getString(R.string.textLei_13103);
            // This law's text comes from a string resource, not the database, and its "§ 5" line
            // is always the one highlighted.
            highlightParagraph(texto, "§ 5");
            lblTitulo.setText("LEI 13.103/15");
            cardTrack.setVisibility(View.GONE);
            return;
        }

        // The limit of 2 keeps everything after the first comma together: "166, I, II" gives
        // article "166" and item "I, II", which highlightParagraph splits again.
        String[] part = valor.split(",", 2);
        artigo = part[0].trim();
        paragrafo = "";
        // Without a comma, as in "166", the item stays empty and the whole article is shown with
        // no highlight.
        if(part.length > 1) {
            paragrafo = part[1].trim();
        }

        ArtigoDao db = null;
        try {
            db = new ArtigoDao(context);
            db.open();
            Officer officer = db.findByArticle(artigo);

            if(!AppUtils.isNullOrEmpty(paragrafo)) {
                highlightParagraph(officer.getRank(), paragrafo);
            } else {
                lblConteudo.setText(officer.getRank());
            }
            // The title is set only after the text has loaded, so it stays unchanged if the lookup
            // throws.
            lblTitulo.setText("Código de Trânsito Brasileiro".toUpperCase());
            cardTrack.setVisibility(View.GONE);
        } catch (Exception e){
            Sentry.captureException(e);
        } finally {
            if(db!=null) {
                db.close();
            }
        }
    }

    /**
     * Highlights the line whose trimmed form begins with one of the comma-separated item keys
     * followed by " - ", ". " or ") ", then scrolls to that line.
     */
    public void highlightParagraph(String text, String paragraph){
        int startIdx = 0;
        int endIdx = 0;
        String[] sectionNumbers = paragraph.split(",");
        String[] linhas = text.split("\n");
        String key = "";
        String line;

        // The outer loop keeps going after a match, so when several lines match, the last one is
        // highlighted; the break only stops checking further keys for the current line.
        for(String linha : linhas) {
            for(String n : sectionNumbers) {
                key = n.trim();
                line = linha.trim();
                // The separator after the key stops "I" from matching a line that starts "II - ".
                // It also means "§2" matches "§2. ..." but not "§ 2. ...".
                if (line.startsWith(key + " - ") || line.startsWith(key + ". ") || line.startsWith(key + ") ")) {
                    // indexOf returns the first occurrence of the untrimmed line in the whole
                    // text, so the span covers that occurrence, leading spaces included.
                    startIdx = text.indexOf(linha);
                    endIdx = startIdx + linha.length();
                    break;
                }
            }
        }

        // When no line matched, both indices are still 0 and the span is empty, so the text shows
        // with no highlight.
        spannable = new SpannableString(text);
        spannable.setSpan(new BackgroundColorSpan(0x66FFCD2A), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        lblConteudo.setText(spannable);
        // Rola até a linha destacada
        if(Build.VERSION.SDK_INT >= 29) {
            // The start offset is copied into a final local so the delayed Runnable can read it.
            final int finalStartIdx = startIdx;
            // The 700 ms delay gives the TextView time to lay out the new text, since its
            // getLayout is what maps the character offset to a line and that line's top pixel.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lblConteudo.measure(0, 0);
                    Rect bounds = new Rect();

                    int line = lblConteudo.getLayout().getLineForOffset(finalStartIdx);
                    lblConteudo.getLayout().getLineBounds(line, bounds);
                    scrollView.smoothScrollTo(0, bounds.top);
                }
            }, 700);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views get
        // the dark or light style.
        int theme = R.style.AppTheme;
        if(AppUtils.isDarkMode(getApplicationContext())) {
            theme = R.style.AppThemeDark;
        }
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctb_detalhe);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // context is set here and used by every load below, so no call that reads it may move
        // above this line.
        context = this;
        lblTitulo = findViewById(R.id.lblTitulo);
        lblConteudo = findViewById(R.id.lblConteudo);
        lblQap = findViewById(R.id.lblQap);
        lineView = findViewById(R.id.line);
        lblQap.setText(AppUtils.getAppTitle(context));
        scrollView = findViewById(R.id.sv);
        layout = findViewById(R.id.layout);
        relLayout = findViewById(R.id.rel);
        cardTrack = findViewById(R.id.cardTrack);

        Intent intent = getIntent();
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
            // Reports the navigation with the user's term number from the session, even when the
            // intent carried no extras.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);
            if (bundle != null) {
                // "artigoText" takes priority. Without it the extras must carry "ctb_id", "secao"
                // and "titulo", as the list and section screens send them.
                if(bundle.containsKey("artigoText")){
                    loadArticle(bundle.getString("artigoText"));
                } else {
                    loadSection(bundle.getInt("ctb_id"), bundle.getString("secao"));
                    lblTitulo.setText(bundle.getString("titulo").toUpperCase());
                }
            }
        }
        // Runs last, so the views exist and the text set by the loaders is recolored.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the Up arrow included, closes the screen with a slide-out to the right.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);

        return true;
    }
}
