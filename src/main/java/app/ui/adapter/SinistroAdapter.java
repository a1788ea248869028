/*
 * Shows a list of Sinistro objects, each as a row with a title and a content text. Every position
 * has the item type, so onCreateViewHolder inflates list_item_sinistro into an ItemHolder and
 * onBindViewHolder copies getTitle and getContent into it. getItem lets callers fetch the Sinistro
 * behind a row, for example a click listener that is given the row position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Sinistro;

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;

public class SinistroAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private static int titleType = 1;
    private static int itemType = 2;
    /**
     * The list is used as given, not copied, so changes the caller makes to it appear after the
     * adapter is notified.
     */
    private List items;

    public SinistroAdapter(Context context, List items) {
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
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText, contentText;
        public ImageView arrowImage;

        public ItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            contentText = (TextView) itemView.findViewById(R.id.lblConteudo);
            arrowImage = (ImageView) itemView.findViewById(R.id.imageArrow);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is taken at tap time through getAdapterPosition, so it matches the
                // list after later changes. RecyclerView.NO_POSITION is passed on unchecked.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Elements must be Sinistro objects; an element of another type throws ClassCastException here
     * or when its row is bound.
     */
    public Sinistro getItem(int position) {
        return (Sinistro) items.get(position);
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
        // This cast holds because getItemViewType gives itemType for every position, and
        // onCreateViewHolder then returns an ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.titleText.setText(((Sinistro) items.get(position)).getTitle());
        itemHolder.contentText.setText(((Sinistro) items.get(position)).getContent());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == titleType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_sinistro, parent, false);
            return new ItemHolder(view);
        }
    }
}
