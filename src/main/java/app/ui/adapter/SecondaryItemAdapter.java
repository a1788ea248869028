/*
 * Shows a list of FineEntry objects in a RecyclerView, one row per element, each labelled with the
 * entry's name. RecyclerView gets each row's type from getItemViewType, creates a holder in
 * onCreateViewHolder, and fills it in onBindViewHolder, which then recolors it through applyColors
 * for the light or dark theme. Taps on either holder class go to the listener given to setListener
 * with the adapter position, and getItem turns that position back into a FineEntry. The list
 * passed in is kept by reference, so the caller's changes to it need the adapter's notify calls.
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

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;
import app.model.FineEntry;
import util.AppUtils;

public class SecondaryItemAdapter extends RecyclerView.Adapter {
    /**
     * These codes are compared in onCreateViewHolder and onBindViewHolder; they only need to be
     * distinct.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    private Context context;
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Raw list whose elements are cast to FineEntry in getItem and onBindViewHolder; an element of
     * another type throws ClassCastException.
     */
    private List items;

    public SecondaryItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the label, background layout, divider and arrow of a list_item_mbft row, so that
     * binding and coloring do not search the view tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;
        public RelativeLayout rowLayout;
        public View lineView;
        public ImageView arrowImage;

        public ItemViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.lblListItem);
            rowLayout = view.findViewById(R.id.layout);
            lineView = view.findViewById(R.id.line);
            arrowImage = view.findViewById(R.id.imageArrow);
            // Registering on the root view makes the whole row clickable.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // If the row was removed and layout has not caught up, the position passed on is
            // RecyclerView.NO_POSITION (-1).
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }


    /**
     * Heading-row holder for list_item_titulo, with the same click forwarding as ItemViewHolder.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleLabel;

        public TitleViewHolder(View view) {
            super(view);
            titleLabel = view.findViewById(R.id.lblTitulo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Intended for click listeners: a position of -1 or one at or past getItemCount() makes
     * List.get throw IndexOutOfBoundsException, so check the position first.
     */
    public FineEntry getItem(int index) {
        return (FineEntry) items.get(index);
    }

    // Colors item rows for the current light or dark theme
    private void applyColors(RecyclerView.ViewHolder holder, int position) {
        // Read on each bind rather than stored, so rebinding after a theme switch picks up the
        // other color set.
        boolean isDarkMode = AppUtils.isDarkMode(context);
        if (isDarkMode) {
            // The cast is only valid for rows of the item type, which are the only ones with these
            // four views.
            if (getItemViewType(position) != TYPE_TITLE) {
                ItemViewHolder h = (ItemViewHolder) holder;
                h.label.setTextColor(this.context.getResources().getColor(R.color.textListItemDark));
                h.rowLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoItemCtbDark));
                h.lineView.setBackgroundColor(this.context.getResources().getColor(R.color.lineListCtbDark));
                Drawable arrowIcon = h.arrowImage.getDrawable();
                DrawableCompat.setTint(DrawableCompat.wrap(arrowIcon), ContextCompat.getColor(this.context, R.color.arrowColorCtbDark));
            }
        } else {
            if (getItemViewType(position) != TYPE_TITLE) {
                ItemViewHolder h = (ItemViewHolder) holder;
                h.label.setTextColor(this.context.getResources().getColor(R.color.textListItem));
                h.rowLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoItemCtb));
                h.lineView.setBackgroundColor(this.context.getResources().getColor(R.color.lineListCtb));
                Drawable arrowIcon = h.arrowImage.getDrawable();
                DrawableCompat.setTint(DrawableCompat.wrap(arrowIcon), ContextCompat.getColor(this.context, R.color.arrowColorCtb));
            }
        }
    }

    /**
     * Holders read the listener when a tap happens, so it can be set or replaced at any time, and
     * null silences clicks.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw NullPointerException.
        return items.size();
    }

    // Every row uses the item layout; the title type is never returned
    @Override
    public int getItemViewType(int index) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder cast below relies on onCreateViewHolder having built the holder class that
        // matches this same type code.
        if (getItemViewType(position) == TYPE_TITLE) {
            TitleViewHolder h = (TitleViewHolder) holder;
            h.titleLabel.setText(((FineEntry) items.get(position)).getTitle());
        } else {
            ItemViewHolder h = (ItemViewHolder) holder;
            h.label.setText(((FineEntry) items.get(position)).getName());
        }
        // Coloring runs after the text on every bind, so a reused row is recolored for the current
        // theme.
        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than TYPE_TITLE falls through to the item layout; attachToRoot is false
        // because RecyclerView attaches the view itself.
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_mbft, parent, false);
            return new ItemViewHolder(view);
        }
    }
}
