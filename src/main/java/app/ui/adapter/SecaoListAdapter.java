/*
 * Shows a list of Vehicle objects in a RecyclerView, one row each, with the colour as subtitle and
 * the chassis in a second text view. That view is hidden when AppUtils.isNullOrEmpty holds for the
 * chassis. onCreateViewHolder picks the layout by view type. onBindViewHolder sets texts and
 * visibility, then calls applyColors, which chooses a dark or light palette on every bind. Row
 * taps reach the listener set by setOnItemClickListener together with the adapter position.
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

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;
import app.model.Vehicle;

public class SecaoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by both holder classes and read at tap time, so a new listener takes effect for rows
     * already shown.
     */
    private OnItemClickListener listener;

    private Context context;
    private List<Vehicle> items;
    /**
     * View-type codes compared by getItemViewType, onCreateViewHolder, onBindViewHolder and
     * applyColors.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    private LayoutInflater inflater;

    public SecaoListAdapter(Context context, List<Vehicle> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Item rows have no title view, so only the articles and subtitle texts, the background, the
     * divider line and the arrow are coloured. The palette is chosen again on each bind.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position) {
        if (AppUtils.isDarkMode(context)) {
            if (getItemViewType(position) != TYPE_TITLE) {
                ((SecaoViewHolder) holder).articles.setTextColor(context.getResources().getColor(R.color.textArtigosCtbDark));
                ((SecaoViewHolder) holder).subtitle.setTextColor(context.getResources().getColor(R.color.textSubTituloCtbDark));
                ((SecaoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtbDark));
                ((SecaoViewHolder) holder).line.setBackgroundColor(context.getResources().getColor(R.color.lineListCtbDark));

                // DrawableCompat.wrap returns a drawable that accepts tint on older API levels,
                // and setTint gives it the dark-mode arrow colour.
                Drawable arrow = ((SecaoViewHolder) holder).arrow.getDrawable();
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtbDark));
            }
        } else {
            if (getItemViewType(position) != TYPE_TITLE) {
                ((SecaoViewHolder) holder).articles.setTextColor(context.getResources().getColor(R.color.textArtigosCtb));
                ((SecaoViewHolder) holder).subtitle.setTextColor(context.getResources().getColor(R.color.textSubTituloCtb));
                ((SecaoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtb));
                ((SecaoViewHolder) holder).line.setBackgroundColor(context.getResources().getColor(R.color.lineListCtb));

                Drawable arrow = ((SecaoViewHolder) holder).arrow.getDrawable();
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtb));
            }
        }
    }

    /**
     * Returns the Vehicle at an adapter position. A position outside 0 to getItemCount()-1,
     * including the -1 a holder can report, makes List.get throw IndexOutOfBoundsException.
     */
    public Vehicle getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_ITEM, so each row uses list_item_rbut_secao and
        // SecaoViewHolder.
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            ((SecaoTituloViewHolder) holder).title.setText(items.get(position).getBrand());
        } else {
            // The chassis goes to the articles view and the colour to the subtitle whenever the
            // chassis is non-empty.
            if (!AppUtils.isNullOrEmpty(items.get(position).getChassis())) {
                ((SecaoViewHolder) holder).articles.setVisibility(View.VISIBLE);
                ((SecaoViewHolder) holder).articles.setText(items.get(position).getChassis());
                ((SecaoViewHolder) holder).subtitle.setText(items.get(position).getColor());
            }
            // Complement of the check above, so every bind sets the articles visibility one way or
            // the other. Without it, a recycled holder that last showed a chassis would stay
            // visible with stale text.
            if (AppUtils.isNullOrEmpty(items.get(position).getChassis())) {
                ((SecaoViewHolder) holder).articles.setVisibility(View.GONE);
                ((SecaoViewHolder) holder).subtitle.setText(items.get(position).getColor());
            }
        }
        // Runs on every bind, so a recycled holder takes the current mode's colours.
        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new SecaoTituloViewHolder(view);
        } else {
            // attachToRoot is false because RecyclerView adds the row itself, while parent still
            // supplies the layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_rbut_secao, parent, false);
            return new SecaoViewHolder(view);
        }
    }

    /**
     * Holder for a vehicle row. It has no title view, so the row shows only the chassis and colour
     * texts and the arrow.
     */
    public class SecaoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView subtitle;
        public TextView articles;
        public ImageView arrow;
        public RelativeLayout layout;
        public View line;

        public SecaoViewHolder(View view) {
            super(view);
            subtitle = (TextView) view.findViewById(R.id.lblSubTitulo);
            articles = (TextView) view.findViewById(R.id.lblArtigos);
            arrow = (ImageView) view.findViewById(R.id.imageArrow);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            line = view.findViewById(R.id.line);
            // The whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before setOnItemClickListener are dropped.
            if (listener != null) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) if the row's data changed
                // before the next layout, and that value is passed on unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Title holder for list_item_titulo, bound with the vehicle's brand; taps go to the same
     * listener as item rows.
     */
    public class SecaoTituloViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;

        public SecaoTituloViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lblTitulo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
