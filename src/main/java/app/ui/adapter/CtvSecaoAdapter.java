/*
 * Shows a list of Agent objects as RecyclerView rows from list_item_ctv_secao, with every position
 * treated as an item row. onBindViewHolder chooses each row's shape from the agent's city. With a
 * city, the row has two lines at the layout's original height. Without one, it has a single line
 * holding the registration at a fixed 60dp. ItemHolder saves that original height when it is
 * created, so a reused holder that was shrunk can be restored, and applyColors then paints the row
 * for the light or dark theme. Taps go to the listener set through setOnItemClickListener, if one
 * is set, together with the adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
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
import app.model.Agent;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

public class CtvSecaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that onCreateViewHolder and onBindViewHolder compare against.
     * getItemViewType in this adapter returns only itemViewType.
     */
    private static int headerViewType = 1;
    private static int itemViewType = 2;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list that each bind and getItem read as Agent, so an element of another type throws
     * ClassCastException when its row is bound.
     */
    private List items;
    private OnItemClickListener listener;

    public CtvSecaoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the colors of both text lines, the background, the divider and the arrow from the dark
     * or light set chosen by AppUtils.isDarkMode. The main line (titleView) takes the
     * textSubTituloCtb colors and the small line (subtitleView) takes the textArtigosCtb colors,
     * matching the lblSubTitulo and lblArtigos views they are bound to.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position) {

        if (AppUtils.isDarkMode(context)) {

            if ( getItemViewType(position) != headerViewType){

                ItemHolder i = (ItemHolder) holder;
                i.subtitleView.setTextColor(context.getResources().getColor(R.color.textArtigosCtbDark));
                i.titleView.setTextColor(context.getResources().getColor(R.color.textSubTituloCtbDark));

                i.layoutView.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtbDark));
                i.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineListCtbDark));

                Drawable arrowDrawable = i.arrowImage.getDrawable();
                arrowDrawable = DrawableCompat.wrap(arrowDrawable);
                DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(context, R.color.arrowColorCtbDark));
            }

        } else {

            if ( getItemViewType(position) != headerViewType){

                ItemHolder i = (ItemHolder) holder;
                i.subtitleView.setTextColor(context.getResources().getColor(R.color.textArtigosCtb));
                i.titleView.setTextColor(context.getResources().getColor(R.color.textSubTituloCtb));

                i.layoutView.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtb));
                i.lineView.setBackgroundColor(context.getResources().getColor(R.color.lineListCtb));

                Drawable arrowDrawable = i.arrowImage.getDrawable();
                arrowDrawable = DrawableCompat.wrap(arrowDrawable);
                DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(context, R.color.arrowColorCtb));
            }
        }
    }

    /**
     * Casts the element at position to Agent. A position outside the list throws from the list's
     * get.
     */
    public Agent getItem(int position) {
        return (Agent) items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every position, including 0, is an item row, so each element of items is shown as an Agent
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    /**
     * The two blocks below test whether the city is present or is null or empty, so exactly one of
     * them runs on each bind. Colors are applied afterwards.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        if (getItemViewType(position) == headerViewType) {
            ((TituloHolder) holder).titleView.setText(((Agent) items.get(position)).getName());
        } else {

            // When the city is present, the registration goes on the small line
            // and the city on the main line.
            if(!AppUtils.isNullOrEmpty(((Agent) items.get(position)).getCity())) {
                ((ItemHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).subtitleView.setText(((Agent) items.get(position)).getRegistration());
                ((ItemHolder) holder).titleView.setText(((Agent) items.get(position)).getCity());
                // Restoring defaultHeight matters because a holder last used for a row without a
                // city was set to 60dp. Without the restore, this two-line row would stay at that
                // height.
                ViewGroup.LayoutParams rowParams = ((ItemHolder) holder).layoutView.getLayoutParams();
                rowParams.height = ((ItemHolder) holder).defaultHeight;
                ((ItemHolder) holder).layoutView.setLayoutParams(rowParams);
            }

            // With no city, the registration moves to the main line even when it is itself null or
            // empty. The small line is set to GONE, so it takes no space in the shortened row.
            if (AppUtils.isNullOrEmpty(((Agent) items.get(position)).getCity())) {
                ((ItemHolder) holder).subtitleView.setVisibility(View.GONE);
                ((ItemHolder) holder).titleView.setText(((Agent) items.get(position)).getRegistration());

                // Single-line row: shrink it to a fixed 60dp height
                int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
                // applyDimension scales 60dp by the display density and the cast truncates:
                // density 3.0 gives 180 pixels and 1.5 gives 90. The width is forced to
                // MATCH_PARENT in the same params object, and setLayoutParams makes the view lay
                // out again.
                ViewGroup.LayoutParams params = ((ItemHolder) holder).layoutView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = heightInPixels;
                ((ItemHolder) holder).layoutView.setLayoutParams(params);
            }
        }

        // Runs after the shape is chosen, so each bind leaves both the layout and the colors set
        // for the current agent.
        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == headerViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TituloHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_ctv_secao, parent, false);
            return new ItemHolder(view);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView arrowImage;
        public RelativeLayout layoutView;
        public View lineView;
        /**
         * The layout view's height from the inflated XML, read in the constructor before any bind
         * changes it. It may be a pixel size or a LayoutParams constant such as WRAP_CONTENT, and
         * binds write it back unchanged.
         */
        private int defaultHeight;

        public ItemHolder(View itemView) {
            super(itemView);
            // Note the crossed ids: the main line uses lblSubTitulo and the small line uses
            // lblArtigos.
            titleView = itemView.findViewById(R.id.lblSubTitulo);
            subtitleView = itemView.findViewById(R.id.lblArtigos);

            arrowImage = itemView.findViewById(R.id.imageArrow);

            layoutView = itemView.findViewById(R.id.layout);
            defaultHeight = layoutView.getLayoutParams().height;
            lineView = itemView.findViewById(R.id.line);

            itemView.setOnClickListener(this);
        }

        /**
         * Forwards the tap with getAdapterPosition, which can be RecyclerView.NO_POSITION while an
         * update is pending. Nothing happens if no listener is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * Holder for the list_item_titulo layout with one title view. Its taps go to the same listener
     * as item rows.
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
