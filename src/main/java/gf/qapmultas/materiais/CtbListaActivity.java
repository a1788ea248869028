package gf.qapmultas.materiais;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CtbAdapter;
import app.db.ArtigoDao;
import app.db.CapituloDao;
import app.model.Penalty;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

/**
 * Activity contendo a listagem de Capítulo(s) do CTB
 *
 * Um capítulo possui Seção(ões)
 */
public class CtbListaActivity extends AppCompatActivity implements OnItemClickListener {

    Context context;
    private RecyclerView recyclerView;
    CtbAdapter adapter;
    Toolbar toolbar;
    TextView lblQap;

    /**
     * Holds the rows given to the adapter; onCreate replaces it with the result of loadItems.
     */
    private List<Penalty> items = new ArrayList<>();

    private void applyTheme(){
        if(AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            Drawable icon = toolbar.getNavigationIcon();
            if(icon != null) {
                icon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * If the chapter query throws, result stays the empty list and the screen shows only the
     * header and the two fixed rows.
     */
    public List loadItems(){
        List<Penalty> result = new ArrayList<>();
        try {
            CapituloDao db = new CapituloDao(context);
            db.open();
            result = db.listChapters();
            db.close();
        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }

        Penalty anexo = new Penalty();
        // The value 0 marks this row for onItemClick, which sends it to the definitions list
        // instead of a chapter lookup; a database chapter with this value would be routed the same
        // way.
        anexo.setPoints(0);
        anexo.setDescription("ANEXO I");
        anexo.setArticle("Dos Conceitos e Definições");
        result.add(anexo);

        Penalty refLegais = new Penalty();
        // The value -1 marks the legal-references row, which opens a dialog instead of another
        // screen.
        refLegais.setPoints(-1);
        refLegais.setDescription("");
        refLegais.setArticle("Referências Legais");
        result.add(refLegais);

        // Adiciona Código de Trânsito Brasileiro no início
        Penalty codigo = new Penalty();
        codigo.setObservation("Código de Trânsito Brasileiro");
        // Inserted at index 0 after the other rows, so every database chapter shifts down by one
        // and the fixed rows stay last. onItemClick relies on this header being position 0.
        result.add(0, codigo);

        return result;
    }

    @Override
    public void onItemClick(View view, int position) {

        // Position 0 is the header row added by loadItems, so a tap on it does nothing.
        if(position < 1) {
            // Nem clica no Código de Trânsito
            return;
        }

        Penalty penalty = adapter.getItem(position);

        Intent intent;
        Bundle bundle;
        // The value from getPoints is both the row type and the ctb_id key sent to the next
        // screen.
        if(penalty.getPoints() == 0) { // Anexo I
            intent = new Intent(context, ConteitoseDefinicoesLista.class);
            bundle = new Bundle();
            bundle.putInt("ctb_id", penalty.getPoints());
            bundle.putString("titulo", penalty.getArticle());
            // "fonte" set to "ctb" tells the opened list that it was reached from this screen.
            bundle.putString("fonte", "ctb"); // Pra saber que viemos do CTB
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
        } else if(penalty.getPoints() == -1) {
            // Referência Legal
            LayoutInflater inflater = LayoutInflater.from(context);
            final View lightBoxView = inflater.inflate(R.layout.lightbox_clean, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, AppUtils.isDarkMode(context) ? R.style.AlertDialogDark : R.style.AlertDialog));
            builder.setView(lightBoxView);
            TextView textView = lightBoxView.findViewById(R.id.txtTeste);
            textView.setText(R.string.anexoRefLegal);
            textView.setTextColor(context.getResources().getColor(AppUtils.isDarkMode(context) ? R.color.textLightboxDark : R.color.textLightbox));

            // Not cancelable, so only the button closes the dialog. Its listener is empty because
            // a positive button dismisses the dialog on its own.
            builder.setCancelable(false).setTitle(penalty.getArticle()).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        } else {
            ArtigoDao db = null;
            try{
                db = new ArtigoDao(context);
                db.open();
                // A chapter with more than one section gets the section list. With one or none it
                // opens the detail screen directly, passing an empty "secao" to its section query.
                int count = db.countSections(penalty.getPoints());
                if (count > 1) {
                    intent = new Intent(context, CtbSecaoActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("ctb_id", penalty.getPoints());
                    bundle.putString("titulo", penalty.getArticle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                } else {
                    intent = new Intent(context, CtbDetalheActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("ctb_id", penalty.getPoints());
                    bundle.putString("titulo", penalty.getArticle());
                    bundle.putString("secao", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                }
            }catch (Exception e){
                Sentry.captureException(e);
                e.printStackTrace();
            } finally {
                // Runs on every branch and on failure, so the DAO is closed even if starting the
                // activity throws.
                if (db != null) db.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = R.style.AppTheme;
        if(AppUtils.isDarkMode(getApplicationContext())) {
            theme = R.style.AppThemeDark;
        }
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ctb_lista);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;
        lblQap = findViewById(R.id.lblQap);
        lblQap.setText(AppUtils.getAppTitle(context));
        recyclerView = (RecyclerView) findViewById(R.id.rv_ctb);
        recyclerView.setHasFixedSize(true);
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
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Items are loaded only after context is set, since loadItems opens the DAO with it.
        items = loadItems();
        adapter = new CtbAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, closes the screen with the slide-out animation.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);

        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
