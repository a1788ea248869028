/*
 * Renders Curso entries, using list_item_titulo_restricoes for the heading at position 0 and
 * list_item_restricoes for every later row. onCreateViewHolder inflates the layout that matches
 * the type from getItemViewType. onBindViewHolder only writes text and leaves all styling to those
 * layouts. Row and heading taps are forwarded to the listener from setListener, together with
 * their adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Curso;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;

/**
 * Lists Curso entries: the first element is a heading from getTitle(), the rest are single-line
 * rows. Every element is cast to Curso when bound.
 */
public class RestricaoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private static int titleType = 1;
    private static int itemType = 2;
    /**
     * The list is stored as given, not copied, so changes the caller makes to it appear only after
     * the adapter is notified.
     */
    private List items;

    public RestricaoAdapter(Context context, List items) {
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
                // The position is read at tap time, so it reflects later list changes. It can be
                // NO_POSITION while an update is pending, and it is passed on without a check.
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
        // Only position 0 is a heading, so a one-element list shows just the heading and an empty
        // list shows nothing.
        if (position == 0)
            return titleType;
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == titleType) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.titleText.setText(((Curso) items.get(position)).getTitle());
        } else {
            // The code is shown as a prefix only when AppUtils.isNumeric accepts it. For example,
            // code "12" with name "X" gives "12 - X"; any other code shows just the name.
            if (AppUtils.isNumeric(((Curso) items.get(position)).getCode()))
                ((ItemHolder) holder).listItemText.setText(((Curso) items.get(position)).getCode() + " - " + ((Curso) items.get(position)).getName());
            else
                ((ItemHolder) holder).listItemText.setText(((Curso) items.get(position)).getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == titleType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_restricoes, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_restricoes, parent, false);
            return new ItemHolder(view);
        }
    }
}
