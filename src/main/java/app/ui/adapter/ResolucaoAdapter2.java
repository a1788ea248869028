/*
 * Shows a list of Fee objects in a RecyclerView. The element at position 0 becomes a title row and
 * every later element becomes a card. onBindViewHolder fills texts from Fee getters and then
 * always calls applyTheme, which colours the same holder for dark or light mode as
 * AppUtils.isDarkMode reports. A colour change therefore has to be made in both theme branches.
 * Both holders send clicks, with the adapter position, to the one listener set through
 * setListener.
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

import app.model.Fee;

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import listener.OnItemClickListener;

public class ResolucaoAdapter2 extends RecyclerView.Adapter {

    /**
     * Raw list cast to Fee on each read. Element 0 is always bound as the title row.
     */
    private List items;
    private OnItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    public class ResolucaoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView numberText, dateText, subjectText, statusText, spaceText;
        public LinearLayout rootLayout;
        public RelativeLayout relCard;
        public CardView card;

        public ResolucaoItemHolder(View itemView) {
            super(itemView);

            numberText = (TextView) itemView.findViewById(R.id.grid_item_numero);
            dateText = (TextView) itemView.findViewById(R.id.grid_item_data);
            subjectText = (TextView) itemView.findViewById(R.id.grid_item_assunto);
            statusText = (TextView) itemView.findViewById(R.id.grid_item_status);
            spaceText = (TextView) itemView.findViewById(R.id.grid_item_space);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout);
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
     * Title holder. Unlike the filter adapters' headers, the whole title row is clickable.
     */
    public class ResolucaoTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public RelativeLayout container;

        public ResolucaoTitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            container = (RelativeLayout) itemView.findViewById(R.id.layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        if(listener != null){
            listener.onItemClick(v, getAdapterPosition());
        }
        }


    }

    public ResolucaoAdapter2(Context context, List items){
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // Only position 0 is the title, whatever the Fee there contains.
        if (position == 0) {
            viewType = TYPE_TITLE;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_TITLE){

            ResolucaoTitleHolder titleHolder = (ResolucaoTitleHolder)holder;

            // The title text is the first Fee's getNote.
            titleHolder.titleText.setText(((Fee) items.get(position)).getNote());

        }else {

            ResolucaoItemHolder itemHolder = (ResolucaoItemHolder)holder;

            // getPaymentDate fills the subject line and getStatus the status line. The date line
            // gets the full getReceipt text first, so it still shows something if the parse below
            // fails.
            itemHolder.subjectText.setText(((Fee) items.get(position)).getPaymentDate());
            itemHolder.statusText.setText(((Fee) items.get(position)).getStatus());
            itemHolder.dateText.setText(((Fee)  items.get(position)).getReceipt());
            // The number label is "Deliberação " plus getSurcharge's toString passed through
            // AppUtils.padLeft with 3. This runs outside the try, so getSurcharge must be
            // non-null.
            itemHolder.numberText.setText("Deliberação " + AppUtils.padLeft(((Fee) items.get(position)).getSurcharge().toString(), 3));

            try {

                // The receipt text is parsed as dd/MM/yy and formatted back as yy, so the date
                // line ends up with just the two-digit year. For example, "05/03/21" becomes "21".
                // If parsing fails, the exception is reported and the full receipt text set above
                // stays.
                String dateString = ((Fee) items.get(position)).getReceipt();
                Date dateContactStr = new SimpleDateFormat("dd/MM/yy").parse(dateString);

                SimpleDateFormat sdf = new SimpleDateFormat("yy");
                String value = sdf.format(dateContactStr);

                ((ResolucaoItemHolder) holder).dateText.setText(value);

            } catch (Exception e) {

                Sentry.captureException(e);

                e.printStackTrace();
            }

        }

        // Runs after both row kinds are bound, so a recycled holder always gets the colours for
        // the current mode as well as the current row.
        applyTheme(holder,position);
    }

    /**
     * Both modes set the same views and differ only in resource choices. The status colour comes
     * from AppUtils.getStatusColor given the Fee's getStatus in either mode. getItemViewType is
     * asked again so the cast matches the holder that onCreateViewHolder built.
     */
    private void applyTheme(RecyclerView.ViewHolder holder, int position){

        if (AppUtils.isDarkMode(context)) {
            if(getItemViewType(position) == TYPE_TITLE){


                ResolucaoTitleHolder titleHolder = (ResolucaoTitleHolder) holder;
                titleHolder.titleText.setTextColor(context.getResources().getColor(R.color.textTituloDark));
                titleHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            }else {
                ResolucaoItemHolder itemHolder = (ResolucaoItemHolder) holder;
                itemHolder.subjectText.setTextColor(context.getResources().getColor(R.color.textItemAssuntoDark));
                itemHolder.dateText.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                itemHolder.spaceText.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                itemHolder.numberText.setTextColor(context.getResources().getColor(R.color.textItemNumeroDark));
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
                itemHolder.card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
                itemHolder.relCard.setBackgroundColor(context.getResources().getColor(R.color.fundoCardDark));
                itemHolder.statusText.setTextColor(AppUtils.getStatusColor(context, ((Fee) items.get(position)).getStatus()));
            }

        } else {
            if(getItemViewType(position) == TYPE_TITLE){

                ResolucaoTitleHolder titleHolder = (ResolucaoTitleHolder) holder;
                titleHolder.titleText.setTextColor(context.getResources().getColor(R.color.textTitulo));
                titleHolder.container.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            }else {
                ResolucaoItemHolder itemHolder = (ResolucaoItemHolder) holder;
                itemHolder.subjectText.setTextColor(context.getResources().getColor(R.color.textItemAssunto));
                itemHolder.dateText.setTextColor(context.getResources().getColor(R.color.textItemData));
                itemHolder.spaceText.setTextColor(context.getResources().getColor(R.color.textItemData));
                itemHolder.numberText.setTextColor(context.getResources().getColor(R.color.textItemNumero));
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
                itemHolder.card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
                itemHolder.relCard.setBackgroundColor(context.getResources().getColor(R.color.fundoCard));
                itemHolder.statusText.setTextColor(AppUtils.getStatusColor(context, ((Fee) items.get(position)).getStatus()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The title type inflates the plain title layout and every other code inflates the card
        // layout. attachToRoot is false because RecyclerView attaches the view.
        if(viewType == TYPE_TITLE){
            v = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new ResolucaoTitleHolder(v);
        }else {
            v = LayoutInflater.from(context).inflate(R.layout.list_item_resolucao, parent, false);
            return new ResolucaoItemHolder(v);
        }
    }
}
