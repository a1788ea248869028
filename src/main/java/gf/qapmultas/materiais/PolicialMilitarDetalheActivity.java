/*
 * Shows a detail screen that lists the items of one type read from the local ItemStore, plus two
 * cards whose bodies collapse and expand when tapped. onCreate applies the light or dark theme and
 * binds the views. It then reads the "type" extra and hands it to carregaIttPM, which inflates one
 * row per item into linLayout. Tapping a row calls openPdf, which opens that item's PDF address in
 * PDFViewActivity when the device is online. temaPadrao runs last, after every field it recolours
 * has been bound.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import app.db.ItemStore;
import app.db.SentryNavigation;
import app.model.Term;
import app.model2.ItemEntry;
import util.AppUtils;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

import io.sentry.Sentry;

import java.util.List;

public class PolicialMilitarDetalheActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    CardView cvResumo;
    CardView cvInfoAgente;
    ImageView arowResumo, arowInfoAgente;
    ScrollView scrollDetalhe;
    RelativeLayout relLayout;
    TableLayout table;
    LinearLayout linLayout;
    TextView lblResumoCard,lblInfoCard;
    CardView cvTxtInfoAgente;
    TextView lblCategoria,lblDefinicao,txtInfoAgente,lblQap;
    TableRow txtResumo;
    Term session;
    /**
     * Copy of the "type" extra; it stays null when the activity starts without extras.
     */
    String tipo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView; otherwise the inflated
        // layout keeps the theme the activity was launched with.
        if(AppUtils.isDarkMode(getApplicationContext())){
            setTheme(R.style.AppThemeDark);
        }else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policial_militar_detalhe);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar after setSupportActionBar above. The
        // built-in title is hidden because lblQap shows the title text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context=this;

        cvResumo = findViewById(R.id.cvResumo);
        cvInfoAgente = findViewById(R.id.cvInfoAgente);
        scrollDetalhe = findViewById(R.id.scrollDetalhe);
        arowResumo = findViewById(R.id.arrowResumo);
        arowInfoAgente = findViewById(R.id.arrowInfoAgente);
        relLayout = findViewById(R.id.layout);
        table = findViewById(R.id.table);
        linLayout= findViewById(R.id.linLayout);
        lblResumoCard = findViewById(R.id.lblResumoCard);
        lblInfoCard = findViewById(R.id.lblInfoCard);
        cvTxtInfoAgente = findViewById(R.id.cvtxtInfoAgente);
        lblCategoria = findViewById(R.id.lblCategoria);
        lblDefinicao = findViewById(R.id.lblDefinicao);
        txtInfoAgente = findViewById(R.id.txtInfoAgente);
        txtResumo = findViewById(R.id.txtResumo);
        lblQap = findViewById(R.id.lblQap);
        lblQap.setText(AppUtils.getAppTitle(context));

        UserSession session_store = new UserSession(this);
        session =session_store.getUser();

        Intent it = getIntent();
        if(it != null) {
            Bundle params = it.getExtras();
            // Reports the navigation with the current user id and the raw extras, before the null
            // check on params.
            SentryNavigation.reportNavigation( this, new UserSession(this).getUser().getId(), params );
            if(params!=null) {
                String type = params.getString("type");
                tipo = type;
                // The definition text is an HTML string resource rendered through Html.fromHtml.
                // The item list is only loaded when extras exist, so a start without extras leaves
                // the list empty.
                lblDefinicao.setText(Html.fromHtml(this.getString(R.string.msgPadraoObservacoesPM)));
                carregaIttPM(type);
            }
        }

        // Tapping a card hides or shows its body and its arrow together, so the arrow is visible
        // exactly when the body is.
        cvResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtResumo.getVisibility() == View.VISIBLE)
                {
                    txtResumo.setVisibility(View.GONE);
                    arowResumo.setVisibility(View.GONE);
                }else{
                    txtResumo.setVisibility(View.VISIBLE);
                    arowResumo.setVisibility(View.VISIBLE);
                }
            }
        });
        cvInfoAgente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cvTxtInfoAgente.getVisibility() == View.VISIBLE)
                {
                    cvTxtInfoAgente.setVisibility(View.GONE);
                    arowInfoAgente.setVisibility(View.GONE);
                }else
                {
                    cvTxtInfoAgente.setVisibility(View.VISIBLE);
                    arowInfoAgente.setVisibility(View.VISIBLE);
                }
            }
        });

        // This must run after every findViewById above, since it recolours the toolbar, table,
        // relLayout and the cards.
        temaPadrao();
    }

    /**
     * Queries ItemStore for the entries of tipo and builds one row per entry. Rows go into a fresh
     * vertical LinearLayout that is attached to the linLayout field only after the loop, so an
     * exception partway through adds no rows at all. Errors are sent to Sentry, and the store is
     * closed in finally whenever it was constructed.
     */
    private void carregaIttPM(String tipo){

        ItemStore itemDao = null;
        try {
            itemDao = new ItemStore(context);
            itemDao.open();
            List<ItemEntry> lstItems = itemDao.findByType(tipo);
            // These locals shadow the linLayout and relLayout fields. The fields keep the views
            // bound in onCreate, which temaPadrao relies on.
            LinearLayout linLayout = new LinearLayout(context);
            linLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout relLayout = null;
            TextView txtLabel = null;
            TextView txtDescricao = null;
            ImageView imageView = null;
            for (ItemEntry it : lstItems) {
                LayoutInflater inflater = getLayoutInflater();

                // The row is inflated without a parent, so it is only attached when
                // linLayout.addView is called below.
                View view = inflater.inflate(R.layout.list_item_itt, null);
                txtLabel = view.findViewById(R.id.lblListItemText);
                relLayout = view.findViewById(R.id.btn);
                imageView = view.findViewById(R.id.imgIcon);
                txtDescricao = view.findViewById(R.id.textButton);

                txtLabel.setText(it.getName());
                // Resolves a drawable id from the entry's icon key, with acoes_pm as the fallback
                // id passed to getDrawableId.
                imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), AppUtils.getDrawableId(context, it.getIconKey(), R.drawable.acoes_pm), null));
                txtDescricao.setText(it.getDescription());

                // Each listener captures its own loop entry, so a tap opens the PDF of the row
                // that was tapped.
                relLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPdf(it,v);
                    }
                });
                linLayout.addView(view);
            }

            LinearLayout mainLayout = linLayout;
            this.linLayout.addView(mainLayout);

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }finally {
            if(itemDao!=null)itemDao.close();
        }
    }
    /**
     * Builds the file name from the entry code; for example, code 12 gives "itt12.pdf". It appends
     * that name to the fixed base address and adds a query with the SHA-256 hex of the file name
     * and the value from LocalDbUtil.readDefaultValue. PDFViewActivity receives the full address
     * as "pdf" and the bare file name as "arquivo". When offline, only a toast is shown.
     */
    private void openPdf(ItemEntry ie,View v){
        NetworkChecker checker = new NetworkChecker(context);
        if(checker.isConnected()) {
            String pdf = "itt"
                    + ie.getCode()
                    + ".pdf";
            String base_url = "https://static.app-files.example/pdfs/itts/" + pdf;
            String hash = "?hash=" + AppUtils.sha256Hex(pdf) + "&v=" + LocalDbUtil.readDefaultValue(context);
            Intent it = new Intent(context, PDFViewActivity.class);
            Bundle params = new Bundle();
            params.putString("pdf", base_url + hash);
            params.putString("arquivo", pdf);
            it.putExtras(params);
            startActivity(it);
        }else {
            Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Chooses dark or light colours and card borders from AppUtils.isDarkMode. Both branches style
     * the same set of views, so a view added to one branch needs a matching line in the other. The
     * navigation icon is only tinted when the toolbar has one.
     */
    private void temaPadrao(){
        if(AppUtils.isDarkMode(context)){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            table.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));
            relLayout.setBackgroundColor(getResources().getColor(R.color.fundoPadraoDark));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            cvInfoAgente.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cvResumo.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            txtResumo.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cvTxtInfoAgente.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            lblResumoCard.setTextColor(getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblInfoCard.setTextColor(getResources().getColor(R.color.textEnquadramentoDetalheDark));
        }else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            table.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));
            relLayout.setBackgroundColor(getResources().getColor(R.color.fundoPadrao));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            cvInfoAgente.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento));
            cvResumo.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento));
            txtResumo.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento));
            cvTxtInfoAgente.setBackground(getResources().getDrawable(R.drawable.border_card_enquadramento));
            lblResumoCard.setTextColor(getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblInfoCard.setTextColor(getResources().getColor(R.color.textEnquadramentoDetalhe));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim,exitAnim);
    }

}
