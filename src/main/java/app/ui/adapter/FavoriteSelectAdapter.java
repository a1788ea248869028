/*
 * Lists Snapshot entries for selection. Each entry whose getEditable() is true gets a divider row,
 * and every other entry gets a checkbox row. A checkbox row shows getTimestamp() as its title,
 * getVisible() as its check state and the folder icon named by getAuthor(), with a green border
 * when getLocked() is true. A tap on a checkbox row writes the new check state back through
 * setVisible, so the caller's Snapshot objects hold the selection. Taps on either row kind go on
 * to the optional OnItemClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.OnItemClickListener;
import app.model2.Snapshot;
import app.util.IconHelper;

import gf.qapmultas.R;

import java.util.List;

public class FavoriteSelectAdapter extends RecyclerView.Adapter {
    private static int VIEW_TYPE_DIVIDER = 1;
    private static int VIEW_TYPE_ITEM = 2;
    private List items;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;

    public FavoriteSelectAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Triggers a full redraw before returning the list, so reading the items also refreshes the
     * rows.
     */
    public List getItems(){
        notifyDataSetChanged();
        return items;
    }

    /**
     * Stores the given list reference itself, redraws, and returns that same reference.
     */
    public List setItems(List items){
        this.items = items;
        notifyDataSetChanged();
        return this.items;
    }

    // allows clicks events to be caught
    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each Snapshot's editable flag. For example, an item at position
        // 0 with getEditable() true gets a divider and no binding.
        if (((Snapshot) items.get(position)).getEditable()) {
            return VIEW_TYPE_DIVIDER;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows carry no data, so only checkbox rows are bound.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            SelectItemViewHolder itemHolder = (SelectItemViewHolder) holder;

            itemHolder.title.setText(((Snapshot) items.get(position)).getTimestamp());
            itemHolder.checkBox.setChecked(((Snapshot) items.get(position)).getVisible());
            itemHolder.icon.setImageDrawable(IconHelper.getFolderIcon(context, ((Snapshot) items.get(position)).getAuthor()));

            // Both branches set the background, so a recycled row that was locked before goes back
            // to the layout's own background saved in the holder.
            if(((Snapshot) items.get(position)).getLocked()){
                itemHolder.background.setBackground(context.getResources().getDrawable(R.drawable.border_verde));
            } else {
                itemHolder.background.setBackground(itemHolder.defaultBackground);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Each view type has its own layout and holder class; onBindViewHolder relies on this when
        // it casts to SelectItemViewHolder.
        if (viewType == VIEW_TYPE_DIVIDER) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_favorito_pasta_select_divider, parent, false);
            return new SelectDividerViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_favorito_pasta_select, parent, false);
            return new SelectItemViewHolder(view);
        }
    }

    public class SelectDividerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SelectDividerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(view, getBindingAdapterPosition());
            }
        }
    }

    public class SelectItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public CheckBox checkBox;
        public ImageView icon;
        public RelativeLayout background;
        private Drawable defaultBackground;

        public SelectItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_text);
            checkBox = view.findViewById(R.id.check);
            icon = view.findViewById(R.id.img_folder);
            background = view.findViewById(R.id.layout);
            // The layout's original background is saved before any bind can replace it with the
            // locked border.
            defaultBackground = background.getBackground();
            view.setOnClickListener(this);

            // The checkbox shares the row's handler, so onClick has to tell which of the two was
            // tapped.
            if(checkBox != null)
                checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A checkbox toggles itself before its click listener runs, so only a tap elsewhere on
            // the row flips it here. Either way, the final state is then copied into the Snapshot
            // at the holder's current position.
            if(!(view instanceof CheckBox)) {
                checkBox.setChecked(!checkBox.isChecked());
            }

            ((Snapshot) items.get(getBindingAdapterPosition())).setVisible(checkBox.isChecked());

            if (clickListener != null) {
                clickListener.onItemClick(view, getBindingAdapterPosition());
            }
        }
    }
}
