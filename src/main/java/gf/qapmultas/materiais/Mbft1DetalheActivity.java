/*
 * Shows one entry of the manual stored in Mbft1DetailStore. onCreate binds the views and sets the
 * upper-cased "titulo" extra as the heading. loadMbft then fills the body and an optional annex
 * from the row whose id is "mbd1_id". When the heading names the inspection sheets, loadMbft also
 * reads the active entries from EnquadramentoDao and builds one tappable row per entry, each
 * opening EnquadramentoDetalheActivity. Tapping the annex heading opens ResolucaoDetalheActivity
 * for a resolution cited in the body, opens CategoriaActivity, or folds the annex text open and
 * shut. The heading text is state shared between steps: loadMbft reads it, so onCreate must set it
 * first.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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

import app.db.ResolucaoDao;
import app.db.SentryNavigation;
import app.db.EnquadramentoDao;
import app.db.Mbft1DetailStore;
import app.model.Infraction;
import app.model.ListaItem;
import app.model.DeadlineStatus;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mbft1DetalheActivity extends AppCompatActivity
{
    Toolbar toolbar;

    Context context;

    /**
     * lblTituloAnexo is the tappable annex heading, lblConteudoAnexo holds the annex text it shows
     * or hides, and lblTituloConteudoAnexo repeats the annex title above that text.
     */
    TextView lblTitulo, lblConteudo, lblQap;
    TextView lblConteudoAnexo, lblTituloAnexo, lblTituloConteudoAnexo, cardTrack;
    /**
     * layout and rel take the themed page background; linLayout receives the generated sheet rows.
     */
    RelativeLayout layout, rel;
    LinearLayout linLayout;

    /**
     * Puts the entry's getPoints() value into the launched intent under the "enq_id" extra.
     */
    private void openEnquadramento(Infraction infraction, View view) {
        Intent intent = new Intent(context, EnquadramentoDetalheActivity.class);
        Bundle b = new Bundle();
        b.putInt("enq_id", infraction.getPoints());
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Recolors the toolbar, up arrow, heading, body and track card for dark or light mode. It must
     * run after onCreate has bound every view and enabled the up arrow, because it reads the
     * toolbar's navigation icon and the card's background. Both branches set the same views, so a
     * view added to one branch needs a matching line in the other.
     */
    private void applyThemeColors() {
        if ( AppUtils.isDarkMode(context) )
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);


            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTituloDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtbDark));

            cardTrack.setTextColor(context.getResources().getColor(R.color.textCardTrackDark));
            // Tints the card's existing background drawable rather than replacing it, so the
            // drawable from the layout is kept and only its color changes.
            Drawable wrapDrawable = DrawableCompat.wrap(cardTrack.getBackground());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.fundoCardTrackDark));
        } else
        {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null)
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);


            lblTitulo.setTextColor(context.getResources().getColor(R.color.textTitulo));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rel.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            lblConteudo.setTextColor(context.getResources().getColor(R.color.textCtb));

            cardTrack.setTextColor(context.getResources().getColor(R.color.textCardTrack));
            Drawable wrapDrawable = DrawableCompat.wrap(cardTrack.getBackground());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.fundoCardTrack));
        }
    }

    /**
     * Reads the row with the given id and shows its content. The annex views are filled only when
     * getTituloAnexo() is neither null nor empty; otherwise lblTituloAnexo keeps its layout
     * visibility. Any exception is sent to Sentry and printed, and the screen stays as far as it
     * got.
     */
    public void loadMbft(int idMbft1) {

        try
        {
            final Mbft1DetailStore mbft1Store = new Mbft1DetailStore(context);

            mbft1Store.open();

            ListaItem mbft1Item = mbft1Store.findById(idMbft1);

            lblConteudo.setText(mbft1Item.getConteudo());
            if( !AppUtils.isNullOrEmpty(mbft1Item.getTituloAnexo()) ) {
                lblTituloAnexo.setVisibility(View.VISIBLE);
                lblTituloAnexo.setText(mbft1Item.getTituloAnexo());
                lblConteudoAnexo.setText(mbft1Item.getConteudoAnexo());
                lblTituloConteudoAnexo.setText(mbft1Item.getTituloAnexo());
            }

            mbft1Store.close();

            //lista de países signatários: o anexo já é exibido aberto
            if( "LISTA DE PAÍSES SIGNATÁRIOS".equals(mbft1Item.getTituloAnexo()) )
            {
                // The title match is exact, so only this one annex opens with its text already
                // shown and no tappable heading; every other annex starts from the layout's
                // visibility.
                lblTituloAnexo.setVisibility(View.GONE);
                lblConteudoAnexo.setVisibility(View.VISIBLE);
                lblTituloConteudoAnexo.setVisibility(View.VISIBLE);
            }

            String titulo = lblTitulo.getText().toString();

            // The heading comes from the "titulo" extra that onCreate set before calling here. A
            // heading containing either phrase, e.g. "2. FICHAS DE FISCALIZAÇÃO", hides the body
            // text and lists the active entries instead.
            if( lblTitulo.getText().toString().contains( "FICHAS DE FISCALIZAÇÃO" ) || lblTitulo.getText().toString().contains( "FICHAS INDIVIDUAIS" ) )
            {
                lblConteudo.setVisibility(View.GONE);

                // Rows go into a fresh vertical LinearLayout that is attached to linLayout only
                // after the loop. If the query fails partway, the rows built so far are still
                // attached.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                EnquadramentoDao enqDao = null;
                try
                {
                    enqDao = new EnquadramentoDao(context);
                    enqDao.open();
                    // Rows appear in the order that listAllActive() returns.
                    List<Infraction> listaEnquadramentos = enqDao.listAllActive();

                    for (Infraction r : listaEnquadramentos)
                    {


                        // Each entry gets its own inflated row: getDate() fills textArt,
                        // getPlate() after "Enq. " fills textEnq, and AppUtils.getGravityColor
                        // picks textEnq's color from getRemark().
                        final View view = getLayoutInflater().inflate(R.layout.list_item_enq_ficha, null);
                        TextView menu = (TextView) view.findViewById(R.id.textArt);
                        TextView nomeDadosDefesa = (TextView) view.findViewById(R.id.textEnq);
                        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.btn);
                        menu.setText(r.getDate());
                        nomeDadosDefesa.setText("Enq. " + r.getPlate());

                        nomeDadosDefesa.setTextColor(AppUtils.getGravityColor(context, r.getRemark()));

                        // The lambda captures this iteration's entry, so each row opens its own
                        // entry.
                        relativeLayout.setOnClickListener(v -> openEnquadramento(r, v));

                        linearLayout.addView(view);
                    }
                }
                catch (Exception e)
                {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
                finally {
                    // enqDao is still null if its constructor threw, hence the check before
                    // closing it.
                    if ( enqDao != null ) {
                        enqDao.close();
                    }
                }
                // The container is added and shown even when the query failed, in which case it
                // holds no rows.
                linLayout.addView(linearLayout);
                linLayout.setVisibility(View.VISIBLE);


            }
        }
        catch (Exception e)
        {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses the dark or light style.
        setTheme( AppUtils.isDarkMode( getApplicationContext() ) ? R.style.AppThemeDark : R.style.AppTheme );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbft1_detalhe);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enabling the up arrow here gives the toolbar the navigation icon that applyThemeColors
        // tints later.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        lblTitulo = (TextView) findViewById(R.id.lblTitulo);
        lblConteudo = (TextView) findViewById(R.id.lblConteudo);
        lblConteudoAnexo = (TextView) findViewById(R.id.lblConteudoAnexo);
        lblTituloConteudoAnexo = (TextView) findViewById(R.id.lblTituloConteudoAnexo);
        lblTituloAnexo = (TextView) findViewById(R.id.lblTituloAnexo);
        linLayout = (LinearLayout) findViewById(R.id.linLayout);
        lblQap = (TextView) findViewById(R.id.lblQap);
        lblQap.setText( AppUtils.getAppTitle(context) );
        layout = (RelativeLayout) findViewById(R.id.layout);
        rel = (RelativeLayout) findViewById(R.id.rel);

        cardTrack = (TextView) findViewById(R.id.cardTrack);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Navigation is reported with the session user's term number and the raw extras, even
            // when extras is null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), extras);
            if(extras!=null) {
                // The heading must be set before loadMbft, which reads it to decide whether to
                // list sheets. "titulo" must be present or toUpperCase throws, and a missing
                // "mbd1_id" reads as 0.
                lblTitulo.setText(extras.getString("titulo").toUpperCase());
                loadMbft( extras.getInt("mbd1_id") );

                //caso a tela seja a de enquadramentoDetalhe
                if(extras.containsKey("screen") ) {
                    // This runs after loadMbft because it prepends the title to the body text that
                    // loadMbft loaded.
                    if (extras.getString("screen").equals("enquadramentoDetalhe"))
                    {
                        cardTrack.setVisibility(View.GONE);
                        // In the regex each dot matches any character, so every digit, character,
                        // digit, character, space run is removed: "1.2. SINAL" becomes "SINAL".
                        // The cleaned title goes above the body, and the fixed manual name
                        // replaces the heading.
                        lblConteudo.setText(extras.getString("titulo").toUpperCase().replaceAll("[0-9].[0-9]. ", "") + "\n\n" + lblConteudo.getText().toString() );
                        lblTitulo.setText("MANUAL BRASILEIRO DE FISCALIZAÇÃO DE TRÂNSITO");
                    }
                }
            }
        }


        lblTituloAnexo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The annex heading text decides the action. The two fixed labels open other
                // screens and must match the stored titles exactly; any other title folds
                // lblConteudoAnexo open or shut on each tap.
                if ( lblTituloAnexo.getText().toString().equals("CONTEÚDO LEGAL") )
                {
                    DeadlineStatus resolucao = null;
                    try
                    {
                        // Finds the first "number/two digits" in the body and looks up that pair:
                        // "Resolução 432/13" gives "432" and "13". No match, or a failed lookup,
                        // leaves resolucao null, and then nothing opens.
                        Pattern p = Pattern.compile("(\\d{1,4})/(\\d{2})");
                        Matcher m = p.matcher(lblConteudo.getText().toString());
                        String resolucaoStr = null;
                        String publicacaoStr = null;
                        if (m.find())
                        {
                            resolucaoStr = m.group(1);
                            publicacaoStr = m.group(2);
                            ResolucaoDao resDao = new ResolucaoDao(context);
                            resDao.open();
                            resolucao = resDao.findByNumeroAndPublicacao(resolucaoStr, publicacaoStr);
                            resDao.close();
                        }
                    } catch (Exception e)
                    {
                        Sentry.captureException(e);
                        e.printStackTrace();
                    }

                    if ( resolucao != null )
                    {
                        Intent intent = new Intent(context, ResolucaoDetalheActivity.class);
                        Bundle b = new Bundle();
                        // The found record's getStage() value is passed as "res_id".
                        b.putInt("res_id", resolucao.getStage());
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
                else if ( lblTituloAnexo.getText().toString().equals("CATEGORIAS E ESPECIFICAÇÕES") )
                {
                    Intent intent = new Intent(context, CategoriaActivity.class);
                    startActivity(intent);
                } else if (lblConteudoAnexo.getVisibility() == View.VISIBLE)
                    lblConteudoAnexo.setVisibility(View.GONE);
                else
                    lblConteudoAnexo.setVisibility(View.VISIBLE);
            }
        });

        // Runs last so that every view it recolors is already bound.
        applyThemeColors();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, simply closes this screen.
        finish();
        return true;
    }

}
