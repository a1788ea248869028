/*
 * Decides whether a measured speed is an infraction for a given road limit and shows the outcome
 * in collapsible cards. onCreate binds the views and reports the navigation to Sentry. If the
 * intent carries extras, it passes the limit code and the measured text to showResultado.
 * showResultado turns the code into a limit, derives the considered speed with AppUtils.mapCode
 * and picks an infraction code from the ratio of considered speed to limit. It then fills the
 * summary and document list and loads the infraction from EnquadramentoDao and ArticleDao to fill
 * its card. The loaded Infraction stays in the enquadramento field for the card's click handler.
 */
package gf.qapmultas.materiais;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.db.SentryNavigation;
import app.model.Infraction;
import util.AppUtils;
import app.util.DocumentHelper;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

public class VelocidadeResultadoActivity extends AppCompatActivity{

    Toolbar toolbar;
    Context context;
	TextView qapLabel;
	CardView cardResumo;
	CardView cardInfoAgente;
	CardView cardInfracoes;
	CardView cardDocRelacionadas;
	ImageView arrowResumo;
	ImageView arrowInfoAgente;
	ImageView arrowInfracoes;
	ImageView arrowDocRelacionadas;
	TableRow rowResumo;
	TableRow rowDocumentos;
	CardView cardTextInfoAgente;
	CardView cardTextInfracoes;
	TextView infoAgenteText;
	CardView cardTextDocRelacionadas;
	String codigoEnquadramento;
	CardView cardWelvinia;
	TextView welviniaText;
	ImageView welviniaImage;
	RelativeLayout welviniaInexistenteLayout;
	TextView welviniaInexistenteText;
	LinearLayout layoutDocumentos;
	TextView limiteText;
	TextView velocidadeMedidaText;
	TextView velocidadeConsideradaText;
	TextView artigoText;
	TextView enquadramentoText;
	TextView tipificacaoText;

	Infraction enquadramento;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_velocidade_resultado);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		context = this;

		qapLabel = (TextView) findViewById(R.id.lblQap);
		qapLabel.setText(AppUtils.getAppTitle(context));

		cardResumo        = (CardView) findViewById(R.id.cvResumo);
		cardInfoAgente    = (CardView) findViewById(R.id.cvInfoAgente);
		cardInfracoes    = (CardView) findViewById(R.id.cvInfracoes);
		cardDocRelacionadas    = (CardView) findViewById(R.id.cvDocRelacionadas);
		welviniaText           = (TextView) findViewById(R.id.lblWelvinia);
		welviniaImage          = (ImageView) findViewById(R.id.imgWelvinia);

		arrowResumo = (ImageView) findViewById(R.id.arrowResumo);
		arrowInfoAgente = (ImageView) findViewById(R.id.arrowInfoAgente);
		arrowInfracoes = (ImageView) findViewById(R.id.arrowInfracoes);
		arrowDocRelacionadas = (ImageView) findViewById(R.id.arrowDocRelacionadas);

		welviniaInexistenteLayout        = (RelativeLayout) findViewById(R.id.relWelviniaInexistente);
		welviniaInexistenteText          = (TextView) findViewById(R.id.lblWelviniaInexistente);
		rowDocumentos = (TableRow) findViewById(R.id.rowDocumentos);
		cardTextInfoAgente = (CardView) findViewById(R.id.cvtxtInfoAgente);
		cardTextDocRelacionadas = (CardView) findViewById(R.id.cvtxtDocRelacionadas);
		cardTextInfracoes = (CardView) findViewById(R.id.cvtxtInfracoes);

		limiteText = (TextView) findViewById(R.id.lblLimiteRegulamentado);
		velocidadeConsideradaText = (TextView) findViewById(R.id.lblVelocidadeConsiderada);
		velocidadeMedidaText = (TextView) findViewById(R.id.lblVelocidadeMedida);
		artigoText = (TextView) findViewById(R.id.grid_item_artigo);
		enquadramentoText = (TextView) findViewById(R.id.grid_item_enquadramento);
		tipificacaoText = (TextView) findViewById(R.id.grid_item_tipificacao);

		cardWelvinia = (CardView) findViewById(R.id.cardWelvinia);

		infoAgenteText = (TextView) findViewById(R.id.txtInfoAgente);

		rowResumo = (TableRow) findViewById(R.id.txtResumo);
		layoutDocumentos = (LinearLayout) findViewById(R.id.layoutDocumentos);

		Intent intent = getIntent();

		if (intent != null) {
			Bundle parameters = intent.getExtras();

			// The report runs even when the extras are null, because that is only checked below.
			SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), parameters);

			// Without extras showResultado is never called, so no limit, speed or infraction is
			// filled in.
			if (parameters != null) {
 

				// Recebe e armazena os parâmetros do Bundle
				String curTmp = parameters.getString("valorVia");
				String velAferida = parameters.getString("valorAferido");


				showResultado(curTmp, velAferida);

			}

		}


		// Each of the four card listeners sets its content view and its arrow to the same state,
		// VISIBLE or GONE, based on the content view's current visibility.
		cardResumo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rowResumo.getVisibility() == View.VISIBLE) {
					rowResumo.setVisibility(View.GONE);
					arrowResumo.setVisibility(View.GONE);
				} else {
					rowResumo.setVisibility(View.VISIBLE);
					arrowResumo.setVisibility(View.VISIBLE);
				}

			}
		});

		cardDocRelacionadas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cardTextDocRelacionadas.getVisibility() == View.VISIBLE) {
					cardTextDocRelacionadas.setVisibility(View.GONE);
					arrowDocRelacionadas.setVisibility(View.GONE);
				} else {
					cardTextDocRelacionadas.setVisibility(View.VISIBLE);
					arrowDocRelacionadas.setVisibility(View.VISIBLE);
				}


			}
		});



		cardInfoAgente.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			if (cardTextInfoAgente.getVisibility() == View.VISIBLE) {
				cardTextInfoAgente.setVisibility(View.GONE);
				arrowInfoAgente.setVisibility(View.GONE);
			} else {
				cardTextInfoAgente.setVisibility(View.VISIBLE);
				arrowInfoAgente.setVisibility(View.VISIBLE);
			}

			}
		});


		cardInfracoes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if (cardTextInfracoes.getVisibility() == View.VISIBLE) {
					cardTextInfracoes.setVisibility(View.GONE);
					arrowInfracoes.setVisibility(View.GONE);
				} else {
					cardTextInfracoes.setVisibility(View.VISIBLE);
					arrowInfracoes.setVisibility(View.VISIBLE);
				}

			}
		});


		// enquadramento is set only when showResultado finds an infraction. With no code or a
		// failed lookup it is null, so the getPoints call throws and the catch reports it to
		// Sentry without opening the detail screen.
		cardWelvinia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent detailIntent = new Intent(context, EnquadramentoDetalheActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("enq_id", enquadramento.getPoints());
					detailIntent.putExtras(bundle);
					startActivity(detailIntent);

				} catch (Exception e) {
					Sentry.captureException(e);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Any toolbar item, including Up, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	public void showResultado(String curTmp, String velAferida) {

		// A code outside the eleven cases below leaves the limit at 0.
		int velocidad = 0;

		switch (curTmp) {
			case "r1920":
				velocidad = 20;
				break;
			case "r1930":
				velocidad = 30;
				break;
			case "r1940":
				velocidad = 40;
				break;
			case "r1950":
				velocidad = 50;
				break;
			case "r1960":
				velocidad = 60;
				break;
			case "r1970":
				velocidad = 70;
				break;
			case "r1980":
				velocidad = 80;
				break;
			case "r1990":
				velocidad = 90;
				break;
			case "r19100":
				velocidad = 100;
				break;
			case "r19110":
				velocidad = 110;
				break;
			case "r19120":
				velocidad = 120;
				break;
		}

		// Text that is not a whole number makes parseInt throw NumberFormatException. It is caught
		// before any view is filled, so nothing below is shown in that case.
		int velocidadeAferida;
		try {
			velocidadeAferida = Integer.parseInt(velAferida);
		} catch (NumberFormatException e) {
			return;
		}
		// Everything below compares this considered speed, not the measured one, against the
		// limit.
		int velocidadeConsiderada = AppUtils.mapCode(velocidadeAferida, velocidad);

		double fator;
		String locations = "";

		limiteText.setText(velocidad + " Km/h");
		velocidadeMedidaText.setText(velocidadeAferida + " Km/h");
		velocidadeConsideradaText.setText(velocidadeConsiderada + " Km/h");
		// Hidden by default; only the within-limit branch below shows it again.
		welviniaInexistenteLayout.setVisibility(View.GONE);

		// Too slow: the considered speed is positive, under the limit and below half of it. With a
		// limit of 60, considered 25 gives 0.417 and code 625-40. Considered 30 gives exactly 0.5,
		// fails the strict test and falls to the within-limit branch.
		if ((velocidadeConsiderada < velocidad) && (velocidadeConsiderada > 0) && (((float) velocidadeConsiderada / (float) velocidad) < 0.5)) {
			//Menos de 50% do limite da via

			codigoEnquadramento = "625-40";

			infoAgenteText.setText(getResources().getString(R.string.velocidadeInfoAgente));

			// Entries are separated by semicolons, matching the separator passed to
			// DocumentHelper.populateDocuments below.
			locations = "Artigo 61 do CTB;" +
					"Artigo 219 do CTB;" +
					"resolucao_798.pdf";

		} else if ((velocidadeConsiderada > velocidad) && (((float) velocidadeConsiderada / (float) velocidad) > 1)) {
			//Maior que velocidade max permitida por tabela

			fator = (float) velocidadeConsiderada / (float) velocidad;
			// Three bands on the ratio to the limit, each upper bound inclusive. With a limit of
			// 60: considered 70 gives 1.167 (745-50), 80 gives 1.333 (746-30), and 100 gives 1.667
			// (747-10). The ratio is a float, so 1.2 is compared as a float too: 72 gives 745-50.
			if (fator <= 1.2f) {
				codigoEnquadramento = "745-50";
			} else if (fator <= 1.5) {
				codigoEnquadramento = "746-30";
			} else {
				codigoEnquadramento = "747-10";
			}
			// Both infraction branches show the same agent guidance text; they differ only in the
			// code and in the second article listed in locations.
			infoAgenteText.setText(getResources().getString(R.string.velocidadeInfoAgente));

			locations = "Artigo 61 do CTB;" +
					"Artigo 218 do CTB;" +
					"resolucao_798.pdf";

		} else {
			//Dentro do limite permitido

			codigoEnquadramento = "";
			// Reached when the considered speed is at or under the limit but not below half of it,
			// or is zero or negative. The infraction, document and agent cards are hidden, and
			// codigoEnquadramento stays empty so no lookup runs.
			cardInfracoes.setVisibility(View.GONE);
			cardDocRelacionadas.setVisibility(View.GONE);

			cardInfoAgente.setVisibility(View.GONE);
			welviniaInexistenteLayout.setVisibility(View.VISIBLE);
			welviniaInexistenteText.setText(Html.fromHtml("Em razão de a velocidade do veículo não ter infringido quaisquer normas do CTB ou o contido na Resolução 798/20 (Contran) e anexos, nenhuma infração foi detectada.<br><br>" +
					"O veículo submetido a medição eletrônica com valor de velocidade considerada (VC) não superior ao limite da via, ou então, não inferior a 50% desta, está liberado." +
					"<br><br>Além disso, a partir da resolução acima, quaisquer infrações de velocidade devem possuir registro de imagem que comprove o cometimento da infração (obrigatório)."
					));

		}

			// Runs after whichever of the three branches was taken.
			DocumentHelper.populateDocuments(context, layoutDocumentos, rowDocumentos, locations, ";", false);
			// Overwrites the text set above: a considered speed of 0 is shown as dashes, and any
			// other value is written again with a lower-case km/h.
			if (velocidadeConsiderada == 0) {
				velocidadeConsideradaText.setText("-----");
			} else {
				velocidadeConsideradaText.setText(velocidadeConsiderada + " km/h");
			}

		// Only the two infraction branches set a code, so the lookup is skipped when no infraction
		// applies.
		if (!AppUtils.isNullOrEmpty(codigoEnquadramento)) {

			try {

				EnquadramentoDao enquadramentoDao = new EnquadramentoDao(context);
				enquadramentoDao.open();
				enquadramento = enquadramentoDao.getByCodigo(codigoEnquadramento);
				enquadramentoDao.close();
			
				// A missing code is turned into an exception so it takes the same Sentry path as a
				// database error; artigoText, enquadramentoText and tipificacaoText then stay
				// unfilled.
				if (enquadramento == null) {
					throw new Exception("Enquadramento inativo ou não encontrado " + codigoEnquadramento);
				}

				ArticleDao articleDao = new ArticleDao(context);
				articleDao.open();
				// The article is looked up by the value from getFineValue and stored with
				// setDeadline before the texts below are read.
				enquadramento.setDeadline(articleDao.findById(enquadramento.getFineValue()));
				articleDao.close();

				artigoText.setText(enquadramento.getDate());
				enquadramentoText.setText(enquadramento.getPlate());
				tipificacaoText.setText(enquadramento.getModel());

				// One colour, from getRemark through AppUtils.getGravityColor, is applied to
				// enquadramentoText, the considered speed and lblWelvinia, so all three match.
				enquadramentoText.setTextColor(AppUtils.getGravityColor(context, enquadramento.getRemark()));
				velocidadeConsideradaText.setTextColor(AppUtils.getGravityColor(context, enquadramento.getRemark()));
				welviniaText.setTextColor(AppUtils.getGravityColor(context, enquadramento.getRemark()));

			} catch (Exception e) {

				Sentry.captureException(e);
				e.printStackTrace();
			}

		}

	}

}
