/*
 * Lists DeadlineStatus entries in a RecyclerView. Position 0 becomes a heading that shows
 * getOutcome(), and every later position becomes a card with a label, a status, a date and a
 * numbered phase. onCreateViewHolder picks the layout from the type that getItemViewType gives.
 * onBindViewHolder fills in the text and then calls applyColors, which sets the light or dark
 * palette on the same holder. Because colors are set again on every bind, a recycled view never
 * keeps colors from an earlier row or theme. Taps on either holder reach the listener from
 * setListener with the current adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DeadlineStatus;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import listener.OnItemClickListener;

public class ResolucaoAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private static int titleType = 1;
    private static int itemType = 2;
    /**
     * Every element is cast to DeadlineStatus when bound, including the one at position 0, so the
     * heading entry must be a DeadlineStatus too.
     */
    private List items;

    public ResolucaoAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The palette is chosen from AppUtils.isDarkMode on every bind, so a theme change shows up as
     * rows are rebound. The holder must be of the type getItemViewType gives for this position, or
     * the cast fails.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position){

        if (AppUtils.isDarkMode(context)) {

            if (getItemViewType(position) == titleType) {
                TitleHolder titleHolder = (TitleHolder) holder;

                titleHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.textTituloDark));
                titleHolder.container.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark));

            } else {

                ItemHolder itemHolder = (ItemHolder) holder;

                itemHolder.subjectText.setTextColor(context.getResources().getColor(R.color.textItemAssuntoDark));
                itemHolder.dateText.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                itemHolder.spaceText.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                itemHolder.numberText.setTextColor(context.getResources().getColor(R.color.textItemNumeroDark));

                itemHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

                itemHolder.card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
                itemHolder.cardContainer.setBackgroundColor(context.getResources().getColor(R.color.fundoCardDark));

                // The status color comes from the entry's current status through
                // AppUtils.getStatusColor. The light branch makes the same call, so only the text
                // and background colors differ by theme.
                itemHolder.statusText.setTextColor(AppUtils.getStatusColor(this.context, ((DeadlineStatus) items.get(position)).currentStatus()));
            }

        }else{

            if (getItemViewType(position) == titleType) {
                TitleHolder titleHolder = (TitleHolder) holder;

                titleHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.textTitulo));

                titleHolder.container.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao));


            } else {

                ItemHolder itemHolder = (ItemHolder) holder;

                itemHolder.subjectText.setTextColor(context.getResources().getColor(R.color.textItemAssunto));
                itemHolder.dateText.setTextColor(context.getResources().getColor(R.color.textItemData));
                itemHolder.spaceText.setTextColor(context.getResources().getColor(R.color.textItemData));
                itemHolder.numberText.setTextColor(context.getResources().getColor(R.color.textItemNumero));

                itemHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));


                itemHolder.card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
                itemHolder.cardContainer.setBackgroundColor(context.getResources().getColor(R.color.fundoCard));

                itemHolder.statusText.setTextColor(AppUtils.getStatusColor(this.context, ((DeadlineStatus) items.get(position)).currentStatus()));

            }
        }

    }

    public class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;
        public RelativeLayout container;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            // The heading root is looked up by id layout as a RelativeLayout; applyColors paints
            // its background.
            container = (RelativeLayout) itemView.findViewById(R.id.layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * spaceText only ever gets a color from applyColors; this adapter never sets its text.
         */
        public TextView dateText, numberText, subjectText, spaceText;
        public TextView statusText;
        public LinearLayout container;
        public RelativeLayout cardContainer;
        public CardView card;

        public ItemHolder(View itemView) {
            super(itemView);

            numberText = (TextView) itemView.findViewById(R.id.grid_item_numero);
            dateText = (TextView) itemView.findViewById(R.id.grid_item_data);
            subjectText = (TextView) itemView.findViewById(R.id.grid_item_assunto);
            statusText = (TextView) itemView.findViewById(R.id.grid_item_status);
            spaceText = (TextView) itemView.findViewById(R.id.grid_item_space);
            // This uses the same id, layout, as the heading, but casts it to LinearLayout, so
            // list_item_resolucao must declare that view as a LinearLayout.
            container = (LinearLayout) itemView.findViewById(R.id.layout);
            cardContainer = (RelativeLayout) itemView.findViewById(R.id.rel_card);
            card = (CardView) itemView.findViewById(R.id.card);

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
        // Only the first position is a heading. An empty list shows neither a heading nor any
        // rows.
        if (position == 0)
            return titleType;
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == titleType) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.titleText.setText(((DeadlineStatus) items.get(position)).getOutcome());
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;

            itemHolder.subjectText.setText(((DeadlineStatus) items.get(position)).getLabel());
            itemHolder.statusText.setText(((DeadlineStatus) items.get(position)).currentStatus());
            // The full description is written first, so it stays on screen if the parse below
            // fails.
            itemHolder.dateText.setText(((DeadlineStatus) items.get(position)).getDescription());
            // The label is the word Resolução followed by the phase text after AppUtils.padLeft
            // with width 3. If getPhase() returns null, toString throws here, which is outside the
            // try block below.
            itemHolder.numberText.setText("Resolução " + AppUtils.padLeft(((DeadlineStatus) items.get(position)).getPhase().toString(), 3));

            try {

                // Replace the full date with its two-digit year
                String data = ((DeadlineStatus) items.get(position)).getDescription();
                // The date is parsed with dd/MM/yy and formatted with yy, so "15/03/21" becomes
                // "21", and "15/03/2021" has its year read literally and also becomes "21".
                // parse(String) ignores any text after the date, but throws ParseException when
                // the string does not start with a date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
                Date date = simpleDateFormat.parse(data);
                data = new SimpleDateFormat("yy").format(date);
                ((ItemHolder) holder).dateText.setText(data);

            }catch(Exception ex){

                // Any failure, such as a ParseException or a null description, is reported to
                // Sentry and printed, and the row keeps the full description.
                Sentry.captureException(ex);

                ex.printStackTrace();
            }
        }

        // This runs for both types after the text is set, and it reads the entry again to get the
        // status color.
        applyColors(holder, position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headings share the list_item_titulo layout with other adapters; item rows use
        // list_item_resolucao, whose views ItemHolder looks up by id.
        if (viewType == titleType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_resolucao, parent, false);
            return new ItemHolder(view);
        }
    }
}
