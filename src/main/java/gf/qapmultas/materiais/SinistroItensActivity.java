/*
 * Lists the active children of one SinistroDao group, plus each child's own active children, as
 * one flat alphabetical list in EquipamentoAdapter2. Each row is copied into a Banner: id into
 * position, title into caption, imageUrl and label, content into name, a fixed source string into
 * link and an empty target. A tap chooses its screen from the title held in imageUrl: two titles
 * open SinistroDetalheActivity by id, and any other opens ConceitoseDefinicoesDetalhe with the
 * texts passed as extras. onItemClick indexes the items field with the adapter's position, so the
 * adapter must be built from that same list.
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

import app.ui.adapter.EquipamentoAdapter2;
import app.db.SentryNavigation;
import app.db.SinistroDao;
import gf.qapmultas.R;
import app.model2.Banner;
import app.model2.Sinistro;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listener.OnItemClickListener;

public class SinistroItensActivity extends AppCompatActivity implements OnItemClickListener {
    Toolbar toolbar;
    Context context;
    TextView lblQap;
    private RecyclerView recyclerView;
    EquipamentoAdapter2 adapter;
    TextView lblTitulo;
    /**
     * Stays empty when the intent carries no extras, since only that branch of onCreate replaces
     * it.
     */
    private List<Banner> items = new ArrayList();

    /**
     * Goes down two levels only: children of grupo and their children are added, deeper rows are
     * not. The local list shadows the field, and onCreate assigns the result to it.
     */
    public List<Banner> loadItems(Integer grupo){
        List<Banner> items = new ArrayList<>();
        SinistroDao dao = null;
        try {
            dao = new SinistroDao(context);
            dao.open();
            List<Sinistro> sinistro = dao.getChildrenActive(grupo);

            for (Sinistro p : sinistro) {
                Banner banner = new Banner();
                banner.setPosition(p.getId());
                banner.setCaption(p.getTitle());
                banner.setImageUrl(p.getTitle());
                banner.setLabel(p.getTitle());
                banner.setName(p.getContent());
                banner.setTarget("");
                banner.setLink("NBR 10697/2020 (ABNT)");
                items.add(banner);

                // One extra query per child, so a group with N children costs N + 1 DAO queries.
                List<Sinistro> newsSinistro = dao.getChildrenActive(p.getId());
                for (Sinistro news : newsSinistro) {
                    Banner newsBanner = new Banner();
                    newsBanner.setPosition(news.getId());
                    newsBanner.setCaption(news.getTitle());
                    newsBanner.setImageUrl(news.getTitle());
                    newsBanner.setLabel(news.getTitle());
                    newsBanner.setName(news.getContent());
                    newsBanner.setTarget("");
                    newsBanner.setLink("NBR 10697/2020 (ABNT)");
                    items.add(newsBanner);
                }
            }

            // Sorting mixes the levels: a grandchild lands among the children by its own title,
            // not under its parent. NFD splits accented letters into base letter plus combining
            // mark, so "Área" sorts right after "Area" and before "B" instead of after every
            // unaccented capital; the comparison stays case-sensitive, so capitals come before
            // lowercase.
            Collections.sort(items, new Comparator<Banner>() {
                @Override
                public int compare(Banner a1, Banner a2) {
                    String s1 = Normalizer.normalize(a1.getImageUrl(), Normalizer.Form.NFD);
                    String s2 = Normalizer.normalize(a2.getImageUrl(), Normalizer.Form.NFD);
                    return s1.compareTo(s2);
                }
            });

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null) {
                dao.close();
            }
        }

        return items;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter and indexes this.items, the same list handed to the
        // adapter in onCreate.
        Banner item = this.items.get(position);

        // Both special titles lead to the same detail screen with the row id and caption; the
        // match is exact and case-sensitive, so any other spelling takes the last branch.
        if(item.getImageUrl().equals("Referências Legais")){
            Intent intent = new Intent(this.context, SinistroDetalheActivity.class);
            Bundle params = new Bundle();
            params.putInt("id", item.getPosition());
            params.putString("titulo", item.getCaption());
            intent.putExtras(params);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
        } else if(item.getImageUrl().equals("Sinistros")){
            Intent intent = new Intent(this.context, SinistroDetalheActivity.class);
            Bundle params = new Bundle();
            params.putInt("id", item.getPosition());
            params.putString("titulo", item.getCaption());
            intent.putExtras(params);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
        } else {
            // Other rows carry no id: the title goes as "nome", the content as "conceito", the
            // fixed source string as "fonte" and the empty target as "exemplos".
            Intent intent = new Intent(this.context, ConceitoseDefinicoesDetalhe.class);
            Bundle params = new Bundle();
            params.putString("nome", item.getImageUrl());
            params.putString("conceito", item.getName());
            params.putString("fonte", item.getLink());
            params.putString("exemplos", item.getTarget());
            intent.putExtras(params);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinistro_itens);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.context = this;

        this.lblQap = (TextView) findViewById(R.id.lblQap);
        this.lblQap.setText(AppUtils.getAppTitle(this.context));
        this.lblTitulo = (TextView) findViewById(R.id.lblTitulo);

        this.recyclerView = (RecyclerView) findViewById(R.id.rv_acidente);
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        Intent intentActual = getIntent();
        if (intentActual != null) {
            Bundle params = intentActual.getExtras();
            UserSession userSession = new UserSession(this.context);
            SentryNavigation.reportNavigation(this.context, userSession.getUser().getId(), params);
            if (params != null) {
                // Bundle.getInt gives 0 when "id" is absent, so the list then holds the children
                // of group 0; the "menu" extra sets the heading.
                this.items = loadItems(params.getInt("id"));
                this.lblTitulo.setText(params.getString("menu"));
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        // Built only after the items are loaded, and the activity registers itself so its
        // onItemClick receives the taps.
        this.adapter = new EquipamentoAdapter2(this.context, this.items);
        this.adapter.setOnItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Any menu item, including the up arrow, closes the screen with the right-side slide.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
