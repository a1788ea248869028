/*
 * Turns a list of Penalty objects into RecyclerView rows: the first element becomes a title row
 * and every later element becomes a detail row. onCreateViewHolder chooses the layout from
 * getItemViewType. onBindViewHolder copies the Penalty fields into the holder's views and then
 * calls applyColors to paint detail rows for the current light or dark theme. Both holder types
 * pass taps to the one listener set through setOnItemClickListener, together with the row's
 * adapter position.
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

import listener.OnItemClickListener;
import app.model.Penalty;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

public class CtbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns one of them, and onCreateViewHolder inflates the
     * title layout for 1 and the detail layout for any other value.
     */
    private static int headerViewType = 1;
    private static int itemViewType = 2;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list whose elements every bind and getItem read as Penalty, so an element of another
     * type throws ClassCastException when its row is bound. The element at index 0 supplies the
     * title text.
     */
    private List items;
    private OnItemClickListener listener;

    public CtbAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the text, background, divider and arrow colors of a detail row from the dark or light
     * set chosen by AppUtils.isDarkMode. Title rows keep their inflated colors. It runs on every
     * bind, so a reused holder is repainted for the theme in effect when it is bound, not the one
     * it last showed.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position) {

        if (AppUtils.isDarkMode(context)) {

            if ( getItemViewType(position) != headerViewType){

                ItemHolder i = (ItemHolder) holder;
                i.articlesView.setTextColor(context.getResources().getColor(R.color.textArtigosCtbDark));
                i.titleView.setTextColor(context.getResources().getColor(R.color.textTituloCtbDark));
                i.subtitleView.setTextColor(context.getResources().getColor(R.color.textSubTituloCtbDark));

                i.layoutView.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtbDark));
                i.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineListCtbDark));

                Drawable arrowDrawable = i.arrowImage.getDrawable();
                arrowDrawable = DrawableCompat.wrap(arrowDrawable);
                DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(context, R.color.arrowColorCtbDark));
            }

        } else {

            if ( getItemViewType(position) != headerViewType){

                ItemHolder i = (ItemHolder) holder;
                i.articlesView.setTextColor(context.getResources().getColor(R.color.textArtigosCtb));
                i.titleView.setTextColor(context.getResources().getColor(R.color.textTituloCtb));
                i.subtitleView.setTextColor(context.getResources().getColor(R.color.textSubTituloCtb));

                i.layoutView.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtb));
                i.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineListCtb));

                Drawable arrowDrawable = i.arrowImage.getDrawable();
                arrowDrawable = DrawableCompat.wrap(arrowDrawable);
                DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(context, R.color.arrowColorCtb));
            }
        }
    }

    /**
     * Casts the element at position to Penalty. Position 0 returns the element that feeds the
     * title row, and a position outside 0 to getItemCount()-1 throws from the list's get.
     */
    public Penalty getItem(int position) {
        return (Penalty) items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The title element counts as a row, so a list of one Penalty shows only the title row and an
     * empty list shows nothing.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only position 0 is a title row. For a list of four elements, positions 1 to 3 return
     * itemViewType.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        }
        return itemViewType;
    }

    /**
     * Title rows show the observation. Detail rows show severity, description and article. Colors
     * are applied after the texts and visibility, so a reused holder ends up fully reset for its
     * new position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == headerViewType) {
            ((TituloHolder) holder).titleView.setText(((Penalty) items.get(position)).getObservation());
        } else {
            // The points value sets the row's shape. -1 hides the arrow while keeping its space
            // and removes the severity line. 0 shows the arrow but removes the severity line. Any
            // other value, such as 3, shows both. Each branch sets both views because a recycled
            // holder would otherwise keep the visibility of the row it last showed.
            if(((Penalty) items.get(position)).getPoints() == -1) {
                ((ItemHolder) holder).arrowImage.setVisibility(View.INVISIBLE);
                ((ItemHolder) holder).articlesView.setVisibility(View.GONE);
            } else if(((Penalty) items.get(position)).getPoints() == 0) {
                ((ItemHolder) holder).arrowImage.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).articlesView.setVisibility(View.GONE);
            } else {
                ((ItemHolder) holder).arrowImage.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).articlesView.setVisibility(View.VISIBLE);
            }
            ((ItemHolder) holder).articlesView.setText(((Penalty) items.get(position)).getSeverity());
            ((ItemHolder) holder).titleView.setText(((Penalty) items.get(position)).getDescription());
            ((ItemHolder) holder).subtitleView.setText(((Penalty) items.get(position)).getArticle());
        }

        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the view itself while the
        // view still gets layout params from the parent.
        if (viewType == headerViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TituloHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_ctb, parent, false);
            return new ItemHolder(view);
        }
    }

    /**
     * Looks up the detail row's views once when the holder is created, so binds reuse the
     * references. articlesView holds the severity text and layoutView the row background.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public TextView articlesView;
        public ImageView arrowImage;
        public RelativeLayout layoutView;
        public View lineView;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.lblTitulo);
            subtitleView = itemView.findViewById(R.id.lblSubTitulo);
            articlesView = itemView.findViewById(R.id.lblArtigos);

            arrowImage = itemView.findViewById(R.id.imageArrow);

            layoutView = itemView.findViewById(R.id.layout);
            lineView = itemView.findViewById(R.id.line);

            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION if the tap arrives while an adapter
         * update is pending, and the listener receives that value unchanged. Taps are dropped
         * while no listener is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * Title row holder. Its taps go to the same listener as detail rows, so a tap on the title
     * arrives as position 0.
     */
    public class TituloHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;

        public TituloHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.lblTitulo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
