/*
 * Shows a list of Infraction objects in rows of list_item_favorito, reusing recycled views.
 * getView copies the date, model, plate and points into the row's text views. It colours the plate
 * line by the remark through AppUtils.getGravityColor and applies the light or dark palette chosen
 * by AppUtils.isDarkMode.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.model.Infraction;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    Context context;
    List items;

    public FavoriteAdapter(Context context, List items) {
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
        // The cast throws if the list holds anything other than Infraction.
        Infraction tempInfraction = (Infraction) items.get(pos);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_favorito, null);
        }

        // Mapping: the artigo view shows the date, the tipificacao view shows the model, the
        // enquadramento view shows "Enq. " plus the plate, and the enquadramento_id view shows the
        // points.
        TextView txtDate = (TextView) view.findViewById(R.id.grid_item_artigo);
        TextView txtPlate = (TextView) view.findViewById(R.id.grid_item_tipificacao);
        TextView txtModel = (TextView) view.findViewById(R.id.grid_item_enquadramento);
        TextView txtPontos = (TextView) view.findViewById(R.id.grid_item_enquadramento_id);

        RelativeLayout relLayout=(RelativeLayout)view.findViewById(R.id.rel);
        CardView card=(CardView)view.findViewById(R.id.card);
        RelativeLayout cardLayout=(RelativeLayout)view.findViewById(R.id.rel_card);

        // Concatenating with "" passes a String, so setText does not treat the number as a string
        // resource id.
        txtPontos.setText(""+tempInfraction.getPoints());
        txtPlate.setText(tempInfraction.getModel());
        txtModel.setText("Enq. "+tempInfraction.getPlate());
        txtDate.setText(tempInfraction.getDate());
        // This colour comes from the remark alone and is not touched by the theme branches below.
        txtModel.setTextColor(AppUtils.getGravityColor(context, tempInfraction.getRemark()));

        // Both branches set the same five colours and backgrounds, so a recycled row never keeps
        // the other theme's palette.
        if(AppUtils.isDarkMode(context)){
            relLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCardDark));
            txtDate.setTextColor(context.getResources().getColor(R.color.textArtigoEnquadramentoDark));
            txtPlate.setTextColor(context.getResources().getColor(R.color.textTipificacaoEnquadramentoDark));
            card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCardDark));
        } else {
            relLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCard));
            txtDate.setTextColor(context.getResources().getColor(R.color.textArtigoEnquadramento));
            txtPlate.setTextColor(context.getResources().getColor(R.color.textTipificacaoEnquadramento));
            card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCard));
        }

        return view;
    }
}
