/*
 * Turns a breathalyzer reading passed in the launching intent into a result screen: it computes
 * the maximum error and the considered value, chooses a framework code by range, and shows or
 * hides the result cards to match. onCreate binds the views, reports the navigation, runs
 * showBreathTestResult, and then attaches the card listeners. showBreathTestResult loads the
 * framework record and its article through two DAOs and keeps the record in a field. The
 * infraction card's click handler later reads that field, so it stays null if the lookup was
 * skipped or failed.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import util.AppUtils;
import app.util.DocumentHelper;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

import app.model.Infraction;

import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.db.SentryNavigation;

public class AlcoolemiaResultadoActivity extends androidx.appcompat.app.AppCompatActivity {

    Toolbar toolbar;
    Context context;

    TextView qapLabel;

    CardView summaryCard;

    CardView agentInfoCard;

    CardView infractionsCard;

    CardView relatedDocsCard;

    CardView crimeCard;

    ImageView summaryArrow;

    ImageView agentInfoArrow;

    ImageView infractionsArrow;

    ImageView relatedDocsArrow;

    ImageView crimeArrow;

    TableRow summaryRow;

    TableRow documentsRow;

    CardView agentInfoTextCard;

    CardView infractionsTextCard;

    CardView crimeTextCard;

    TextView agentInfoText;

    CardView relatedDocsTextCard;

    RelativeLayout nonexistentInfractionLayout;

    TextView nonexistentInfractionText;

    LinearLayout documentsLayout;

    TextView crimeText;

    TextView measuredValueLabel;

    TextView maxErrorLabel;

    TextView consideredValueLabel;

    TextView infractionLabel;

    AlertDialog primaryDialog = null;
    AlertDialog secondaryDialog = null;

    TextView articleLabel;

    TextView frameworkLabel;

    TextView typificationLabel;

    CardView infractionCard;

    TextView categoryLabel;

    TextView definitionLabel;

    /**
     * Holds the framework record loaded by showBreathTestResult and read by the infraction card
     * click handler. It stays null when no reading was passed, when the reading is below 0.05, or
     * when the lookup throws.
     */
    Infraction enquadramento;

    /**
     * Set to an empty string when no infraction applies; showBreathTestResult skips the database
     * lookup in that case.
     */
    String enquadramentoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alcoolemia_resultado);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the activity as a Context so the anonymous click listeners and the DAOs can use
        // it.
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        summaryCard = findViewById(R.id.cvResumo);
        agentInfoCard = findViewById(R.id.cvInfoAgente);
        infractionsCard = findViewById(R.id.cvInfracoes);
        relatedDocsCard = findViewById(R.id.cvDocRelacionadas);
        crimeCard = findViewById(R.id.cvCrime);
        infractionLabel = findViewById(R.id.lblWelvinia);
        documentsRow = findViewById(R.id.rowDocumentos);

        summaryArrow = findViewById(R.id.arrowResumo);
        agentInfoArrow = findViewById(R.id.arrowInfoAgente);
        infractionsArrow = findViewById(R.id.arrowInfracoes);
        relatedDocsArrow = findViewById(R.id.arrowDocRelacionadas);
        crimeArrow = findViewById(R.id.arrowCrime);

        nonexistentInfractionLayout = findViewById(R.id.relWelviniaInexistente);
        nonexistentInfractionText = findViewById(R.id.lblWelviniaInexistente);

        agentInfoTextCard = findViewById(R.id.cvtxtInfoAgente);
        relatedDocsTextCard = findViewById(R.id.cvtxtDocRelacionadas);
        infractionsTextCard = findViewById(R.id.cvtxtInfracoes);
        crimeTextCard = findViewById(R.id.cvtxtCrime);

        measuredValueLabel = findViewById(R.id.lblMedicaoRealizada);
        maxErrorLabel = findViewById(R.id.lblErroMaximo);
        consideredValueLabel = findViewById(R.id.lblValorConsiderado);

        articleLabel = findViewById(R.id.grid_item_artigo);
        frameworkLabel = findViewById(R.id.grid_item_enquadramento);
        typificationLabel = findViewById(R.id.grid_item_tipificacao);
        infractionCard = findViewById(R.id.cardWelvinia);
        categoryLabel = findViewById(R.id.lblCategoria);
        definitionLabel = findViewById(R.id.lblDefinicao);

        agentInfoText = findViewById(R.id.txtInfoAgente);
        summaryRow = findViewById(R.id.txtResumo);
        crimeText = findViewById(R.id.txtCrime);

        documentsLayout = findViewById(R.id.layoutDocumentos);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            UserSession userSession = new UserSession(this.context);
            // Runs before the bundle null check, so the bundle passed here may be null.
            SentryNavigation.reportNavigation(this.context, userSession.getUser().getTermNumber(), bundle);

            // With no extras, the measurement labels keep their layout text and the framework
            // record is never loaded.
            if (bundle != null) {
                String valorAferido = bundle.getString("valorAferido");
                showBreathTestResult(valorAferido);
            }
        }

        // Each card tap flips its content view and its arrow together between VISIBLE and GONE.
        // GONE also frees the space the view took. The four listeners that follow use the same
        // pattern for their own card.
        summaryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summaryRow.getVisibility() == View.VISIBLE) {
                    summaryRow.setVisibility(View.GONE);
                    summaryArrow.setVisibility(View.GONE);
                } else {
                    summaryRow.setVisibility(View.VISIBLE);
                    summaryArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        crimeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (crimeTextCard.getVisibility() == View.VISIBLE) {
                    crimeTextCard.setVisibility(View.GONE);
                    crimeArrow.setVisibility(View.GONE);
                } else {
                    crimeTextCard.setVisibility(View.VISIBLE);
                    crimeArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        relatedDocsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relatedDocsTextCard.getVisibility() == View.VISIBLE) {
                    relatedDocsTextCard.setVisibility(View.GONE);
                    relatedDocsArrow.setVisibility(View.GONE);
                } else {
                    relatedDocsTextCard.setVisibility(View.VISIBLE);
                    relatedDocsArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        agentInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agentInfoTextCard.getVisibility() == View.VISIBLE) {
                    agentInfoTextCard.setVisibility(View.GONE);
                    agentInfoArrow.setVisibility(View.GONE);
                } else {
                    agentInfoTextCard.setVisibility(View.VISIBLE);
                    agentInfoArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        infractionsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infractionsTextCard.getVisibility() == View.VISIBLE) {
                    infractionsTextCard.setVisibility(View.GONE);
                    infractionsArrow.setVisibility(View.GONE);
                } else {
                    infractionsTextCard.setVisibility(View.VISIBLE);
                    infractionsArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Passes the loaded record's getPoints() value as "enq_id". If the record is null, the
        // resulting exception is caught and sent to Sentry, so the tap does nothing.
        infractionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, EnquadramentoDetalheActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("enq_id", enquadramento.getPoints());

                    intent.putExtras(bundle);
                    startActivity(intent);

                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * valorAferido must be a non-null number using either a dot or a comma as the decimal mark. A
     * null value or non-numeric text throws here, and there is no catch around this call in
     * onCreate. The infraction thresholds below test the measured value, not the considered value.
     */
    public void showBreathTestResult(String valorAferido)
    {
        // Replacing the comma lets an input such as "0,45" parse as 0.45.
        double measuredValue = Double.parseDouble(valorAferido.replace(",", "."));
        double maxError = 0;

        // The maximum error is a flat 0.032 below 0.4, 8% of the reading from 0.4 to 2.0, and 30%
        // above 2.0. For example, 0.5 gives 0.04 and 2.5 gives 0.75.
        if(measuredValue < 0.4)
            maxError = 0.032;
        else if(measuredValue >= 0.4 && measuredValue <= 2.0)
            maxError = measuredValue * 0.08;
        else if(measuredValue > 2.0)
            maxError = measuredValue * 0.30;
        // considered value: measurement minus the maximum error, cut to its first four characters
        double consideredValue = measuredValue - maxError;
        // The four-character cut truncates instead of rounding. Example: 0.30 minus 0.032 is
        // 0.268, which formats as "0.268" and is cut to "0.26". A reading of 0.5 gives 0.46. The
        // comma replace undoes a locale whose format uses a decimal comma. A considered value of
        // 10 or more keeps only one decimal, for example 14.000 becomes "14.0".
        consideredValue = Double.parseDouble(String.format("%.3f", consideredValue).replace(",", ".").substring(0, 4));

        measuredValueLabel.setText(String.format("%.2f", measuredValue) + " mg/L");
        maxErrorLabel.setText(String.format("%.2f", maxError) + " mg/L");
        consideredValueLabel.setText(String.format("%.2f", consideredValue) + " mg/L");

        // Both views are reset to GONE before the range checks, so only the top range turns the
        // crime card back on.
        nonexistentInfractionLayout.setVisibility(View.GONE);
        crimeCard.setVisibility(View.GONE);

        // A reading below 0.05 counts as no infraction. The result cards are hidden and the code
        // is left empty, so no lookup runs.
        if(measuredValue < 0.05)
        {
            // This overrides the computed considered value, which can go below zero here. For
            // example, 0.02 minus 0.032 gives -0.012, which the four-character cut turns into
            // -0.0.
            consideredValueLabel.setText("0.00 mg/L");
            nonexistentInfractionText.setText(Html.fromHtml("Em razão de o erro máximo (EM) ter sido descontado da medição realizada (MR), nenhuma infração foi detectada.<br><br>" +
                    "O condutor submetido ao teste de etilômetro cujo Valor Considerado (VC) seja igual a 0,00 mg/L está liberado."));

            nonexistentInfractionLayout.setVisibility(View.VISIBLE);
            infractionsCard.setVisibility(View.GONE);
            relatedDocsCard.setVisibility(View.GONE);
            agentInfoCard.setVisibility(View.GONE);

            enquadramentoCode = "";
        }
        else if (measuredValue >= 0.05 && measuredValue < 0.34)
        {
            // The 0.05 to 0.34 range gets the administrative framework code only. The crime card
            // stays hidden.
            enquadramentoCode = "516-91";
        }
        else
        {
            // Readings of 0.34 and above get the same code and also show the crime card.
            enquadramentoCode = "516-91";
            crimeCard.setVisibility(View.VISIBLE);
            crimeText.setText("Crime previsto no art. 306 do CTB, sendo " +
                "caracterizado, entre outros, pelo teste de etilômetro com medição realizada igual ou superior a 0,34 miligrama de álcool por " +
                "litro de ar alveolar expirado (mg/L), descontado o erro máximo admissível, conforme legislação metrológica - Anexo I da " +
                "Resolução 432/13 (Contran).\n\nPROVIDÊNCIAS\n\nConfigurado o crime em síntese, o condutor e testemunhas, se " +
                "houver, serão encaminhados à Polícia Judiciária, devendo ser acompanhados dos elementos probatórios.\n\nA ocorrência " +
                "do crime supramencionado não elide a aplicação da infração administrativa disposta no art. 165 do CTB.");
        }

        // Semicolon-separated entries, split by DocumentHelper using the ";" separator passed
        // alongside.
        String documentos = "Artigo 165 do CTB;Artigo 276 do CTB;Artigo 277 do CTB;Artigo 306 do CTB;resolucao_432.pdf";
        DocumentHelper.populateDocuments(this.context, documentsLayout, documentsRow, documentos, ";", false);

        String agentInfo = getResources().getString(R.string.etilometroInfoAgente);
        agentInfoText.setText(agentInfo);

        // Runs only when a framework code was chosen, so the no-infraction branch keeps the
        // layout's default framework labels.
        if (!AppUtils.isNullOrEmpty(enquadramentoCode)) {
            try {
                EnquadramentoDao enquadramentoDao = new EnquadramentoDao(this.context);
                enquadramentoDao.open();
                enquadramento = enquadramentoDao.getByCodigo(enquadramentoCode);
                enquadramentoDao.close();

                // A missing record is thrown so that the catch below reports it to Sentry. The
                // framework labels then keep their layout text and the record field stays null.
                if (enquadramento == null)
                    throw new Exception("Enquadramento inativo ou não encontrado " + enquadramentoCode);

                ArticleDao articleDao = new ArticleDao(this.context);
                articleDao.open();
                // The article is looked up by the record's getFineValue() and stored back on the
                // record through setDeadline.
                enquadramento.setDeadline(articleDao.findById(enquadramento.getFineValue()));
                articleDao.close();

                articleLabel.setText(enquadramento.getDate());
                frameworkLabel.setText(enquadramento.getPlate());
                typificationLabel.setText(enquadramento.getModel());

                // The same gravity colour, taken from getRemark(), is applied to the framework
                // label, the considered value and the infraction label.
                frameworkLabel.setTextColor(AppUtils.getGravityColor(this.context, enquadramento.getRemark()));
                consideredValueLabel.setTextColor(AppUtils.getGravityColor(this.context, enquadramento.getRemark()));
                infractionLabel.setTextColor(AppUtils.getGravityColor(this.context, enquadramento.getRemark()));

            } catch (Exception ex) {
                Sentry.captureException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true without inflating any menu resource, so the toolbar shows only the Up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every selected item finishes the activity, including the Up arrow enabled in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
