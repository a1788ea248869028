/*
 * Shows the COVID-period deadline rules for one chosen state as a stack of collapsible cards:
 * agent notes, topic texts, related infractions and documents. onCreate binds every view, reads
 * the optional "enq" extra, makes each card header toggle its body and arrow, and applies the
 * light or dark palette. Tapping the state card opens a list dialog. onEstadoSelected then sets
 * the label, closes that dialog and calls loadDetalhe, which reads the state row and its topics
 * through PrazoCovidDao and hands the topics to showTopicos and showEnquadramentos. The fields
 * dialog, adapter and enqArgument carry state between these steps.
 */
package gf.qapmultas.funcoes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.adapters.FavoriteAdapter;
import app.adapters.StateAdapter;
import app.db.ArticleDao;
import app.db.BaseDao;
import app.db.EnquadramentoDao;
import app.db.PrazoCovidDao;
import app.db.SentryNavigation;
import app.model2.PrazoCovid;
import app.model.EstadoRepository;
import app.model.Infraction;
import util.AppUtils;
import app.util.DocumentHelper;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.util.EllipsizeTextView;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listeners.EstadoSelectionListener;

/**
 * Screen with per-state COVID deadline rules. It starts with the state card; the remaining cards
 * are filled and shown by loadDetalhe once a state arrives through onEstadoSelected. Extra "enq"
 * limits the topics to one infraction.
 */
public class CovidPrazosActivity extends AppCompatActivity implements EstadoSelectionListener {

    /**
     * Set to the activity itself in onCreate, before any DAO, inflater or resource lookup below
     * reads it.
     */
    Context context;

    /**
     * Replaced on each load: documentosLayout is filled by DocumentHelper, infracoesLayout gets
     * the infraction rows and novasRegrasLayout gets the topic rows.
     */
    LinearLayout documentosLayout;
    LinearLayout infracoesLayout;
    LinearLayout novasRegrasLayout;

    //layouts auxiliares
    TableLayout tableLayout;
    ScrollView scrollView;
    TableRow documentosRow;
    RelativeLayout rootLayout;
    RelativeLayout contentLayout;

    //cardviews
    CardView cardMedidas;
    /**
     * loadDetalhe never hides this card; its label holds the chosen state and is passed to the
     * next StateAdapter as the current choice.
     */
    CardView cardEstado;
    CardView cardInfoAgente;
    CardView cardNovasRegras;
    CardView cardDocRelacionadas;
    CardView cardInfracoes;
    CardView cardTxtMedidas;
    CardView cardTxtInfoAgente;
    CardView cardTxtNovasRegras;
    CardView cardTxtDocRelacionadas;
    CardView cardTxtInfracoes;
    /**
     * Each arrow is shown and hidden together with its card body, so arrow and body always share
     * one visibility.
     */
    ImageView arrowMedidas;
    ImageView arrowInfoAgente;
    ImageView arrowNovasRegras;
    ImageView arrowDocRelacionadas;
    ImageView arrowInfracoes;

    //textos
    TextView qapLabel;
    TextView estadoCardLabel;
    TextView infoAgenteText;
    TextView novasRegrasText;
    TextView novasRegrasCardLabel;
    TextView medidasCardLabel;
    TextView normasCardLabel;
    TextView welviniaCardLabel;
    TextView infoCardLabel;

    /**
     * Holds the long measures text; setupEllipsizeText gives it a clickable tail that expands it.
     */
    EllipsizeTextView acaoText;

    Toolbar toolbar;

    //filtro da tela (se não for vazio, significa uma infração em específico)
    String enqArgument = "";

    //dialog para selecionar estados
    AlertDialog dialog = null;

    //adapter para carregar o dialog de seleção de estados
    StateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up that style; applyTheme later recolors views by hand using the same dark-mode
        // check.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid_prazos);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled by onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Assigned before AppUtils.getAppTitle and every listener below reads it.
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        cardMedidas = findViewById(R.id.cvMedidas);
        cardEstado = findViewById(R.id.cvEstado);
        cardInfoAgente = findViewById(R.id.cvInfoAgente);
        cardNovasRegras = findViewById(R.id.cvNovasRegras);
        cardDocRelacionadas = findViewById(R.id.cvDocRelacionadas);
        cardInfracoes = findViewById(R.id.cvInfracoes);
        cardTxtInfoAgente = findViewById(R.id.cvtxtInfoAgente);
        cardTxtNovasRegras = findViewById(R.id.cvtxtNovasRegras);
        cardTxtDocRelacionadas = findViewById(R.id.cvtxtDocRelacionadas);
        cardTxtInfracoes = findViewById(R.id.cvtxtInfracoes);
        arrowMedidas = findViewById(R.id.arrowMedidas);
        arrowInfoAgente = findViewById(R.id.arrowInfoAgente);
        arrowNovasRegras = findViewById(R.id.arrowNovasRegras);
        arrowDocRelacionadas = findViewById(R.id.arrowDocRelacionadas);
        arrowInfracoes = findViewById(R.id.arrowInfracoes);

        tableLayout = findViewById(R.id.table);
        scrollView = findViewById(R.id.sv);
        documentosRow = findViewById(R.id.rowDocumentos);

        medidasCardLabel = findViewById(R.id.lblMedidasCard);
        estadoCardLabel = findViewById(R.id.lblEstadoCard);
        infoCardLabel = findViewById(R.id.lblInfoCard);
        novasRegrasCardLabel = findViewById(R.id.lblNovasRegrasCard);
        normasCardLabel = findViewById(R.id.lblNormasCard);
        welviniaCardLabel = findViewById(R.id.lblWelviniaCard);

        rootLayout = findViewById(R.id.layout);
        contentLayout = findViewById(R.id.rel);
        acaoText = findViewById(R.id.lblAcao);

        // The measures body is bound from txtMedidas as a CardView, and only its visibility and
        // background are changed.
        cardTxtMedidas = findViewById(R.id.txtMedidas);
        infoAgenteText = findViewById(R.id.txtInfoAgente);
        novasRegrasText = findViewById(R.id.txtNovasRegras);

        documentosLayout = findViewById(R.id.layoutDocumentos);
        infracoesLayout = findViewById(R.id.layoutInfracoes);
        novasRegrasLayout = findViewById(R.id.layoutNovasRegras);

        // Html.fromHtml renders the tags inside the string resource, so the text shows formatted
        // rather than as raw markup.
        acaoText.setText(Html.fromHtml(getResources().getString(R.string.msgMedidasPrazosCovid)));

        Intent intent = getIntent();

        if (intent != null) {
            final Bundle extras = intent.getExtras();
            // The extras bundle is passed to SentryNavigation as it is, possibly null, together
            // with the current user's id; the null check only guards the read of "enq" below.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), extras);

            if (extras != null) {
                // A missing "enq" leaves enqArgument empty, which loadDetalhe treats as no
                // infraction filter and answers by showing the infractions card.
                enqArgument = extras.getString("enq", "");
            }

        }

        // Each collapsible card toggles its body and arrow in one step, so a tap on a hidden body
        // shows both and a tap on a visible one hides both; loadDetalhe later resets all of them
        // to a fixed starting layout.
        cardMedidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtMedidas.getVisibility() == View.VISIBLE) {
                    cardTxtMedidas.setVisibility(View.GONE);
                    arrowMedidas.setVisibility(View.GONE);
                } else {
                    cardTxtMedidas.setVisibility(View.VISIBLE);
                    arrowMedidas.setVisibility(View.VISIBLE);
                }
            }
        });

        cardEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //carregar opcoes para escolher estado
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the dialog opens, using the tapped card's window
                // token.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                LayoutInflater inflater = LayoutInflater.from(context);
                // A null parent is passed because the view is handed to the AlertDialog through
                // setView; @SuppressLint silences the lint warning about inflating without a
                // parent.
                @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.lightbox_new_list, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);

                ListView listaEstados = layout.findViewById(R.id.listlightbox);
                ImageView iconLightBox = layout.findViewById(R.id.iconLightBox);
                iconLightBox.setImageResource(R.drawable.ic_consultar_uf);

                // A new adapter and dialog are made on each tap. The field keeps the latest dialog
                // so onEstadoSelected dismisses the one on screen. The label's current text is passed
                // along as the state already chosen.
                adapter = new StateAdapter(context,
                        new EstadoRepository().findAll(),
                        estadoCardLabel.getText().toString());

                listaEstados.setAdapter(adapter);
                dialog = builder.create();
                dialog.show();

            }
        });

        cardNovasRegras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtNovasRegras.getVisibility() == View.VISIBLE) {
                    cardTxtNovasRegras.setVisibility(View.GONE);
                    arrowNovasRegras.setVisibility(View.GONE);
                } else {
                    cardTxtNovasRegras.setVisibility(View.VISIBLE);
                    arrowNovasRegras.setVisibility(View.VISIBLE);
                }
            }
        });

        cardInfoAgente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtInfoAgente.getVisibility() == View.VISIBLE) {
                    cardTxtInfoAgente.setVisibility(View.GONE);
                    arrowInfoAgente.setVisibility(View.GONE);
                } else {
                    cardTxtInfoAgente.setVisibility(View.VISIBLE);
                    arrowInfoAgente.setVisibility(View.VISIBLE);
                }
            }
        });

        cardDocRelacionadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtDocRelacionadas.getVisibility() == View.VISIBLE) {
                    cardTxtDocRelacionadas.setVisibility(View.GONE);
                    arrowDocRelacionadas.setVisibility(View.GONE);
                } else {
                    cardTxtDocRelacionadas.setVisibility(View.VISIBLE);
                    arrowDocRelacionadas.setVisibility(View.VISIBLE);

                    // The scroll is posted to the view's queue so it runs after the layout pass
                    // that measures the newly visible documents body; calling fullScroll at once
                    // would use the old height and stop short of the bottom.
                    scrollView.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });

        cardInfracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtInfracoes.getVisibility() == View.VISIBLE) {
                    cardTxtInfracoes.setVisibility(View.GONE);
                    arrowInfracoes.setVisibility(View.GONE);
                } else {
                    cardTxtInfracoes.setVisibility(View.VISIBLE);
                    arrowInfracoes.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both calls run last because they read view fields bound above.
        setupEllipsizeText(acaoText, rootLayout);

        applyTheme();
    }

    /**
     * Fills every card for the chosen state, with topics limited to welviniaRef when it is not
     * empty. Any failure is sent to Sentry and leaves the cards as far as they got. The visibility
     * block resets the screen on every call: new rules expanded, every other body collapsed.
     */
    public void loadDetalhe(String estadoCodigo, String welviniaRef) {
        // Declared outside the try so the finally block can close the DAO even when findByState or
        // a later step throws; it stays null if the constructor itself fails, and then nothing is
        // closed.
        BaseDao baseDao = null;
        try {

            PrazoCovidDao dao = new PrazoCovidDao(context);

            baseDao = dao;

            // Must be opened before any query below; the matching close is in the finally block.
            dao.open();

            // A null result makes the getInfoAgente call throw; the catch reports it and nothing
            // below runs, so the cards keep whatever the previous state left in them.
            PrazoCovid estado = dao.findByState(estadoCodigo);

            infoAgenteText.setText(estado.getInfoAgente());
            // The new rules are rendered as HTML, while the agent info is set as plain text.
            novasRegrasText.setText(Html.fromHtml(estado.getNovasRegras()));

            // The parent key is the code of the row just read, not estadoCodigo itself;
            // welviniaRef is passed through unchanged.
            List<PrazoCovid> topicos = dao.listByParentAndInfraction(estado.getCodigo(), welviniaRef);

            // With an empty topic list both methods do nothing, so views filled for a previously
            // selected state are cleared here first.
            if (topicos.isEmpty()) {
                novasRegrasLayout.removeAllViews();
                infracoesLayout.removeAllViews();
            }
            // showTopicos fills novasRegrasLayout and starts the fall-down animation;
            // showEnquadramentos opens its own DAOs while this method's dao is still open.
            showTopicos(topicos);
            showEnquadramentos(topicos);

            cardNovasRegras.setVisibility(View.VISIBLE);

            cardInfoAgente.setVisibility(View.VISIBLE);

            cardDocRelacionadas.setVisibility(View.VISIBLE);

            cardTxtNovasRegras.setVisibility(View.VISIBLE);

            arrowNovasRegras.setVisibility(View.VISIBLE);

            cardMedidas.setVisibility(View.VISIBLE);

            cardTxtMedidas.setVisibility(View.GONE);

            arrowMedidas.setVisibility(View.GONE);

            cardTxtInfoAgente.setVisibility(View.GONE);

            arrowInfoAgente.setVisibility(View.GONE);

            cardTxtInfracoes.setVisibility(View.GONE);

            arrowInfracoes.setVisibility(View.GONE);

            cardTxtDocRelacionadas.setVisibility(View.GONE);

            arrowDocRelacionadas.setVisibility(View.GONE);

            // The infractions card shows only on an unfiltered screen; with a non-empty filter it
            // stays GONE even though showEnquadramentos may already have filled its body.
            if (welviniaRef.equals("")) {
                cardInfracoes.setVisibility(View.VISIBLE);
            } else {
                cardInfracoes.setVisibility(View.GONE);
            }

            // estado.getDocumentos() goes to DocumentHelper with "," as the separator, along with
            // documentosLayout and documentosRow to fill.
            DocumentHelper.populateDocuments(context, documentosLayout, documentosRow, estado.getDocumentos(), ",", true);

        } catch (Exception ex) {
            // Catching Exception covers DAO, HTML and null errors alike; besides the Sentry
            // report, printStackTrace writes the trace to standard error, which Android sends to
            // logcat.
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            // Runs whether the load succeeded or failed, so the DAO opened above is released
            // either way.
            if (baseDao != null) {

                baseDao.close();

            }
        }
    }

    /**
     * Builds one inflated row per topic inside a fresh vertical LinearLayout, then swaps it into
     * novasRegrasLayout in a single step, so a failure while building leaves the previous rows on
     * screen; an empty list does nothing.
     */
    private void showTopicos(final List<PrazoCovid> listaTopicos) {
        if (listaTopicos.size() > 0) {
            try {

                LinearLayout topicosLayout = new LinearLayout(context);

                topicosLayout.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < listaTopicos.size(); i++) {

                    // With a null parent, the layout attributes on the item's root are dropped,
                    // and addView later supplies default LinearLayout params.
                    View itemLayout = getLayoutInflater().inflate(R.layout.item_prazoscovid_topico, null);

                    TextView topico = itemLayout.findViewById(R.id.textTopico);

                    TextView conteudo = itemLayout.findViewById(R.id.textConteudo);

                    //trechos entre | | são exibidos em negrito
                    String conteudoString =
                            listaTopicos.get(i).getConteudo().replaceAll("\\|([^|]+)\\|", "<b>$1</b>");

                    topico.setText(listaTopicos.get(i).getTopico());

                    // For conteudo "Prazo |30 dias| a partir" the regex above gives "Prazo <b>30
                    // dias</b> a partir", shown here with the middle in bold; a lone "|" with no
                    // closing partner, or an empty "||", stays as literal text.
                    conteudo.setText(Html.fromHtml(conteudoString));

                    topicosLayout.addView(itemLayout);

                }

                // The old rows are removed only after every new row has been built; the animation
                // then runs on contentLayout, the whole content area, not just the topic list.
                novasRegrasLayout.removeAllViews();

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down_5percent);

                // Overrides whatever duration the animation resource declares, fixing it at 500
                // ms.
                animation.setDuration(500);

                contentLayout.startAnimation(animation);

                novasRegrasLayout.addView(topicosLayout);

            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Collects the comma-separated infraction codes of every topic, drops duplicates, and looks
     * each one up through EnquadramentoDao and ArticleDao. It renders the results as
     * FavoriteAdapter rows that open EnquadramentoDetalheActivity; an empty topic list does
     * nothing.
     */
    private void showEnquadramentos(final List<PrazoCovid> topicos) {
        if (topicos.size() > 0) {
            EnquadramentoDao dao = null;

            ArticleDao artDao = null;
            try {

                LinearLayout enquadramentoslayout = new LinearLayout(context);

                enquadramentoslayout.setOrientation(LinearLayout.VERTICAL);

                // Accumulates unique codes, each followed by a comma, for example "10,20,".
                StringBuilder enquadramentosRef = new StringBuilder();

                for (int i = 0; i < topicos.size(); i++) {

                    String[] codigos = topicos.get(i).getEnquadramentos().split(",");

                    for (int x = 0; x < codigos.length; x++) {
                        // Wrapping both sides in commas makes the test match whole codes only.
                        // With enquadramentosRef "10,20," the check looks for ",2," in ",10,20,",
                        // finds none, and adds "2", while a second "20" finds ",20," and is
                        // skipped. Codes are not trimmed, so " 20" and "20" count as different.
                        if (!("," + enquadramentosRef).contains("," + codigos[x] + ",")) {
                            enquadramentosRef.append(codigos[x]).append(",");
                        }
                    }
                }

                List<Infraction> itens = new ArrayList<>();

                dao = new EnquadramentoDao(context);
                dao.open();

                artDao = new ArticleDao(context);

                artDao.open();

                Infraction itemWelvinia;
                // String.split drops trailing empty strings, so the final comma adds no extra
                // element: "10,20," splits into "10" and "20".
                String[] codigosWelvinia = enquadramentosRef.toString().split(",");

                for (String codigo : codigosWelvinia) {

                    itemWelvinia = dao.getByCodigo(codigo);

                    // Codes for which getByCodigo returns null are skipped, so itens can be
                    // shorter than the list of codes.
                    if (itemWelvinia != null) {

                        // getFineValue() is passed to ArticleDao.findById and the result is stored
                        // with setDeadline; every item kept is also marked with setSigned(true)
                        // before it is listed.
                        itemWelvinia.setDeadline(artDao.findById(itemWelvinia.getFineValue()));

                        itemWelvinia.setSigned(true);

                        itens.add(itemWelvinia);

                    }
                }

                // FavoriteAdapter serves only as a row factory: getView is called with no
                // convertView and no parent, so each row is built fresh and no ListView is
                // involved.
                FavoriteAdapter adapter = new FavoriteAdapter(context, itens);

                for (int i = 0; i < itens.size(); i++) {

                    View itemView = adapter.getView(i, null, null);

                    enquadramentoslayout.addView(itemView);

                    // The click reads the id back from the row's grid_item_enquadramento_id text
                    // rather than from itens, parses it with Integer.parseInt and sends it as the
                    // "enq_id" extra.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View itemView) {

                            TextView txtIdEnquadramento =
                                    itemView.findViewById(R.id.grid_item_enquadramento_id);

                            Intent intentDetalhe = new Intent(context, EnquadramentoDetalheActivity.class);

                            Bundle bundle = new Bundle();

                            bundle.putInt("enq_id", Integer.parseInt(txtIdEnquadramento.getText().toString()));

                            intentDetalhe.putExtras(bundle);

                            startActivity(intentDetalhe);

                        }
                    });
                }

                // As in showTopicos, the old list is cleared only after the new one is fully
                // built.
                infracoesLayout.removeAllViews();

                infracoesLayout.addView(enquadramentoslayout);

            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            } finally {
                // Each DAO is checked and closed on its own, so if the second one fails to be
                // created, the first is still closed.
                if (dao != null) {
                    dao.close();
                }

                if (artDao != null) {
                    artDao.close();
                }
            }
        }
    }

    /**
     * Builds the tail shown after the cut text from the ellipsize_text string. Tapping its
     * clickable part detaches the text view's click listener, removes the ellipsis and raises the
     * line limit to 50, which shows the full measures text.
     */
    private void setupEllipsizeText(EllipsizeTextView textView, RelativeLayout container) {
        String ellipsisText = context.getResources().getString(R.string.ellipsize_text);
        SpannableString spannableString = new SpannableString(ellipsisText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView txt = (TextView) widget;
                Spanned text = (Spanned) txt.getText();
                text.getSpanStart(this);
                text.getSpanEnd(this);

                textView.setOnClickListener(null);
                textView.setEllipsize(null);
                textView.setMaxLines(50);
            }
        };

        // The span starts at index 4, so the first four characters of the tail stay plain and only
        // the rest reacts to taps; a tail shorter than four characters makes setSpan throw.
        spannableString.setSpan(clickableSpan, 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setEllipsizeText(spannableString, 0);
        textView.setLinksClickable(true);
        textView.setLinkTextColor(Color.BLUE);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the span would never
        // receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Recolors the toolbar, backgrounds, card borders and labels from the dark or light resource
     * set chosen by AppUtils.isDarkMode. Both branches touch the same views, so a change to one
     * list needs the matching change in the other.
     */
    private void applyTheme() {

        if (AppUtils.isDarkMode(context)) {

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            Drawable upArrow = toolbar.getNavigationIcon();

            // The null check covers a toolbar that has no navigation icon to tint.
            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

            acaoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

            cardMedidas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardEstado.setBackground(context.getResources().getDrawable(R.drawable.border_card_seleciona_uf_dark));
            cardInfoAgente.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardNovasRegras.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardInfracoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtInfoAgente.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtNovasRegras.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtInfracoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtMedidas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            infoAgenteText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            // In dark mode the rules text uses azul, and in light mode it uses preto; the other
            // body texts use the detail-text colors.
            novasRegrasText.setTextColor(context.getResources().getColor(R.color.azul));
            medidasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            estadoCardLabel.setTextColor(context.getResources().getColor(R.color.textColorSelecionaUFDark));
            infoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            novasRegrasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            normasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            welviniaCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        } else {

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            Drawable upArrow = toolbar.getNavigationIcon();

            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }

            acaoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));

            cardMedidas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardEstado.setBackground(context.getResources().getDrawable(R.drawable.border_card_seleciona_uf));
            cardInfoAgente.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardNovasRegras.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardInfracoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtInfoAgente.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtNovasRegras.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtInfracoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtMedidas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));

            infoAgenteText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            novasRegrasText.setTextColor(context.getResources().getColor(R.color.preto));
            medidasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            estadoCardLabel.setTextColor(context.getResources().getColor(R.color.textColorSelecionaUF));
            infoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            novasRegrasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            normasCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            welviniaCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }
    }

    /**
     * Every menu item, the up arrow included, closes the screen, since no item id is checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Receives the chosen state's label and parent code. The label set here becomes the current
     * choice passed to the next StateAdapter, and enqArgument keeps the startup filter across
     * state changes.
     */
    @Override
    public void onEstadoSelected(String uf, String codigoParent) {
        estadoCardLabel.setText(uf);
        // Dismisses the dialog saved by the most recent tap on cardEstado.
        dialog.dismiss();

        loadDetalhe(codigoParent, enqArgument);

        // Posted so the scroll runs after loadDetalhe's visibility changes have been laid out,
        // bringing the freshly loaded cards into view from the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
}
