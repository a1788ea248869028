/*
 * Shows the sections of one accident menu entry and opens details for each. The "menu" extra
 * drives the screen: onCreate reports the navigation with the user's term number, passes the value
 * to loadSecoes and shows it as the title. loadSecoes turns each Payment from
 * AccidentDao.findByMenu into a Banner. The same items list is given to EquipamentoAdapter2, so
 * onItemClick can index it by adapter position.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AccidentDao;
import app.db.SentryNavigation;
import listener.OnItemClickListener;
import app.model.Payment;
import app.model2.Banner;
import app.ui.adapter.EquipamentoAdapter2;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class AcidenteSecaoActivity extends AppCompatActivity implements OnItemClickListener {
    /**
     * Starts as an empty list, so the adapter still gets a valid, empty list when the activity is
     * launched without extras.
     */
    List items = new ArrayList();
    EquipamentoAdapter2 adapter;
    private RecyclerView recyclerView;
    Context context;
    Toolbar toolbar;
    TextView qapLabel, titleLabel;

    /**
     * The DAO is closed in finally, so it is released on both success and failure. If an exception
     * occurs mid-loop, it is sent to Sentry and the Banners built so far are returned.
     */
    public List loadSecoes(String menu) {
        List lista = new ArrayList();
        AccidentDao dao = null;
        try {
            dao = new AccidentDao(context);
            dao.open();
            List sections=dao.findByMenu(menu);
            for (Object obj_section : sections) {
                Payment section = (Payment) obj_section;

                // Mapping: the receipt value fills both imageUrl and label, the method value fills
                // name, target is empty, and link always gets the fixed standard reference.
                // onItemClick later uses imageUrl as the entry's title and name as its body text.
                Banner item = new Banner();
                item.setImageUrl(section.getReceipt());
                item.setLabel(section.getReceipt());
                item.setName(section.getMethod());
                item.setTarget("");
                item.setLink("NBR 10697/1989 (ABNT)");
                lista.add(item);
            }
        } catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null) dao.close();
        }
        return lista;
    }

    @Override
    public void onItemClick(View view, int position) {
        // items is the list handed to the adapter, so position 2 maps to the third Banner built by
        // loadSecoes.
        Banner banner = (Banner) items.get(position);
        // Compares imageUrl, which holds the section's receipt value, with the exact text
        // "Referências Legais". Only that section gets the inline dialog; every other one opens
        // the detail screen.
        if (banner.getImageUrl().equals("Referências Legais")) {
                View dialogView = LayoutInflater.from(context)
                        .inflate(R.layout.lightbox_clean, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                TextView texto = dialogView.findViewById(R.id.txtTeste);
                texto.setText(banner.getName());
                // Not cancelable, so back presses and outside taps do not close it. The OK
                // listener is empty because AlertDialog dismisses itself when a button is pressed.
                builder.setCancelable(false)
                        .setTitle(banner.getImageUrl())
                        .setPositiveButton("OK, ENTENDI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });


                AlertDialog alert = builder.create();
                alert.show();
        } else {
            Intent i = new Intent(context, ConceitoseDefinicoesDetalhe.class);
            Bundle b = new Bundle();
            // The detail screen receives the section title, its text, the fixed source reference
            // and the empty examples value under these keys.
            b.putString("nome", banner.getImageUrl());
            b.putString("conceito", banner.getName());
            b.putString("fonte", banner.getLink());
            b.putString("exemplos", banner.getTarget());
            i.putExtras(b);
            startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acidente_secao);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this;
        qapLabel = (TextView) findViewById(R.id.lblQap);
        CharSequence qap = AppUtils.getAppTitle(context);
        qapLabel.setText(qap);
        titleLabel= findViewById(R.id.lblTitulo);

        recyclerView = findViewById(R.id.rv_acidente);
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

        Intent in = getIntent();
        if(in != null){
            Bundle bundle = in.getExtras();
            // Runs whether or not extras exist, so the report receives a null bundle when the
            // intent carries none.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);
            if (bundle != null) {
                // items is replaced before the adapter is created below, so the adapter and
                // onItemClick share the same list.
                items = loadSecoes(bundle.getString("menu"));
                titleLabel.setText(bundle.getString("menu"));
            }
        }

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        adapter = new EquipamentoAdapter2(context, items);
        adapter.setOnItemClickListener(this);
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

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
