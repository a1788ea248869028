/*
 * Shows one detail record from Mbft2DetailStore, chosen by the "mbd2_id" extra, under an
 * upper-cased title from the "titulo" extra. onCreate binds every view first, sets the title, then
 * calls loadDetail, which fills the body and the attachment texts. When the title contains "FICHAS
 * INDIVIDUAIS", loadDetail hides the body and instead lists rows from EnquadramentoDao. The
 * attachment title works as a button whose action depends on its exact text: it opens a resolution
 * detail, the equipment list or the category screen, or otherwise shows and hides the attachment
 * body. applyTheme runs last and sets dark or light colours on the views already bound.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.db.EnquadramentoDao;
import app.db.Mbft2DetailStore;
import app.db.ResolucaoDao;
import app.db.SentryNavigation;
import app.model.FineItem;
import app.model.Infraction;
import app.model.DeadlineStatus;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view fields stay null until onCreate binds them, so applyTheme and loadDetail may run only
 * after that binding.
 */
public class Mbft2DetalheActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView titleView;
    TextView contentView;
    TextView qapView;
    TextView attachmentContentView;
    TextView attachmentTitleView;
    TextView attachmentContentTitleView;
    RelativeLayout rootLayout;
    RelativeLayout contentLayout;
    TextView trackCardView;
    LinearLayout itemsContainer;

    /**
     * Opens EnquadramentoDetalheActivity and passes the infraction's getPoints() value under the
     * "enq_id" key, which that screen reads.
     */
    private void openEnquadramentoDetail(Infraction infraction, View view) {
        Intent intent = new Intent(context, EnquadramentoDetalheActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("enq_id", infraction.getPoints());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sets colours on the toolbar, the navigation icon, the title, both backgrounds, the body text
     * and the track card, using dark-mode resources when AppUtils.isDarkMode is true and the light
     * set otherwise. Each of these views must already be bound.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable navIcon = toolbar.getNavigationIcon();
            // A toolbar may have no navigation icon, so the filter is applied only when one is
            // present.
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            titleView.setTextColor(context.getResources().getColor(R.color.textTituloDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            contentView.setTextColor(context.getResources().getColor(R.color.textCtbDark));
            trackCardView.setTextColor(context.getResources().getColor(R.color.textCardTrackDark));
            // The card's background drawable goes through a DrawableCompat wrapper so that a tint
            // can be applied to it; the text colour is set separately above.
            DrawableCompat.setTint(DrawableCompat.wrap(trackCardView.getBackground()),
                    ContextCompat.getColor(context, R.color.fundoCardTrackDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            titleView.setTextColor(context.getResources().getColor(R.color.textTitulo));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            contentView.setTextColor(context.getResources().getColor(R.color.textCtb));
            trackCardView.setTextColor(context.getResources().getColor(R.color.textCardTrack));
            DrawableCompat.setTint(DrawableCompat.wrap(trackCardView.getBackground()),
                    ContextCompat.getColor(context, R.color.fundoCardTrack));
        }
    }

    /**
     * Reads the FineItem with this id and writes its texts into the views. Any exception, from the
     * store or from a view, goes to Sentry and is printed, and the screen keeps what was set
     * before it. The "FICHAS INDIVIDUAIS" check reads titleView, so the caller must set the title
     * first.
     */
    public void loadDetail(int mbd_id) {
        try {
            Mbft2DetailStore store = new Mbft2DetailStore(context);
            store.open();
            FineItem entry = store.findById(mbd_id);

            contentView.setText(entry.getContent());

            // The attachment header becomes visible only when the entry has a non-empty attachment
            // title. The attachment body text is filled here, but its visibility is left to the
            // branches below or to the header's toggle.
            if (!AppUtils.isNullOrEmpty(entry.getAttachmentTitle())) {
                attachmentTitleView.setVisibility(View.VISIBLE);
                attachmentTitleView.setText(entry.getAttachmentTitle());
                attachmentContentView.setText(entry.getAttachmentContent());
                attachmentContentTitleView.setText(entry.getAttachmentTitle());
            }
            // The detail store is closed before the list branch opens its own DAO, so both are
            // never open here at once.
            store.close();

            //LISTA DE PAÍSES SIGNATÁRIOS
            if ("LISTA DE PAÍSES SIGNATÁRIOS".equals(entry.getAttachmentTitle())) {
                attachmentTitleView.setVisibility(View.GONE);
                attachmentContentView.setVisibility(View.VISIBLE);
                attachmentContentTitleView.setVisibility(View.VISIBLE);
            }
            //FICHAS INDIVIDUAIS
            if (titleView.getText().toString().contains("FICHAS INDIVIDUAIS")) {

                contentView.setVisibility(View.GONE);

                // Rows are collected in a new vertical container that is attached only after the
                // loop. If listing fails partway, the rows built so far are still added below.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                EnquadramentoDao dao = null;
                try {
                    dao = new EnquadramentoDao(context);
                    dao.open();
                    List<Infraction> items = dao.listAllActive();
                    for (Infraction item : items) {
                        // Rows whose driver name contains "Municipal" are skipped. If
                        // getDriverName() returns null, contains throws, the loop ends, and the
                        // catch below reports the error.
                        if (!item.getDriverName().contains("Municipal")) {
                            // Inflated with a null parent, so the row gets its layout params from
                            // linearLayout when it is added.
                            View view = getLayoutInflater().inflate(R.layout.list_item_enq_ficha, null);
                            TextView artView = view.findViewById(R.id.textArt);
                            TextView enqView = view.findViewById(R.id.textEnq);
                            RelativeLayout btnView = view.findViewById(R.id.btn);

                            artView.setText(item.getDate());
                            // Shows the plate value after an "Enq. " prefix; for example, a plate
                            // value of "123" is shown as "Enq. 123".
                            enqView.setText("Enq. " + item.getPlate());
                            // AppUtils.getGravityColor maps the item's getRemark() value to the
                            // colour of the text.
                            enqView.setTextColor(AppUtils.getGravityColor(context, item.getRemark()));
                            // The lambda captures this loop's item, so each row's button opens its
                            // own record.
                            btnView.setOnClickListener(v -> openEnquadramentoDetail(item, v));
                            linearLayout.addView(view);
                        }
                    }
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the DAO even when listing throws. The null check
                    // covers a failure in the constructor, before dao is assigned.
                    if (dao != null) dao.close();
                }
                itemsContainer.addView(linearLayout);
                itemsContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        int theme = AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft2_detalhe);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Assigned before any helper runs; applyTheme, loadDetail and the listeners all use this
        // field rather than this.
        context = this;

        titleView = (TextView) findViewById(R.id.lblTitulo);
        contentView = (TextView) findViewById(R.id.lblConteudo);
        attachmentContentView = (TextView) findViewById(R.id.lblConteudoAnexo);
        attachmentContentTitleView = (TextView) findViewById(R.id.lblTituloConteudoAnexo);
        attachmentTitleView = (TextView) findViewById(R.id.lblTituloAnexo);
        itemsContainer = (LinearLayout) findViewById(R.id.linLayout);

        qapView = (TextView) findViewById(R.id.lblQap);
        qapView.setText(AppUtils.getAppTitle(context));
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        contentLayout = (RelativeLayout) findViewById(R.id.rel);
        trackCardView = (TextView) findViewById(R.id.cardTrack);

        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            // Reports the navigation with the user's term number and the raw extras, before the
            // null check, so a null bundle is reported as well.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), b);
            if (b != null) {
                titleView.setText(b.getString("titulo").toUpperCase());
                // Runs after setText because loadDetail tests titleView's text. Bundle.getInt
                // returns 0 when "mbd2_id" is absent.
                loadDetail(b.getInt("mbd2_id"));
            }
        }

        // Compares the header text exactly, so the case and accents must match the stored
        // attachment title.
        attachmentTitleView.setOnClickListener(v -> {
            if (attachmentTitleView.getText().toString().equals("CONTEÚDO LEGAL")) {
                DeadlineStatus resolucao = null;
                try {
                    // Takes the first "digits/two digits" match in the body. For example,
                    // "Resolução 432/13" gives numero "432" and publicacao "13". The lookup uses
                    // only that first match.
                    Pattern pattern = Pattern.compile("(\\d{1,4})/(\\d{2})");
                    Matcher matcher = pattern.matcher(contentView.getText().toString());
                    if (matcher.find()) {
                        String numero = matcher.group(1);
                        String publicacao = matcher.group(2);
                        ResolucaoDao dao = new ResolucaoDao(context);
                        dao.open();
                        resolucao = dao.findByNumeroAndPublicacao(numero, publicacao);
                        dao.close();
                    }
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                // Nothing is opened when the body has no match, the lookup finds no record, or the
                // lookup throws.
                if (resolucao != null) {
                    Intent intent = new Intent(context, ResolucaoDetalheActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the record's getStage() value under "res_id", the key that
                    // ResolucaoDetalheActivity receives.
                    bundle.putInt("res_id", resolucao.getStage());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (attachmentTitleView.getText().toString().equals("EQUIPAMENTOS OBRIGATÓRIOS")) {
                Intent intent = new Intent(context, EquipamentoListaActivity.class);
                startActivity(intent);
            } else if (attachmentTitleView.getText().toString().equals("CATEGORIAS E ESPECIFICAÇÕES")) {
                Intent intent = new Intent(context, CategoriaActivity.class);
                startActivity(intent);
            } else {
                // For any other header text, a tap shows or hides the attachment body.
                if (attachmentContentView.getVisibility() == View.VISIBLE) {
                    attachmentContentView.setVisibility(View.GONE);
                } else {
                    attachmentContentView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Called last, after all the views have been bound and the toolbar attached, so every
        // field that applyTheme touches is set.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every menu selection, including the home/up arrow, closes the screen with a
     * slide-out-to-the-right transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

}
