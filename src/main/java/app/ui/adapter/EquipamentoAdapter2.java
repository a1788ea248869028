/*
 * Lists equipment entries from a list of Banner objects in a RecyclerView, showing each label as
 * HTML-formatted text next to an arrow and a divider line. getItemViewType reports TYPE_ITEM for
 * every position, so each row is created and bound as an EquipamentoItemHolder. After the text is
 * set, applyTheme recolors the row for dark or light mode. Row clicks go to the
 * OnItemClickListener given to setOnItemClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.Banner;
import listener.OnItemClickListener;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

public class EquipamentoAdapter2 extends RecyclerView.Adapter {

    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * Holders read this field at click time, so a listener set later also applies to rows already
     * shown.
     */
    private OnItemClickListener listener;

    public EquipamentoAdapter2(Context context, List items) {
        super();

        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Picks the dark or light color set on every bind, so a recycled holder always follows the
     * current mode instead of the mode it was first drawn in. Each set covers the text, the
     * background, the divider and the arrow tint.
     */
    private void applyTheme(RecyclerView.ViewHolder holder, int position) {

        if (AppUtils.isDarkMode(context)) {

            if (getItemViewType(position) != TYPE_TITLE) {
                EquipamentoItemHolder conceitoHolder = (EquipamentoItemHolder) holder;
                conceitoHolder.textName.setTextColor(context.getResources().getColor(R.color.textItemConceitoDark));
                conceitoHolder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.fundoItemConceitoDark));
                conceitoHolder.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineItemConceitoDark));
                // The arrow drawable is wrapped with DrawableCompat so the tint also takes effect
                // on older platform versions.
                DrawableCompat.setTint(DrawableCompat.wrap(conceitoHolder.imageArrow.getDrawable()), ContextCompat.getColor(context, R.color.arrowColorConceitoDark));
            }

        } else {

            if (getItemViewType(position) != TYPE_TITLE) {
                EquipamentoItemHolder conceitoHolder = (EquipamentoItemHolder) holder;
                conceitoHolder.textName.setTextColor(context.getResources().getColor(R.color.textItemConceito));
                conceitoHolder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.fundoItemConceito));
                conceitoHolder.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineItemConceito));
                DrawableCompat.setTint(DrawableCompat.wrap(conceitoHolder.imageArrow.getDrawable()), ContextCompat.getColor(context, R.color.arrowColorConceito));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item row, whatever its index.
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For item rows, Html.fromHtml renders any tags in getLabel() as styled text instead of
        // showing them literally.
        if (getItemViewType(position) == TYPE_TITLE) {
            ((EquipamentoTitleHolder) holder).textTitle.setText(((Banner) items.get(position)).getCaption());
        } else {
            ((EquipamentoItemHolder) holder).textName.setText(Html.fromHtml(((Banner) items.get(position)).getLabel()));
        }

        // The theme is applied after the text is set, so its color replaces any color the layout
        // gave textName.
        applyTheme(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);

            return new EquipamentoTitleHolder(view);
        } else {
            // The parent is passed with attachToRoot false so layout params resolve against the
            // RecyclerView, which attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_equipamentos, parent, false);

            return new EquipamentoItemHolder(view);
        }

    }

    /**
     * Holder for equipment rows. A row click is passed to the listener with the view and getAdapterPosition(), and
     * nothing happens while no listener is set.
     */
    public class EquipamentoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textName;
        public ImageView imageArrow;
        public View lineView;
        public RelativeLayout layoutItem;

        public EquipamentoItemHolder(View view) {
            super(view);

            textName = (TextView) view.findViewById(R.id.lblListItem);
            layoutItem = (RelativeLayout) view.findViewById(R.id.layout);
            lineView = (View) view.findViewById(R.id.line);
            imageArrow = (ImageView) view.findViewById(R.id.imageArrow);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition() can be RecyclerView.NO_POSITION while an update is pending, and
            // that value is passed on unchanged.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Title holder that forwards a tap on its row to the same listener as item rows, using the
     * same position rule.
     */
    public class EquipamentoTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textTitle;

        public EquipamentoTitleHolder(View view) {
            super(view);

            textTitle = (TextView) view.findViewById(R.id.lblTitulo);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }
}
