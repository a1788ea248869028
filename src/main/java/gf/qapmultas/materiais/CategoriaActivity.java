/*
 * Shows a screen of six category cards, ACC and A through E, and opens a detail screen for the
 * card the user taps. onCreate picks the theme, inflates the layout and binds every view. It reads
 * fpa_id from the intent extras and reports the navigation, then gives each card a click listener
 * that calls openCategoryDetail with that card's numeric code. It applies the colors last.
 * openCategoryDetail forwards the code and fpaId to CategoriaDetalheActivity, and the static
 * toCategoryCode turns a numeric code back into its letter code.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gf.qapmultas.R;

import app.db.SentryNavigation;
import util.AppUtils;
import app.util.UserSession;

/**
 * Keeps its views and fpaId in fields so that the click listeners, applyTheme and
 * openCategoryDetail can reach them after onCreate returns.
 */
public class CategoriaActivity extends AppCompatActivity {

    // Codigos de categoria
    public static final Integer CATEGORY_ACC = 1;
    /**
     * Codes run from 1 for ACC to 6 for E. They are Integer objects, so toCategoryCode compares
     * them with equals, and each one is sent to the detail screen as the "categoria" extra.
     */
    public static final Integer CATEGORY_A = 2;
    public static final Integer CATEGORY_B = 3;
    public static final Integer CATEGORY_C = 4;
    public static final Integer CATEGORY_D = 5;
    public static final Integer CATEGORY_E = 6;

    /**
     * Holds this activity. It stays null until onCreate assigns it, so anything that uses it has
     * to run after that point.
     */
    Context activityContext;

    Toolbar toolbar;

    /**
     * The six tappable cards. Each gets its own click listener in onCreate and a card background
     * in applyTheme.
     */
    RelativeLayout layoutAcc;
    RelativeLayout layoutA;
    RelativeLayout layoutB;
    RelativeLayout layoutC;
    RelativeLayout layoutD;
    RelativeLayout layoutE;
    /**
     * Shows the value of AppUtils.getAppTitle and takes no part in theming.
     */
    TextView labelQap;

    TextView textAcc;
    TextView textA;
    TextView textB;
    TextView textC;
    TextView textD;
    TextView textE;

    /**
     * The root content container. applyTheme paints its background along with the title line,
     * dividers and center lines below it.
     */
    RelativeLayout contentLayout;
    TextView titleLabel;
    View titleLine;
    View centerLine1;
    View centerLine2;
    View centerLine3;
    View divider1;
    View divider2;

    // Identificador fpa_id recebido via Bundle
    Integer fpaId = 0;

    /**
     * Reads AppUtils.isDarkMode once per call and colors every bound view from the dark or the
     * light palette. It dereferences all view fields, so it has to run after onCreate has bound
     * them or it throws a NullPointerException.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(activityContext)) {
            toolbar.setBackgroundColor(
                activityContext.getResources().getColor(R.color.colorPrimaryDark)
            );
            contentLayout.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoPadraoDark)
            );
            // The Up button enabled in onCreate supplies this icon. The null check covers a
            // toolbar that has none.
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                // SRC_IN keeps the icon's shape and swaps its color for the palette color.
                navIcon.setColorFilter(
                    activityContext.getResources().getColor(R.color.colorToolbarIconDark),
                    PorterDuff.Mode.SRC_IN
                );
            }
            titleLabel.setTextColor(
                activityContext.getResources().getColor(R.color.textTituloHabilitacaoDark)
            );
            titleLine.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            divider1.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            divider2.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            centerLine1.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            centerLine2.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            centerLine3.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacaoDark)
            );
            layoutAcc.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            layoutA.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            layoutB.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            layoutC.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            layoutD.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            layoutE.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacaoDark)
            );
            textAcc.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
            textA.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
            textB.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
            textC.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
            textD.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
            textE.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacaoDark)
            );
        } else {
            // The light branch sets the same views, in the same order, as the dark branch, so any
            // view added to one branch needs a matching entry in the other.
            toolbar.setBackgroundColor(
                activityContext.getResources().getColor(R.color.colorPrimary)
            );
            contentLayout.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoPadrao)
            );
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(
                    activityContext.getResources().getColor(R.color.colorToolbarIcon),
                    PorterDuff.Mode.SRC_IN
                );
            }
            titleLabel.setTextColor(
                activityContext.getResources().getColor(R.color.textTituloHabilitacao)
            );
            titleLine.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            divider1.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            divider2.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            centerLine1.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            centerLine2.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            centerLine3.setBackgroundColor(
                activityContext.getResources().getColor(R.color.lineHabilitacao)
            );
            layoutAcc.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            layoutA.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            layoutB.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            layoutC.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            layoutD.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            layoutE.setBackgroundColor(
                activityContext.getResources().getColor(R.color.fundoCardHabilitacao)
            );
            textAcc.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
            textA.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
            textB.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
            textC.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
            textD.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
            textE.setTextColor(
                activityContext.getResources().getColor(R.color.tituloItemHabilitacao)
            );
        }
    }

    /**
     * Runs setup in a fixed order: theme, layout, view binding, intent extras, listeners and then
     * colors. Each step depends on what the steps before it produced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configurar tema conforme o modo escuro
        setTheme(
            AppUtils.isDarkMode(getApplicationContext())
            ? R.style.AppThemeDark
            : R.style.AppTheme
        );
        // setTheme has to come before super.onCreate and setContentView, or the inflated views
        // would not pick up the chosen theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoria);
        // App bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Assigned before labelQap.setText and the navigation report, both of which use this
        // context.
        activityContext = this;
        // Componentes
        layoutAcc = (RelativeLayout) findViewById(R.id.relACC);
        layoutA = (RelativeLayout) findViewById(R.id.relA);
        layoutB = (RelativeLayout) findViewById(R.id.relB);
        layoutC = (RelativeLayout) findViewById(R.id.relC);
        layoutD = (RelativeLayout) findViewById(R.id.relD);
        layoutE = (RelativeLayout) findViewById(R.id.relE);
        labelQap = (TextView) findViewById(R.id.lblQap);
        // The title comes from a helper that takes the context, which is why this line sits after
        // activityContext is set.
        labelQap.setText(AppUtils.getAppTitle(activityContext));
        contentLayout = (RelativeLayout) findViewById(R.id.layout);
        titleLabel = (TextView) findViewById(R.id.lblTitulo);
        titleLine = findViewById(R.id.lineTitulo);
        centerLine1 = findViewById(R.id.lineCenter1);
        centerLine2 = findViewById(R.id.lineCenter2);
        centerLine3 = findViewById(R.id.lineCenter3);
        divider1 = findViewById(R.id.line1);
        divider2 = findViewById(R.id.line2);
        textAcc = (TextView) findViewById(R.id.txtACC);
        textA = (TextView) findViewById(R.id.txtA);
        textB = (TextView) findViewById(R.id.txtB);
        textC = (TextView) findViewById(R.id.txtC);
        textD = (TextView) findViewById(R.id.txtD);
        textE = (TextView) findViewById(R.id.txtE);
        // Recuperando argumentos do Bundle
        Intent intent = getIntent();
        Bundle bundle = null;
        // If there is no intent, fpaId keeps its default of 0 and no navigation is reported.
        if (intent != null) {
            // The bundle may be null, and it is handed to SentryNavigation as is, together with
            // the signed-in user's term number.
            bundle = intent.getExtras();
            // Activity Trail
            SentryNavigation.reportNavigation(
                activityContext,
                new UserSession(activityContext).getUser().getTermNumber(),
                bundle
            );
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is missing, so a bundle without fpa_id
                // leaves fpaId at 0, the same as its default.
                fpaId = bundle.getInt("fpa_id");
            }
        }
        // Actions
        // Action: abrir detalhe da categoria
        layoutAcc.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener passes its card's constant; tapping the ACC card, for example,
                    // sends code 1.
                    openCategoryDetail(CATEGORY_ACC);
                }
            }
        );
        layoutA.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryDetail(CATEGORY_A);
                }
            }
        );
        layoutB.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryDetail(CATEGORY_B);
                }
            }
        );
        layoutC.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryDetail(CATEGORY_C);
                }
            }
        );
        layoutD.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryDetail(CATEGORY_D);
                }
            }
        );
        layoutE.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryDetail(CATEGORY_E);
                }
            }
        );
        // Called last because applyTheme touches every view bound above.
        applyTheme();
    }

    /** Abre o detalhe da categoria selecionada. */
    public void openCategoryDetail(Integer categoryType) {
        // Packs the category code and the fpaId this screen received into extras. Tapping card B
        // with fpa_id 12, for example, starts the detail screen with categoria=3 and fpa_id=12.
        // putInt unboxes categoryType, so passing null throws a NullPointerException.
        Intent intent = new Intent(activityContext, CategoriaDetalheActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("categoria", categoryType);
        bundle.putInt("fpa_id", fpaId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the menu is empty and only the Up arrow appears. Returning
        // true still lets the menu be displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the Up arrow, closes this screen and returns to the
        // previous one.
        finish();
        return true;
    }

    /** Método para descobrir a categoria a partir do código da categoria. */
    public static String toCategoryCode(Integer categoryCode) {
        if (categoryCode.equals(CATEGORY_ACC)) {
            return "ACC";
        } else if (categoryCode.equals(CATEGORY_A)) {
            return "A";
        } else if (categoryCode.equals(CATEGORY_B)) {
            return "B";
        } else if (categoryCode.equals(CATEGORY_C)) {
            return "C";
        } else if (categoryCode.equals(CATEGORY_D)) {
            return "D";
        } else if (categoryCode.equals(CATEGORY_E)) {
            return "E";
        }
        // Reached for any code outside 1 to 6.
        return "";
    }
}
