package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Infraction;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

/**
 * Infraction list of EnquadramentoActivity: the searched infraction first (appealed, with its
 * article), then the ones ranked by matching tags. Every entry must be an Infraction.
 * Fields as EnquadramentoDao fills them: plate = enq_codigo, model = enq_tipificacaoResumida,
 * remark = enq_natureza, speedRecorded = number of matching tags.
 */
public class EnquadramentoAdapter extends BaseAdapter {

    Context context;
    List items;

    public EnquadramentoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Infraction enq = (Infraction) items.get(pos);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_enquadramentorecentes, null);
        }

        TextView articleText = (TextView) view.findViewById(R.id.grid_item_artigo);
        TextView frameworkText = (TextView) view.findViewById(R.id.grid_item_enquadramento);
        TextView typificationText = (TextView) view.findViewById(R.id.grid_item_tipificacao);
        TextView[] matchTexts = new TextView[] {
                (TextView) view.findViewById(R.id.grid_item_match1),
                (TextView) view.findViewById(R.id.grid_item_match2),
                (TextView) view.findViewById(R.id.grid_item_match3),
                (TextView) view.findViewById(R.id.grid_item_match4),
                (TextView) view.findViewById(R.id.grid_item_match5)};

        // Only the searched infraction carries its article.
        if (enq.getDeadline() != null) {
            articleText.setVisibility(View.VISIBLE);
            articleText.setText(enq.getDeadline().getLimit());
        } else {
            articleText.setVisibility(View.GONE);
        }

        frameworkText.setText("Enq. " + enq.getPlate());
        frameworkText.setTextColor(AppUtils.getGravityColor(context, enq.getRemark()));
        typificationText.setText(enq.getModel());

        // The searched infraction is shown in bold, the ranked ones in normal weight.
        int style = enq.getAppealed() ? Typeface.BOLD : Typeface.NORMAL;
        frameworkText.setTypeface(null, style);
        typificationText.setTypeface(null, style);

        // One match label per matching tag, at most five.
        int level = enq.getSpeedRecorded() == null ? 0 : enq.getSpeedRecorded();
        for (int i = 0; i < matchTexts.length; i++) {
            matchTexts[i].setVisibility(i < level ? View.VISIBLE : View.INVISIBLE);
        }

        return view;
    }
}
