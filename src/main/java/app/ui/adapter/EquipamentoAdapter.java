/*
 * Shows a list of Summary objects in a RecyclerView, with one row per element. getItemViewType
 * reports the item type for every position, so onCreateViewHolder inflates list_item_equipamentos
 * into an ItemHolder and onBindViewHolder renders each Summary's name into it as HTML. Taps on any
 * row go through the holder to the listener given to setListener, which can be set or replaced at
 * any time after construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Summary;

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;

public class EquipamentoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * These type ids are compared in both onCreateViewHolder and onBindViewHolder; being static,
     * they are shared by every instance of this adapter.
     */
    private static int titleType = 1;
    private static int itemType = 2;
    /**
     * The list is read at bind time and each element is cast to Summary, so an element of another
     * type throws ClassCastException when its row is bound.
     */
    private List items;

    public EquipamentoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is read from getAdapterPosition when the tap happens, so it follows
                // later inserts and removals. It is passed on unchecked, including
                // RecyclerView.NO_POSITION while an update is pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView listItemText;

        public ItemHolder(View itemView) {
            super(itemView);
            listItemText = (TextView) itemView.findViewById(R.id.lblListItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType never returns titleType in this adapter, so the else branch runs for
        // every position. There the name is parsed with Html.fromHtml, so markup such as <b> in it
        // is styled rather than shown as text.
        if (getItemViewType(position) == titleType) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.titleText.setText(((Summary) items.get(position)).getNote());
        } else {
            ((ItemHolder) holder).listItemText.setText(Html.fromHtml(((Summary) items.get(position)).getName()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == titleType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_equipamentos, parent, false);
            return new ItemHolder(view);
        }
    }
}
