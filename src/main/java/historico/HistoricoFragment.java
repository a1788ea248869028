package historico;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.HistoryStore;
import app.model2.ValidationRule;
import app.ui.adapter.HistoricoAdapter;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.CategoriaDetalheActivity;
import gf.qapmultas.materiais.DeliberacaoDetalheActivity;
import gf.qapmultas.materiais.EquipamentoDetalheActivity;
import gf.qapmultas.materiais.PortariaDetalheActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.materiais.RestricoesDetalheActivity;
import gf.qapmultas.materiais.SinalizacaoDetalheActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

/**
 * Aba de histórico: os últimos itens abertos pelo usuário (tabela Historico), do mais recente ao
 * mais antigo. A posição 0 é o cabeçalho; um toque num item abre a tela de detalhe do seu tipo.
 */
public class HistoricoFragment extends Fragment implements OnItemClickListener {
    Context context;
    Integer userId;
    RecyclerView recyclerView;
    ImageView emptyImage;
    FrameLayout frame;
    HistoricoAdapter adapter;
    List itens = new ArrayList();

    /**
     * On any DAO failure this returns only the header, so the empty-state image shows as if the
     * user had no history.
     */
    private List loadHistorico() {
        List lista = new ArrayList();
        ValidationRule titulo = new ValidationRule();
        titulo.setHint("Histórico");
        lista.add(titulo);

        HistoryStore store = null;
        try {
            store = new HistoryStore(context);
            store.open();
            lista.addAll(store.listByUser(userId));
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (store != null) store.close();
        }

        if (lista.size() > 1) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
        return lista;
    }

    /**
     * Reloaded on every resume, so a detail screen opened from here shows at the top on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        itens = loadHistorico();
        adapter = new HistoricoAdapter(context, itens);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The header (position 0) and a position lost while the list updates open nothing.
        if (position < 1 || position >= itens.size()) {
            return;
        }

        try {
            ValidationRule item = (ValidationRule) itens.get(position);
            Intent intent = null;
            Bundle bundle = new Bundle();

            // pattern is the kind saved by the detail screen and position the id of the item, so
            // each kind opens its detail screen with the extras that screen reads.
            switch (item.getPattern()) {
                case "enquadramento":
                    intent = new Intent(context, EnquadramentoDetalheActivity.class);
                    bundle.putInt("enq_id", item.getPosition());
                    break;
                case "resolucao":
                    intent = new Intent(context, ResolucaoDetalheActivity.class);
                    bundle.putInt("res_id", item.getPosition());
                    break;
                case "portaria":
                    intent = new Intent(context, PortariaDetalheActivity.class);
                    bundle.putInt("por_id", item.getPosition());
                    break;
                case "deliberacao":
                    intent = new Intent(context, DeliberacaoDetalheActivity.class);
                    bundle.putInt("del_id", item.getPosition());
                    break;
                case "equipamento_a":
                    intent = new Intent(context, EquipamentoDetalheActivity.class);
                    bundle.putInt("ane_id", item.getPosition());
                    bundle.putString("ane_tipo", "A");
                    break;
                case "equipamento_b":
                    intent = new Intent(context, EquipamentoDetalheActivity.class);
                    bundle.putInt("ane_id", item.getPosition());
                    bundle.putString("ane_tipo", "B");
                    break;
                case "sinalizacao_advertencia":
                case "sinalizacao_regulamentacao":
                    intent = new Intent(context, SinalizacaoDetalheActivity.class);
                    bundle.putInt("pla_id", item.getPosition());
                    break;
                case "categoria":
                    intent = new Intent(context, CategoriaDetalheActivity.class);
                    bundle.putInt("categoria", item.getPosition());
                    break;
                case "curso":
                case "restricao":
                    intent = new Intent(context, RestricoesDetalheActivity.class);
                    bundle.putInt("codigo", item.getPosition());
                    bundle.putString("tipo", item.getPattern());
                    break;
            }

            if (intent != null) {
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_historico, container, false);

        context = getContext();

        emptyImage = (ImageView) rootView.findViewById(R.id.imgHistorico);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_historico);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // History is saved under the user's term number (usr_id), so it is read back by the same.
        userId = new UserSession(context).getUser().getTermNumber();

        return rootView;
    }
}
