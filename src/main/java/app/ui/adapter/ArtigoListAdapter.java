/*
 * Shows a list of Reminder objects in a RecyclerView, one row per element, with the subject as
 * title, the channel as subtitle and the message in a second text view. The priority decides
 * whether that message view and the arrow are shown. onCreateViewHolder picks the layout from the
 * view type. onBindViewHolder then fills texts and visibility and ends with applyColors, which
 * checks AppUtils.isDarkMode on every bind to pick a palette. Row taps go through the holders to
 * the one OnItemClickListener, together with the tapped row's adapter position.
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
import app.model.Reminder;

public class ArtigoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by both holder classes and read at tap time, so a new listener also takes effect for
     * rows already on screen.
     */
    private OnItemClickListener listener;

    private Context context;
    private List<Reminder> items;
    /**
     * View-type codes compared by getItemViewType, onCreateViewHolder, onBindViewHolder and
     * applyColors to choose between the title holder and the item holder.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    private LayoutInflater inflater;

    public ArtigoListAdapter(Context context, List<Reminder> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Colours an item row from the dark or light palette. The palette is chosen again on each
     * bind, so a theme change shows once rows are rebound. Title rows keep the colours of their
     * layout.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position) {
        if (AppUtils.isDarkMode(context)) {
            if (getItemViewType(position) != TYPE_TITLE) {
                ((ArtigoViewHolder) holder).articles.setTextColor(context.getResources().getColor(R.color.textArtigosCtbDark));
                ((ArtigoViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.textTituloCtbDark));
                ((ArtigoViewHolder) holder).subtitle.setTextColor(context.getResources().getColor(R.color.textSubTituloCtbDark));
                ((ArtigoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtbDark));
                ((ArtigoViewHolder) holder).line.setBackgroundColor(context.getResources().getColor(R.color.lineListCtbDark));

                // DrawableCompat.wrap returns a drawable that accepts tint on older API levels,
                // and setTint gives it the dark-mode arrow colour.
                Drawable arrow = ((ArtigoViewHolder) holder).arrow.getDrawable();
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtbDark));
            }
        } else {
            if (getItemViewType(position) != TYPE_TITLE) {
                ((ArtigoViewHolder) holder).articles.setTextColor(context.getResources().getColor(R.color.textArtigosCtb));
                ((ArtigoViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.textTituloCtb));
                ((ArtigoViewHolder) holder).subtitle.setTextColor(context.getResources().getColor(R.color.textSubTituloCtb));
                ((ArtigoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoItemCtb));
                ((ArtigoViewHolder) holder).line.setBackgroundColor(context.getResources().getColor(R.color.lineListCtb));

                Drawable arrow = ((ArtigoViewHolder) holder).arrow.getDrawable();
                arrow = DrawableCompat.wrap(arrow);
                DrawableCompat.setTint(arrow, ContextCompat.getColor(context, R.color.arrowColorCtb));
            }
        }
    }

    /**
     * Returns the Reminder at an adapter position. A position outside 0 to getItemCount()-1,
     * including the -1 a holder can report, makes List.get throw IndexOutOfBoundsException.
     */
    public Reminder getItem(int position) {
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
        // Every position reports TYPE_ITEM, so each row is inflated from list_item_rbut and bound
        // as an ArtigoViewHolder.
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            ((ArtigoTituloViewHolder) holder).title.setText(items.get(position).getSubject());
        } else {
            // Priority -1 hides the arrow but keeps its space (INVISIBLE) and removes the message
            // view (GONE). Priority 0 shows only the arrow, and any other value, say 3, shows
            // both. Every branch sets both views, because a recycled holder keeps the visibility
            // of the row it last showed. The message text is set even while hidden.
            if (items.get(position).getPriority() == -1) {
                ((ArtigoViewHolder) holder).arrow.setVisibility(View.INVISIBLE);

                ((ArtigoViewHolder) holder).articles.setVisibility(View.GONE);
            } else {
                if (items.get(position).getPriority() == 0) {
                    ((ArtigoViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                    ((ArtigoViewHolder) holder).articles.setVisibility(View.GONE);
                } else {
                    ((ArtigoViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                    ((ArtigoViewHolder) holder).articles.setVisibility(View.VISIBLE);
                }
            }
            ((ArtigoViewHolder) holder).articles.setText(items.get(position).getMessage());
            ((ArtigoViewHolder) holder).title.setText(items.get(position).getSubject());
            ((ArtigoViewHolder) holder).subtitle.setText(items.get(position).getChannel());
        }
        // Runs on every bind, so a recycled holder takes the current mode's colours.
        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is still
            // passed so the root's layout params resolve against it.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new ArtigoTituloViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_rbut, parent, false);
            return new ArtigoViewHolder(view);
        }
    }

    public class ArtigoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subtitle;
        public TextView articles;
        public ImageView arrow;
        public RelativeLayout layout;
        public View line;

        public ArtigoViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lblTitulo);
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
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row's data
                // changed before the next layout, and that value is passed on unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for a title row from list_item_titulo; its taps reach the same listener as item rows.
     */
    public class ArtigoTituloViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;

        public ArtigoTituloViewHolder(View view) {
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
