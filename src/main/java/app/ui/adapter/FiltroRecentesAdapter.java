/*
 * Turns a list of RegistrationForm objects into a RecyclerView list. Position 0 is a filter header
 * and every later row is a card. getItemViewType, onCreateViewHolder and onBindViewHolder must
 * agree on the type for each position, because the bind step casts the holder back to the class
 * that the create step built for that type. Both holders pass clicks, with their adapter position,
 * to the one listener given to setListener. The items list is the caller's own reference, and
 * addItems grows it in place.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.RegistrationForm;

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.List;

import listener.OnItemClickListener;

public class FiltroRecentesAdapter extends RecyclerView.Adapter{

    /**
     * Raw list that is cast to RegistrationForm on each access. Element 0 is always bound as the
     * header, so the list must start with the header record.
     */
    private List items;
    private OnItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * These codes are returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder. The two values only need to differ from each other.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    /**
     * Card row holder. The whole row view is the click target.
     */
    public class RecentesItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView match1Text,match2Text,match3Text,match4Text,match5Text;
        public TextView articleText, typificationText, frameworkText;
        public RelativeLayout rootLayout;
        public RelativeLayout relCard;
        public CardView card;

        public RecentesItemHolder(View itemView) {
            super(itemView);

            articleText = (TextView) itemView.findViewById(R.id.grid_item_artigo);
            frameworkText = (TextView) itemView.findViewById(R.id.grid_item_enquadramento);
            typificationText = (TextView) itemView.findViewById(R.id.grid_item_tipificacao);
            match1Text = (TextView) itemView.findViewById(R.id.grid_item_match1);
            match2Text = (TextView) itemView.findViewById(R.id.grid_item_match2);
            match3Text = (TextView) itemView.findViewById(R.id.grid_item_match3);
            match4Text = (TextView) itemView.findViewById(R.id.grid_item_match4);
            match5Text = (TextView) itemView.findViewById(R.id.grid_item_match5);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
            relCard = (RelativeLayout) itemView.findViewById(R.id.rel_card);
            card = (CardView) itemView.findViewById(R.id.card);

            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // If setListener was never called, taps are dropped. getAdapterPosition returns
            // RecyclerView.NO_POSITION (-1) while the row is being removed or before a pending
            // layout, so the listener should check for it.
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * Header holder. Only the filters area reports clicks, not the whole header row.
     */
    public class FiltroRecentesHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText, filterButton, numFiltersText;
        public RelativeLayout layout, filtersLayout, numFiltersLayout;
        public ImageView emptyImage;

        public FiltroRecentesHeaderHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            filtersLayout = (RelativeLayout) itemView.findViewById(R.id.layoutFilters);
            numFiltersLayout = (RelativeLayout) itemView.findViewById(R.id.layoutNumFilters);
            filterButton = (TextView) itemView.findViewById(R.id.btnFilter);
            numFiltersText = (TextView) itemView.findViewById(R.id.txtNumFilters);
            emptyImage = (ImageView) itemView.findViewById(R.id.imageSemResultados);

            filtersLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }

        }


    }


    public FiltroRecentesAdapter(Context context, List items){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends each form to the end of the shared list and sends one insert notice per element. For
     * example, with 3 rows and 2 new forms it notifies position 3 and then position 4. An empty
     * argument changes nothing.
     */
    public void addItems(List<RegistrationForm> items){

        for(RegistrationForm r : items){
            this.items.add(r);
            notifyItemInserted(this.items.size()-1);
        }
    }


    public void setListener (OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        viewType = TYPE_ITEM;

        // Only position matters here, not the item's content. So whatever form sits first is shown
        // as the header.
        if (position == 0) {
            viewType = TYPE_TITLE;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TITLE){

            FiltroRecentesHeaderHolder headerHolder = (FiltroRecentesHeaderHolder)holder;

            // The header text comes from the first form: getRegion is the title and getLimit is
            // the number in the counter badge.
            headerHolder.titleText.setText(((RegistrationForm) items.get(position)).getRegion());
            headerHolder.numFiltersText.setText(String.valueOf(((RegistrationForm) items.get(position)).getLimit()));

            // getVerified switches the filter button's background, its bold or normal text, and
            // the counter's visibility together. Both branches set all three, so a recycled header
            // keeps nothing from an earlier bind.
            if(((RegistrationForm) items.get(position)).getVerified()){
                headerHolder.filtersLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_filter_btn_on));
                headerHolder.filterButton.setTypeface(null, Typeface.BOLD);
                headerHolder.numFiltersLayout.setVisibility(View.VISIBLE);
            }else{
                headerHolder.filtersLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_filter_btn_off));
                headerHolder.filterButton.setTypeface(null, Typeface.NORMAL);
                headerHolder.numFiltersLayout.setVisibility(View.GONE);
            }


            // The empty-result image shows only when the title contains "(0)" and at least one row
            // follows the header. For example, title "X (0)" with 2 items shows it, but the same
            // title with 1 item hides it.
            if(((RegistrationForm) items.get(position)).getRegion().contains("(0)") && items.size() > 1){
                headerHolder.emptyImage.setVisibility(View.VISIBLE);
            }else{
                headerHolder.emptyImage.setVisibility(View.GONE);
            }

        }else {

            // Active forms show getCountry and the location title in bold with a blank third line.
            // Inactive forms use normal weight and fill the third line. This call is outside the
            // try, so an active form must carry a non-null location.
            if(((RegistrationForm) items.get(position)).getActive()){
                RecentesItemHolder itemHolder = (RecentesItemHolder)holder;

                itemHolder.articleText.setTypeface(null, Typeface.BOLD);
                itemHolder.typificationText.setTypeface(null, Typeface.BOLD);

                itemHolder.articleText.setText(((RegistrationForm) items.get(position)).getCountry());
                itemHolder.typificationText.setText(((RegistrationForm) items.get(position)).getLocation().getTitle());
                itemHolder.frameworkText.setText("");

                // Both branches hide all five match labels. INVISIBLE keeps their space in the
                // layout, unlike GONE.
                itemHolder.match1Text.setVisibility(View.INVISIBLE);
                itemHolder.match2Text.setVisibility(View.INVISIBLE);
                itemHolder.match3Text.setVisibility(View.INVISIBLE);
                itemHolder.match4Text.setVisibility(View.INVISIBLE);
                itemHolder.match5Text.setVisibility(View.INVISIBLE);
            }else {
                // Any exception while binding an inactive row is sent to Sentry and printed. Steps
                // that did not run leave the recycled holder's earlier values in place.
                try {

                    RecentesItemHolder itemHolder = (RecentesItemHolder)holder;

                    itemHolder.articleText.setTypeface(null, Typeface.NORMAL);
                    itemHolder.typificationText.setTypeface(null, Typeface.NORMAL);

                    itemHolder.articleText.setText(((RegistrationForm) items.get(position)).getCountry());
                    itemHolder.typificationText.setText(((RegistrationForm) items.get(position)).getGender());
                    // The third line is "Enq. " followed by getMiddleName. Its colour comes from
                    // AppUtils.getGravityColor given the form's getStatus.
                    itemHolder.frameworkText.setText("Enq. " + ((RegistrationForm) items.get(position)).getMiddleName());
                    itemHolder.frameworkText.setTextColor(AppUtils.getGravityColor(context, ((RegistrationForm) items.get(position)).getStatus()));

                    itemHolder.match1Text.setVisibility(View.INVISIBLE);
                    itemHolder.match2Text.setVisibility(View.INVISIBLE);
                    itemHolder.match3Text.setVisibility(View.INVISIBLE);
                    itemHolder.match4Text.setVisibility(View.INVISIBLE);
                    itemHolder.match5Text.setVisibility(View.INVISIBLE);

                } catch (Exception e) {

                    Sentry.captureException(e);

                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. The title type gets the
     * filter header layout, and every other type gets the card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if(viewType == TYPE_TITLE){
            v = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_filtro, parent, false);
            return new FiltroRecentesHeaderHolder(v);
        }else {
            v = LayoutInflater.from(context).inflate(R.layout.list_item_enquadramentorecentes, parent, false);
            return new RecentesItemHolder(v);
        }
    }
}
