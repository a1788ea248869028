/*
 * Lists accident menu entries read from AccidentDao in a vertical RecyclerView and, on a tap,
 * opens AcidenteSecaoActivity for the chosen entry. onCreate builds the toolbar and header, loads
 * the list once through loadAcidentes, and hands it to a SectionAdapter with this activity as the
 * click listener. onItemClick reads the tapped Payment back from the adapter. It passes the
 * Payment's getDate value under the "menu" extra, which AcidenteSecaoActivity uses as its section
 * filter and its title.
 */
package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AccidentDao;
import listener.OnItemClickListener;
import app.model.Payment;
import app.ui.adapter.SectionAdapter;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class AcidenteListaActivity extends AppCompatActivity implements OnItemClickListener {
    List items = new ArrayList();
    SectionAdapter adapter;
    private RecyclerView recyclerView;
    Context context;
    Toolbar toolbar;
    TextView qapLabel;

    /**
     * Opens the DAO, takes listMenus and closes it. Any exception is sent to Sentry and printed,
     * and the caller gets whatever lista held at that point. If open or listMenus threw, that is
     * the empty list created first, so the screen shows no rows instead of crashing.
     */
    public List loadAcidentes() {
        List lista = new ArrayList();
        try {
            AccidentDao dao = new AccidentDao(context);
            dao.open();
            lista=dao.listMenus();
            dao.close();
        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
        return lista;
    }

    @Override
    public void onItemClick(View view, int position) {
        Payment payment = adapter.getItem(position);
        Intent i = new Intent(context, AcidenteSecaoActivity.class);
        Bundle b = new Bundle();
        b.putString("menu", payment.getDate());
        i.putExtras(b);
        startActivity(i);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acidente_lista);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Must be set before loadAcidentes, getAppTitle and the adapter run, since all of them
        // read this field.
        context = this;

        qapLabel = findViewById(R.id.lblQap);
        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);

        recyclerView = findViewById(R.id.rv_acidente);
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip
        // relaying out the container.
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

        items = loadAcidentes();
        adapter = new SectionAdapter(context, items);
        // Registers this activity so the adapter can route row taps to onItemClick.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
