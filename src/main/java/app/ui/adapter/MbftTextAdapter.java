/*
 * Shows a list of ListaItem objects in a RecyclerView, putting each item's text into a row and
 * coloring the row's text, background, divider and arrow for light or dark mode. getItemViewType
 * returns itemType for every position, so each row is created as an ItemHolder from list_item_mbft
 * and bound through the ItemHolder branch. A tap on any row reaches the listener set through
 * setOnItemClickListener along with the row's adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;
import listener.OnItemClickListener;

import app.model.ListaItem;

import gf.qapmultas.R;

import java.util.List;

/**
 * The raw List is cast to ListaItem per position during binding; an element of another type throws
 * ClassCastException there.
 */
public class MbftTextAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener runs; both holders skip the call while it is null.
     */
    private OnItemClickListener listener;
    private static int titleType = 1;
    private static int itemType = 2;
    //----------------------------------------------------------------------------------------------

    public MbftTextAdapter(Context context, List itemList) {
        this.context = context;
        this.items = itemList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //----------------------------------------------------------------------------------------------

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public RelativeLayout container;
        public View divider;
        public ImageView arrowImage;

        public ItemHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.lblListItem);
            container = (RelativeLayout) itemView.findViewById(R.id.layout);
            divider = (View) itemView.findViewById(R.id.line);
            arrowImage = (ImageView) itemView.findViewById(R.id.imageArrow);

            itemView.setOnClickListener(this);
        }
        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position passed on is the row's current adapter index, equal to its index in
                // items, or RecyclerView.NO_POSITION (-1) during removal.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    public class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        //------------------------------------------------------------------------------------------

        public TitleHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            itemView.setOnClickListener(this);
        }
        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Holders read this field when tapped, so replacing the listener also affects rows already
        // shown.
        this.listener = listener;
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int position) {
        // Every position reports itemType, so onCreateViewHolder always builds an ItemHolder.
        return itemType;
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == titleType) {
            TitleHolder h = (TitleHolder) holder;
            h.titleText.setText(((ListaItem) items.get(position)).getTitle());

        } else {
            ItemHolder h = (ItemHolder) holder;
            // The row text is the item's getText(); getTitle() is read only in the title branch.
            h.titleText.setText(((ListaItem) items.get(position)).getText());
        }

        // Recoloring follows the text on each bind, so a recycled holder never keeps colors from
        // another mode.
        applyThemeColors(holder, position);
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == titleType) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleHolder(v);

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_mbft, parent, false);
            return new ItemHolder(v);
        }
    }
    //----------------------------------------------------------------------------------------------

    private void applyThemeColors(RecyclerView.ViewHolder holder, int position) {
        // The dark check is made per bind; each branch colors text, background and divider from
        // the matching pair of resources.
        if (AppUtils.isDarkMode(context)) {
            if (getItemViewType(position) != titleType) {
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.textListItemDark));
                itemHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtbDark));
                itemHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lineListCtbDark));

                Drawable arrow = itemHolder.arrowImage.getDrawable();
                // DrawableCompat.wrap lets setTint recolor the arrow on every API level.
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtbDark));
            }
        } else {
            if (getItemViewType(position) != titleType) {
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.titleText.setTextColor(context.getResources().getColor(R.color.textListItem));
                itemHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtb));
                itemHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.lineListCtb));

                Drawable arrow = itemHolder.arrowImage.getDrawable();
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtb));
            }
        }
    }
    //----------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------
