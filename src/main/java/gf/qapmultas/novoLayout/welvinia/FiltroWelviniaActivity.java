package gf.qapmultas.novoLayout.welvinia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.db.EnquadramentoDao;
import app.db.MeasureDao;
import app.model2.AdministrativeMeasure;
import app.util.SettingsStore;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.AppUtils;

/**
 * Tela de filtros da pesquisa de infrações, aberta para resultado pelas telas de pesquisa.
 *
 * Cada filtro marcado é um item "grupo:valor"; os itens unidos por ";" formam os filtrosAtivos
 * (a contagem de filtros mostrada nas listas é o número de partes). Os filtros viram a cláusula
 * where da consulta de enquadramentos (preferência "whereFilter"), e os ids encontrados voltam no
 * resultado ("ids", "-1" quando nada atende; vazio quando não há filtro), junto com
 * "filtrosAtivos". Com "Manter filtros" ligado, os filtros também ficam em "filtrosLocked" e são
 * aplicados nas próximas pesquisas.
 */
public class FiltroWelviniaActivity extends AppCompatActivity {

    static final String GRUPO_NATUREZA = "natureza";
    static final String GRUPO_CRIME = "crime";
    static final String GRUPO_MEDIDA = "medida";
    static final String GRUPO_GRUPO = "grupo";

    Context context;
    Toolbar toolbar;
    TextView qapLabel;
    LinearLayout filtersLayout;
    SwitchCompat lockSwitch;
    Button applyButton;
    Button clearButton;

    /**
     * Filter item ("grupo:valor") to its check box, in screen order.
     */
    final Map<String, CheckBox> checks = new LinkedHashMap<>();
    List<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isDarkMode(getApplicationContext())) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_welvinia);

        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        filtersLayout = (LinearLayout) findViewById(R.id.layoutFiltros);
        lockSwitch = (SwitchCompat) findViewById(R.id.switchFixarFiltros);
        applyButton = (Button) findViewById(R.id.btnAplicar);
        clearButton = (Button) findViewById(R.id.btnLimpar);

        // The calling screen passes its current filters so they show as marked.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !AppUtils.isNullOrEmpty(extras.getString("filtrosAtivos"))) {
            selected = new ArrayList<>(Arrays.asList(extras.getString("filtrosAtivos").split(";")));
        }
        lockSwitch.setText("Manter estes filtros nas próximas pesquisas");
        lockSwitch.setChecked(!AppUtils.isNullOrEmpty(SettingsStore.readPreference(context, "filtrosLocked")));

        buildFilters();

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox check : checks.values()) {
                    check.setChecked(false);
                }
                lockSwitch.setChecked(false);
            }
        });
    }

    private void addTitle(String title) {
        TextView text = new TextView(context);
        text.setText(title);
        text.setTypeface(null, Typeface.BOLD);
        text.setPadding(0, AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 4));
        filtersLayout.addView(text);
    }

    private void addOption(String grupo, String valor, String label) {
        String item = grupo + ":" + valor;
        CheckBox check = new CheckBox(context);
        check.setText(label);
        check.setChecked(selected.contains(item));
        filtersLayout.addView(check);
        checks.put(item, check);
    }

    /**
     * Gravity and crime are fixed options; administrative measures and groups come from the local
     * tables.
     */
    private void buildFilters() {
        addTitle("NATUREZA");
        for (String natureza : new String[]{"Leve", "Média", "Grave", "Gravíssima"}) {
            addOption(GRUPO_NATUREZA, natureza, natureza);
        }

        addTitle("CRIME");
        addOption(GRUPO_CRIME, "S", "Somente infrações que também são crime");

        MeasureDao measureDao = null;
        try {
            measureDao = new MeasureDao(context);
            measureDao.open();
            List medidas = measureDao.findActive();
            if (medidas.size() > 0) {
                addTitle("MEDIDA ADMINISTRATIVA");
                for (Object medida : medidas) {
                    AdministrativeMeasure m = (AdministrativeMeasure) medida;
                    addOption(GRUPO_MEDIDA, String.valueOf(m.getId()), m.getTitle());
                }
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (measureDao != null) measureDao.close();
        }

        EnquadramentoDao enqDao = null;
        try {
            enqDao = new EnquadramentoDao(context);
            enqDao.open();
            List grupos = enqDao.listGroups();
            if (grupos.size() > 0) {
                addTitle("GRUPOS");
                for (Object grupo : grupos) {
                    addOption(GRUPO_GRUPO, (String) grupo, (String) grupo);
                }
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (enqDao != null) enqDao.close();
        }
    }

    /**
     * Options of one kind are joined with "or", kinds with "and". The clause is read by
     * EnquadramentoDao.listByMedidaIds (t0 = Enquadramento, t2 = MedidaAdministrativa). Its values
     * are the screen's own options, each quoted as an SQL literal.
     */
    static String buildWhere(List<String> filtros) {
        Map<String, List<String>> porGrupo = new LinkedHashMap<>();
        for (String filtro : filtros) {
            int sep = filtro.indexOf(':');
            if (sep <= 0) continue;
            String grupo = filtro.substring(0, sep);
            if (!porGrupo.containsKey(grupo)) porGrupo.put(grupo, new ArrayList<String>());
            porGrupo.get(grupo).add(DatabaseUtils.sqlEscapeString(filtro.substring(sep + 1)));
        }
        if (porGrupo.isEmpty()) return "";

        StringBuilder where = new StringBuilder("coalesce(t0.enq_ativo, 'S') = 'S'");
        for (Map.Entry<String, List<String>> entry : porGrupo.entrySet()) {
            String valores = android.text.TextUtils.join(",", entry.getValue());
            switch (entry.getKey()) {
                case GRUPO_NATUREZA:
                    where.append(" and t0.enq_natureza in (").append(valores).append(")");
                    break;
                case GRUPO_CRIME:
                    where.append(" and t0.enq_crime in (").append(valores).append(")");
                    break;
                case GRUPO_MEDIDA:
                    where.append(" and t2.med_id in (").append(valores).append(")");
                    break;
                case GRUPO_GRUPO:
                    where.append(" and t0.enq_grupos in (").append(valores).append(")");
                    break;
            }
        }
        return where.toString();
    }

    private void applyFilters() {
        List<String> filtros = new ArrayList<>();
        for (Map.Entry<String, CheckBox> entry : checks.entrySet()) {
            if (entry.getValue().isChecked()) filtros.add(entry.getKey());
        }
        String filtrosAtivos = android.text.TextUtils.join(";", filtros);
        String where = buildWhere(filtros);
        // queryJoinedCodes gives "-1" when no infraction matches, so the list shows none.
        String ids = filtros.isEmpty() ? "" : AppUtils.queryJoinedCodes(context, where);

        SettingsStore.savePreference(context, "filtrosAtivos", filtrosAtivos);
        SettingsStore.savePreference(context, "whereFilter", where);
        SettingsStore.savePreference(context, "filtrosLocked", lockSwitch.isChecked() ? filtrosAtivos : "");

        Intent returnIntent = new Intent();
        returnIntent.putExtra("ids", ids);
        returnIntent.putExtra("filtrosAtivos", filtrosAtivos);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the toolbar keeps the search as it was.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }
}
