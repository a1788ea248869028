/*
 * Shows a list of name strings as images in a RecyclerView. Each string is lowercased and resolved
 * to a mipmap resource id by AppUtils.getMipmapId. The adapter keeps the RecyclerView it is
 * attached to, and tapping a card's container smoothly scrolls that RecyclerView to the tapped
 * card.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;
import java.util.Locale;

public class PlacaCardAdapter extends RecyclerView.Adapter<PlacaCardAdapter.PlacaViewHolder> {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    /**
     * Set in onAttachedToRecyclerView and read by the holder's click handler. If the adapter is
     * attached to several RecyclerViews, the last one attached is kept.
     */
    private RecyclerView recyclerView;

    public PlacaCardAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(PlacaViewHolder holder, int position) {
        // Locale.ROOT keeps the lowercased name the same under every device locale. Under Turkish,
        // for example, a default-locale toLowerCase turns "I" into a dotless ı.
        holder.image.setImageResource(AppUtils.getMipmapId(context, items.get(position).toLowerCase(Locale.ROOT)));
    }

    @Override
    public PlacaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_placa_card, parent, false);
        return new PlacaViewHolder(view);
    }

    public class PlacaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public PlacaViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            // Only the container view takes clicks, not the whole item view.
            view.findViewById(R.id.container).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the RecyclerView stored in onAttachedToRecyclerView, so a tap before it has run would hit a null
            // field.
            recyclerView.smoothScrollToPosition(getBindingAdapterPosition());
        }
    }
}
