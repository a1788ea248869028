/*
 * Shows a list of Payment objects as section rows. getItemViewType reports the item type for every
 * position, so each row is an AccidentHolder built from list_item_acidente. onBindViewHolder puts
 * the payment's date into the subtitle and a Roman-numeral section label into the title, chosen by
 * position. getItem returns the element at a position as a Payment, for example for a click
 * listener that receives that position. Taps on any row reach the listener set by setListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Payment;

import gf.qapmultas.R;

import java.util.List;

import listener.OnItemClickListener;

public class SectionAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private static int titleType = 1;
    private static int itemType = 2;
    private List items;

    public SectionAdapter(Context context, List items) {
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

    public class AccidentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText, subtitleText, articlesText;
        public ImageView arrowImage;

        public AccidentHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            subtitleText = (TextView) itemView.findViewById(R.id.lblSubTitulo);
            articlesText = (TextView) itemView.findViewById(R.id.lblArtigos);
            arrowImage = (ImageView) itemView.findViewById(R.id.imageArrow);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * The element is cast on read, so a non-Payment element throws ClassCastException here, and an
     * index outside the list throws IndexOutOfBoundsException.
     */
    public Payment getItem(int position) {
        return (Payment) items.get(position);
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
        // Every position is an item row, so onCreateViewHolder and onBindViewHolder always take
        // their AccidentHolder branch.
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == titleType) {

            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.titleText.setText(((Payment) items.get(position)).getBank());


        } else {
            AccidentHolder accidentHolder = (AccidentHolder) holder;
            // Visibility is reset on each bind because holders are recycled: the articles line is
            // hidden and both title lines are shown, whatever an earlier row had set.
            accidentHolder.articlesText.setVisibility(View.GONE);
            accidentHolder.titleText.setVisibility(View.VISIBLE);
            accidentHolder.subtitleText.setVisibility(View.VISIBLE);
            // The date goes into the articles view, which is hidden just above, as well as into
            // the visible subtitle.
            accidentHolder.articlesText.setText(((Payment) items.get(position)).getDate());

            accidentHolder.subtitleText.setText(((Payment) items.get(position)).getDate());

            if (position == 0)
                accidentHolder.titleText.setText("SEÇÃO I");

            if (position == 1)
                accidentHolder.titleText.setText("SEÇÃO II");

            if (position == 2)
                accidentHolder.titleText.setText("SEÇÃO III");

            if (position == 3)
                accidentHolder.titleText.setText("SEÇÃO IV");

            if (position == 4)
                accidentHolder.titleText.setText("SEÇÃO V");

            if (position == 5)
                accidentHolder.titleText.setText("SEÇÃO VI");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == titleType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_acidente, parent, false);
            return new AccidentHolder(view);
        }
    }
}
