/*
 * Turns RegistrationForm objects into a RecyclerView with three row kinds: a filter header at
 * position 0, "show more" rows for forms whose getEnabled is true, and cards for the rest.
 * getItemViewType decides the kind, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts back to it, so all three must stay in step. Binding an inactive card
 * opens an EnquadramentoDao and queries related forms. That count decides between single and
 * multiple entry text, and the form's level decides how many of five match labels are visible.
 * Every holder sends clicks to the one shared listener.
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

import app.db.EnquadramentoDao;

import app.model2.RegistrationForm;

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import listener.OnItemClickListener;

public class FiltroResultadosAdapter extends RecyclerView.Adapter {

    /**
     * Raw list cast to RegistrationForm on each read. getItemViewType reads every element,
     * including element 0.
     */
    private List items;
    private OnItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;
    /**
     * View type for rows whose form reports getEnabled true.
     */
    private static int TYPE_MORE_RESULTS = 3;

    public class ResultadosItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView match1Text,match2Text,match3Text,match4Text,match5Text;
        public TextView articleText, typificationText, frameworkText;
        public RelativeLayout rootLayout;
        public RelativeLayout relCard;
        public CardView card;

        public ResultadosItemHolder(View itemView) {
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
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * Holder for the "show more" row. Only the btnMostrarMais area takes clicks.
     */
    public class MostrarMaisHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public RelativeLayout layout, showMoreLayout;

        public MostrarMaisHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            showMoreLayout = (RelativeLayout) itemView.findViewById(R.id.btnMostrarMais);

            showMoreLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }

            // The tapped button is hidden after the listener call, and also when no listener is
            // set. onBindViewHolder sets only this holder's title text.
            v.setVisibility(View.GONE);
        }


    }

    public class FiltroResultadosHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText, filterButton, numFiltersText;
        public RelativeLayout layout, filtersLayout, numFiltersLayout;
        public ImageView emptyImage;

        public FiltroResultadosHeaderHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            filtersLayout = (RelativeLayout) itemView.findViewById(R.id.layoutFilters);
            numFiltersLayout = (RelativeLayout) itemView.findViewById(R.id.layoutNumFilters);
            emptyImage = (ImageView) itemView.findViewById(R.id.imageSemResultados);
            filterButton = (TextView) itemView.findViewById(R.id.btnFilter);
            numFiltersText = (TextView) itemView.findViewById(R.id.txtNumFilters);
            // Only the filters area of the header reports clicks, with the header's adapter
            // position.
            filtersLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }

        }


    }

    public FiltroResultadosAdapter(Context context, List items){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends each form and notifies one insertion per element at the new last index. For example,
     * 5 rows plus 1 form notifies position 5. Each new row's view type is then decided by
     * getItemViewType.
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

        // getEnabled is checked first and position 0 overrides it, so the first item is always the
        // header even when enabled. For example, items [h, a(enabled), b] give TITLE,
        // MORE_RESULTS, ITEM.
        if(((RegistrationForm) items.get(position)).getEnabled()) {
            viewType = TYPE_MORE_RESULTS;
        }

        if (position == 0) {
            viewType = TYPE_TITLE;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TITLE){

            FiltroResultadosHeaderHolder headerHolder = (FiltroResultadosHeaderHolder)holder;

            // Same header binding as in FiltroRecentesAdapter: getRegion is the title, getLimit
            // the counter, and getVerified switches the filter button between its on and off look.
            headerHolder.titleText.setText(((RegistrationForm) items.get(position)).getRegion());
            headerHolder.numFiltersText.setText(String.valueOf(((RegistrationForm) items.get(position)).getLimit()));

            if(((RegistrationForm) items.get(position)).getVerified()){
                headerHolder.filtersLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_filter_btn_on));
                headerHolder.filterButton.setTypeface(null, Typeface.BOLD);
                headerHolder.numFiltersLayout.setVisibility(View.VISIBLE);
            }else{
                headerHolder.filtersLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_filter_btn_off));
                headerHolder.filterButton.setTypeface(null, Typeface.NORMAL);
                headerHolder.numFiltersLayout.setVisibility(View.GONE);
            }

            // Titles containing "Resultado" use the preto colour and all others use textTitulo.
            // Both branches set a colour, so a recycled header never keeps the previous one.
            if(((RegistrationForm) items.get(position)).getRegion().contains("Resultado")){
            headerHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.preto));
            }else {
                headerHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.textTitulo));
            }

            // The empty image shows only when the title contains "(0)" and at least one row
            // follows the header. For example, 1 item hides it and 3 items show it.
            if(((RegistrationForm) items.get(position)).getRegion().contains("(0)") && items.size() > 1){
                headerHolder.emptyImage.setVisibility(View.VISIBLE);
            }else{
                headerHolder.emptyImage.setVisibility(View.GONE);
            }

        } else if(getItemViewType(position) == TYPE_MORE_RESULTS) {

        // A "show more" row binds only its label, from getRegion.
        MostrarMaisHolder mostrarMaisHolder = (MostrarMaisHolder)holder;

            mostrarMaisHolder.titleText.setText(((RegistrationForm) items.get(position)).getRegion());

        } else {

            // Active forms get bold text with getCountry and the location title. This runs outside
            // the try, so getLocation must be non-null for them.
            if(((RegistrationForm) items.get(position)).getActive()){
                ResultadosItemHolder itemHolder = (ResultadosItemHolder)holder;

                itemHolder.articleText.setTypeface(null, Typeface.BOLD);
                itemHolder.typificationText.setTypeface(null, Typeface.BOLD);

                itemHolder.articleText.setText(((RegistrationForm) items.get(position)).getCountry());
                itemHolder.typificationText.setText(((RegistrationForm) items.get(position)).getLocation().getTitle());
            }else {
                try {

                    ((ResultadosItemHolder) holder).articleText.setTypeface(null, Typeface.NORMAL);
                    ((ResultadosItemHolder) holder).typificationText.setTypeface(null, Typeface.NORMAL);

                    // matches starts with the form itself, then gets every form that
                    // listSummariesByTags returns for its getCity, getPhone and getRating. So its
                    // size is 1 plus the query result count.
                    List<RegistrationForm> matches = new ArrayList<>();

                    // A DAO is created, opened and queried on every bind of an inactive card, on
                    // the thread that binds rows.
                    EnquadramentoDao dao = new EnquadramentoDao(context);
                    dao.open();

                    // level decides how many match labels the switch below makes visible.
                    int level = ((RegistrationForm) items.get(position)).getLevel();

                    matches.add((RegistrationForm)items.get(position));

                    for(RegistrationForm r : (List<RegistrationForm>) dao.listSummariesByTags(((RegistrationForm)items.get(position)).getCity(), ((RegistrationForm)items.get(position)).getPhone(), ((RegistrationForm)items.get(position)).getRating())){
                        matches.add(r);
                    }

                    // Closed right after the query, before the holder's views are set.
                    dao.close();

                    ResultadosItemHolder itemHolder = (ResultadosItemHolder)holder;

                    // The third line's colour comes from AppUtils.getGravityColor given the form's
                    // getStatus.
                    itemHolder.frameworkText.setTextColor(AppUtils.getGravityColor(context, ((RegistrationForm) items.get(position)).getStatus()));
                    itemHolder.articleText.setText(((RegistrationForm) items.get(position)).getCountry());

                    // Size 2 means the query found exactly one related form. The card then shows
                    // "Enq. " with getMiddleName and that related form's getGender. Any other size
                    // uses the multiple-entry text, the location description, and an article line
                    // built from getStreet. For example, size 1 (no results) or size 4 (three
                    // results) takes that path.
                    if(matches.size() == 2){
                        itemHolder.frameworkText.setText("Enq. " + ((RegistrationForm) items.get(position)).getMiddleName());
                        itemHolder.typificationText.setText(matches.get(1).getGender());
                    }else {
                        itemHolder.frameworkText.setText("Múltiplos Enq.");
                        itemHolder.typificationText.setText(((RegistrationForm) items.get(position)).getLocation().getDescription());
                        itemHolder.articleText.setText("Art. " + ((RegistrationForm) items.get(position)).getStreet() + " do CTB");
                    }

                    dao.close();

                    // Levels 1 to 4 show that many labels from the first one and hide the rest.
                    // Any value outside 0 to 4, including negatives, goes to default and shows all
                    // five. For example, level 3 shows labels 1 to 3 and hides 4 and 5. INVISIBLE
                    // keeps each label's space in the layout.
                    switch (level) {
                        // Level 0 hides all five labels.
                        case 0:
                            //nenhum match
                            itemHolder.match1Text.setVisibility(View.INVISIBLE);
                            itemHolder.match2Text.setVisibility(View.INVISIBLE);
                            itemHolder.match3Text.setVisibility(View.INVISIBLE);
                            itemHolder.match4Text.setVisibility(View.INVISIBLE);
                            itemHolder.match5Text.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            //match 1
                            itemHolder.match1Text.setVisibility(View.VISIBLE);
                            itemHolder.match2Text.setVisibility(View.INVISIBLE);
                            itemHolder.match3Text.setVisibility(View.INVISIBLE);
                            itemHolder.match4Text.setVisibility(View.INVISIBLE);
                            itemHolder.match5Text.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            //match 1, 2
                            itemHolder.match1Text.setVisibility(View.VISIBLE);
                            itemHolder.match2Text.setVisibility(View.VISIBLE);
                            itemHolder.match3Text.setVisibility(View.INVISIBLE);
                            itemHolder.match4Text.setVisibility(View.INVISIBLE);
                            itemHolder.match5Text.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            //match 1, 2, 3
                            itemHolder.match1Text.setVisibility(View.VISIBLE);
                            itemHolder.match2Text.setVisibility(View.VISIBLE);
                            itemHolder.match3Text.setVisibility(View.VISIBLE);
                            itemHolder.match4Text.setVisibility(View.INVISIBLE);
                            itemHolder.match5Text.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            //match 1, 2, 3, 4
                            itemHolder.match1Text.setVisibility(View.VISIBLE);
                            itemHolder.match2Text.setVisibility(View.VISIBLE);
                            itemHolder.match3Text.setVisibility(View.VISIBLE);
                            itemHolder.match4Text.setVisibility(View.VISIBLE);
                            itemHolder.match5Text.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            //match 1, 2, 3, 4, 5
                            itemHolder.match1Text.setVisibility(View.VISIBLE);
                            itemHolder.match2Text.setVisibility(View.VISIBLE);
                            itemHolder.match3Text.setVisibility(View.VISIBLE);
                            itemHolder.match4Text.setVisibility(View.VISIBLE);
                            itemHolder.match5Text.setVisibility(View.VISIBLE);
                            break;
                    }

                } catch (Exception e) {

                    // A failure anywhere in this inactive-card bind, including the DAO query, is
                    // sent to Sentry and printed. Views set before the failure keep their new
                    // values; the rest keep the recycled holder's old ones.
                    Sentry.captureException(e);

                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Each view type has its own layout. TYPE_ITEM and any unknown code fall to the card
        // layout.
        if(viewType == TYPE_TITLE){
            v = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_filtro, parent, false);
            return new FiltroResultadosHeaderHolder(v);
        }else if(viewType == TYPE_MORE_RESULTS){
            v = LayoutInflater.from(context).inflate(R.layout.list_item_filtro_outros_resultados, parent, false);
            return new MostrarMaisHolder(v);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.list_item_enquadramentorecentes, parent, false);
            return new ResultadosItemHolder(v);
        }
    }
}
