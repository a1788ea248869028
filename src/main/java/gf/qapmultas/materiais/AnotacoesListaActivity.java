/*
 * Shows the current user's annotations in a RecyclerView, with a filter-and-sort dialog and a
 * tap-through to the matching detail screen. onCreate restores the saved sort order and category
 * filter and sets up the list. onResume rebuilds the list through loadAnnotations each time the
 * activity comes to the foreground. loadAnnotations fetches rows through AnnotationDao, optionally
 * sorts them by footer, and puts a synthetic header item at index 0. onItemClick sends header taps
 * to the dialog, which saves new settings and reloads the list. All other taps open a detail
 * activity chosen by the item's category.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AnotacaoAdapter;
import app.db.AnnotationDao;
import app.db.SentryNavigation;
import app.model2.ContentStore;
import util.AppUtils;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;

import io.sentry.Sentry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listener.OnItemClickListener;

public class AnotacoesListaActivity extends AppCompatActivity implements OnItemClickListener {

    /**
     * Set as the support action bar in onCreate; its up arrow is handled by onOptionsItemSelected.
     */
    Toolbar toolbar;

    private RecyclerView recyclerView;
    Context context;
    /**
     * Shows the text from AppUtils.getAppTitle, set once in onCreate.
     */
    TextView qapLabel;
    RelativeLayout backgroundLayout;
    /**
     * Replaced with a new instance on every onResume, so it always wraps the latest annotations
     * list.
     */
    AnotacaoAdapter adapter;
    /**
     * Hidden at the start of each load and shown only when the loaded list holds nothing but the
     * header.
     */
    ImageView imgOps;

    /**
     * Taken from the session user's getTermNumber in onCreate and passed to every DAO query.
     */
    Integer userId;

    /**
     * Comma-separated list of single-quoted category names built by the dialog, for example
     * "'portaria','resolucao'"; an empty string counts as no filter when the header text and empty
     * image are chosen.
     */
    String filter = "";
    /**
     * Either "az" or "data"; only "az" triggers sorting, otherwise the order returned by the DAO
     * is kept.
     */
    String sortOrder = "data";

    /**
     * The list the adapter displays, with the header at index 0, so adapter positions index
     * straight into it in onItemClick.
     */
    private List annotations = null;

    /**
     * The most recently created filter dialog; it stays null until the first dialog is built, and
     * the checkbox listener checks for that before recoloring the positive button.
     */
    AlertDialog filterDialog = null;

    /**
     * Queries annotations of the given categories for userId, sorts them when sortOrder is "az",
     * and returns them with a header item prepended. Also decides whether the empty-state image is
     * shown.
     */
    public List loadAnnotations(String filter) {

        imgOps.setVisibility(View.GONE);
        // Stays empty if the query throws, so a failed load still yields a list holding only the
        // header and shows the empty-state image.
        List annotations = new ArrayList();

        AnnotationDao annotationDao = null;
        try {
            annotationDao = new AnnotationDao(context);
            annotationDao.open();
            annotations = annotationDao.findByTypesAndUser(filter,userId);
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
        finally {
            // Closes the DAO whether or not the query succeeded; the null check covers a
            // constructor that throws.
            if (annotationDao != null) annotationDao.close();
        }

        // Sorting happens before the header is inserted, so the header is never moved away from
        // index 0.
        if (sortOrder.equals("az")) {
            Collections.sort(annotations, new Comparator<ContentStore>() {

                @Override
                public int compare(ContentStore lhs,ContentStore rhs) {

                    String st1 = lhs.getFooter();
                    String st2 = rhs.getFooter();

                    // NFD splits accented letters into base letter plus combining mark. For
                    // example, "Éxito" against "Fato" compares 'E' with 'F' and sorts first,
                    // whereas the raw 'É' has a higher code than 'F' and would sort after. The
                    // comparison remains case-sensitive. Footers must be non-null, because
                    // Normalizer.normalize rejects null.
                    String sT1 = Normalizer.normalize(st1, Normalizer.Form.NFD);
                    String sT2 = Normalizer.normalize(st2, Normalizer.Form.NFD);
                    int ret = sT1.compareTo(sT2);

                    return ret;

                }

            });
        }

        ContentStore header = new ContentStore();
        header.setSubtitle("Anotações");
        // Marks the header with "filtros" when a category filter or A–Z order is active, and
        // leaves it empty otherwise. The same value picks the empty-state image below.
        String temFiltro = filter.length() > 0 || sortOrder.equals("az") ?  "filtros" : "";
        header.setFooter(temFiltro);
        annotations.add(0,header);
        // A size of 1 or less means only the header is present, so no annotation matched.
        if (annotations.size()<=1) {
            imgOps.setVisibility(View.VISIBLE);
            String imgName = temFiltro.length() > 0 ? "sem_anotacoes_filtro" : "sem_anotacoes";
            imgOps.setImageResource(AppUtils.getMipmapId(context,imgName));
        }

        return annotations;

    }

    /**
     * Position 0 is the header. A tap there only counts when it comes from an ImageView, and it
     * opens the filter dialog. Taps on later positions open a detail screen. Any other tap does
     * nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view instanceof ImageView && position == 0) {

            LayoutInflater factory = LayoutInflater.from(context);
            final View alertLayout = factory.inflate(R.layout.lightbox_filter_anotacoes, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(alertLayout);

            final CheckBox enqCheck  = (CheckBox)alertLayout.findViewById(R.id.checkEnq);
            final CheckBox delCheck = (CheckBox)alertLayout.findViewById(R.id.checkDel);
            final CheckBox porCheck = (CheckBox)alertLayout.findViewById(R.id.checkPor);
            final CheckBox resCheck = (CheckBox)alertLayout.findViewById(R.id.checkRes);

            final CheckBox habCheck = (CheckBox)alertLayout.findViewById(R.id.checkHab);
            final CheckBox eqpCheck = (CheckBox)alertLayout.findViewById(R.id.checkEqp);
            final CheckBox sinCheck = (CheckBox)alertLayout.findViewById(R.id.checkSin);

            // The switch shows the current order; its checked state is set before the listener is
            // attached, so this does not trigger the recoloring.
            final SwitchCompat orderSwitch = (SwitchCompat) alertLayout.findViewById(R.id.switchOrdemAz);
            orderSwitch.setTextColor(context.getResources().getColor(R.color.cinzaText));
            if (sortOrder.equals("az")) {
                orderSwitch.setChecked(true);
            }
            else {
                orderSwitch.setChecked(false);
            }
            // Shared by the switch and every checkbox. It colors the toggled control green when
            // checked and gray when unchecked, and turns the APLICAR button green whenever
            // anything changes.
            CompoundButton.OnCheckedChangeListener mChange = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean ischecked)
                {
                    if (ischecked){
                        arg0.setTextColor(getResources().getColor(R.color.verdeFiltro));
                    }
                    else {
                        arg0.setTextColor(getResources().getColor(R.color.cinzaText));
                    }
                    if (filterDialog != null) {
                        filterDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.verdeFiltro));
                    }

                }};

            // Listeners are attached before the saved filter is restored below, so boxes checked
            // from the saved filter also get the green text.
            orderSwitch.setOnCheckedChangeListener(mChange);
            habCheck.setOnCheckedChangeListener(mChange);
            eqpCheck.setOnCheckedChangeListener(mChange);
            sinCheck.setOnCheckedChangeListener(mChange);
            delCheck.setOnCheckedChangeListener(mChange);
            enqCheck.setOnCheckedChangeListener(mChange);
            porCheck.setOnCheckedChangeListener(mChange);
            resCheck.setOnCheckedChangeListener(mChange);

            // Restores each box from the saved filter by substring match. A grouped box is ticked
            // if any one of its categories appears, for example "'curso'" alone ticks habCheck.
            if (filter.contains("deliberacao")) delCheck.setChecked(true);
            if (filter.contains("enquadramento")) enqCheck.setChecked(true);
            if (filter.contains("portaria")) porCheck.setChecked(true);
            if (filter.contains("resolucao")) resCheck.setChecked(true);
            if (filter.contains("categoria") || filter.contains("curso") || filter.contains("restricao") ) habCheck.setChecked(true);
            if (filter.contains("equipamento_a") || filter.contains("equipamento_b")) eqpCheck.setChecked(true);
            if (filter.contains("sinalizacao_advertencia") || filter.contains("sinalizacao_regulamentacao")) sinCheck.setChecked(true);

            // Rebuilds both settings from the dialog controls, saves them to SettingsStore so
            // onCreate can restore them later, and reloads the list.
            builder.setPositiveButton("APLICAR", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    sortOrder = orderSwitch.isChecked() ? "az" : "data";

                    StringBuilder newFilter = new StringBuilder();
                    if (delCheck.isChecked()) newFilter.append("'deliberacao'" + ",");
                    if (enqCheck.isChecked()) newFilter.append("'enquadramento'" + ",");
                    if (porCheck.isChecked()) newFilter.append("'portaria'" + ",");
                    if (resCheck.isChecked()) newFilter.append("'resolucao'"+ ",");

                    // Some boxes stand for several categories. habCheck adds categoria, curso and
                    // restricao; eqpCheck adds both equipamento types; sinCheck adds both
                    // sinalizacao types.
                    if (habCheck.isChecked()) {
                        newFilter.append("'categoria'"+ ",");
                        newFilter.append("'curso'"+ ",");
                        newFilter.append("'restricao'"+ ",");
                    }

                    if (eqpCheck.isChecked()) {
                        newFilter.append("'equipamento_a'"+ ",");
                        newFilter.append("'equipamento_b'"+ ",");
                    }

                    if (sinCheck.isChecked()) {
                        newFilter.append("'sinalizacao_advertencia'"+ ",");
                        newFilter.append("'sinalizacao_regulamentacao'"+ ",");
                    }

                    // Removes the trailing comma. For example, with only porCheck and resCheck
                    // ticked, "'portaria','resolucao'," becomes "'portaria','resolucao'". When
                    // nothing is ticked the filter stays empty.
                    if (newFilter.length() > 0)
                        newFilter.replace(newFilter.length() - 1, newFilter.length(), "");

                    filter = newFilter.toString();

                    SettingsStore.saveToDatabase(context,"ordemAnotacao",sortOrder);
                    SettingsStore.saveToDatabase(context,"filtroAnotacao",filter);

                    // Calls onResume directly to reload the annotations and swap in a fresh
                    // adapter with the new filter and order.
                    onResume();

                }
            }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
            }).setCancelable(false);

            // Stored in filterDialog so the change listener can reach the positive button;
            // getButton only returns it once the dialog has been created.
            filterDialog = builder.create();
            filterDialog.show();
        }else if(position > 0){

            // Because the header sits at index 0 in both the adapter and this list, the adapter
            // position can be used directly as the index.
            ContentStore itemClicked = (ContentStore) annotations.get(position);

            // Each category opens its own detail activity and passes getCount as the id, under a
            // key specific to that screen, together with anotacao=true. Categories not listed here
            // do nothing.
            switch(itemClicked.getCategory()){
                case "deliberacao":
                    Intent deliberacaoDetalheIntent = new Intent(context,DeliberacaoDetalheActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("del_id",itemClicked.getCount());
                    bundle.putBoolean("anotacao",true);
                    deliberacaoDetalheIntent.putExtras(bundle);
                    startActivity(deliberacaoDetalheIntent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "resolucao":
                    Intent resolucaoDetalheIntent = new Intent(context,ResolucaoDetalheActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("res_id",itemClicked.getCount());
                    bundle2.putBoolean("anotacao",true);
                    resolucaoDetalheIntent.putExtras(bundle2);
                    startActivity(resolucaoDetalheIntent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "categoria":
                    Intent categoriaDetalheIntent = new Intent(context,CategoriaDetalheActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("categoria",itemClicked.getCount());
                    bundle3.putBoolean("anotacao",true);
                    categoriaDetalheIntent.putExtras(bundle3);
                    startActivity(categoriaDetalheIntent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                // restricao and curso share one detail activity; the "tipo" extra tells it which
                // kind of record "codigo" refers to.
                case "restricao":
                    Intent restricaoDetalhe = new Intent(context,RestricoesDetalheActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("tipo","restricao");
                    bundle4.putInt("codigo",itemClicked.getCount());
                    bundle4.putBoolean("anotacao",true);
                    restricaoDetalhe.putExtras(bundle4);
                    startActivity(restricaoDetalhe);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "curso":
                    Intent cursoDetalhe = new Intent(context,RestricoesDetalheActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("tipo","curso");
                    bundle5.putInt("codigo",itemClicked.getCount());
                    bundle5.putBoolean("anotacao",true);
                    cursoDetalhe.putExtras(bundle5);
                    startActivity(cursoDetalhe);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                // Both equipment categories share one activity; ane_tipo "A" or "B" says which one
                // the id belongs to.
                case "equipamento_a":
                    Intent equipAneA = new Intent(context,EquipamentoDetalheActivity.class);
                    Bundle bundle6 = new Bundle();
                    bundle6.putInt("ane_id",itemClicked.getCount());
                    bundle6.putString("ane_tipo","A");
                    bundle6.putBoolean("anotacao",true);
                    equipAneA.putExtras(bundle6);
                    startActivity(equipAneA);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "equipamento_b":
                    Intent equipAneB = new Intent(context,EquipamentoDetalheActivity.class);
                    Bundle bundle7 = new Bundle();
                    bundle7.putInt("ane_id",itemClicked.getCount());
                    bundle7.putString("ane_tipo","B");
                    bundle7.putBoolean("anotacao",true);
                    equipAneB.putExtras(bundle7);
                    startActivity(equipAneB);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                // Both sinalizacao categories fall through to the same screen with the same pla_id
                // key.
                case "sinalizacao_advertencia":
                case "sinalizacao_regulamentacao":
                    Intent sinalizacaoDetalhe = new Intent(context,SinalizacaoDetalheActivity.class);
                    Bundle bundle8 = new Bundle();
                    bundle8.putInt("pla_id",itemClicked.getCount());
                    bundle8.putBoolean("anotacao",true);
                    sinalizacaoDetalhe.putExtras(bundle8);
                    startActivity(sinalizacaoDetalhe);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "portaria":
                    Intent portariaDetalhe = new Intent(context,PortariaDetalheActivity.class);
                    Bundle bundle9 = new Bundle();
                    bundle9.putInt("por_id",itemClicked.getCount());
                    bundle9.putBoolean("anotacao",true);
                    portariaDetalhe.putExtras(bundle9);
                    startActivity(portariaDetalhe);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
                case "enquadramento":
                    Intent enquadramentoDetalhe = new Intent(context, EnquadramentoDetalheActivity.class);
                    Bundle bundle10 = new Bundle();
                    bundle10.putInt("enq_id",itemClicked.getCount());
                    bundle10.putBoolean("anotacao",true);
                    enquadramentoDetalhe.putExtras(bundle10);
                    startActivity(enquadramentoDetalhe);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    break;
            }
        }
    }

    /**
     * Sets up the toolbar, views and layout manager, and loads the saved settings. The list itself
     * is loaded in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anotacoes_lista);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected finishes the activity when it is tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.rv_anotacoes);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rel_fundo);
        imgOps = (ImageView)findViewById(R.id.imgOps);

        qapLabel = (TextView)findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        recyclerView.setHasFixedSize(true);

        UserSession userSession = new UserSession(context);
        userId = userSession.getUser().getTermNumber();

        // The order falls back to "data" when nothing is saved; the filter is read with no
        // default.
        sortOrder = SettingsStore.readFromDatabaseOrDefault(context,"ordemAnotacao","data");
        filter = SettingsStore.readFromDatabase(context,"filtroAnotacao");

        SentryNavigation.noop( context, new UserSession(context).getUser().getTermNumber(), "");

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A vertical LinearLayoutManager shows the header and annotations as a single scrolling
        // column.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Finishes the activity for any selected item, which covers the toolbar up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return true;

    }

    /**
     * Reloads from the database each time the activity resumes, including on return from a detail
     * screen and after the dialog's APLICAR. It then replaces the adapter and registers this
     * activity as its click listener.
     */
    @Override
    protected void onResume() {
        super.onResume();

        annotations = loadAnnotations(filter);
        adapter = new AnotacaoAdapter(context,annotations);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

    }

}
