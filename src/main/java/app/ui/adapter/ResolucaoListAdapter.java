/*
 * Shows a list of Appeal objects in a RecyclerView. The element at index 0 becomes a title row
 * showing its comment. Every later element becomes a card with decision, result, a two-digit year
 * from the reason text and a numbered label. onBindViewHolder fills the texts, then calls
 * applyColors, which picks a dark or light palette on every bind and colours the result through
 * AppUtils.getStatusColor. Taps on either row kind go to the listener set through setListener,
 * with the adapter position.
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

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import listener.OnItemClickListener;
import app.model.Appeal;

public class ResolucaoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by both holder classes and read at tap time; taps are dropped until setListener has
     * run.
     */
    private OnItemClickListener listener;

    private Context context;
    private List<Appeal> items;
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;

    private LayoutInflater inflater;

    public ResolucaoListAdapter(Context context, List<Appeal> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Title rows get only text and background colours. Card rows also get the card border
     * drawable, plus a status colour derived from the result string, so that colour follows the
     * current value on each rebind.
     */
    private void applyColors(RecyclerView.ViewHolder holder, int position) {
        if (AppUtils.isDarkMode(context)) {
            if (getItemViewType(position) == TYPE_TITLE) {
                ((ResolucaoTituloViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.textTituloDark));
                ((ResolucaoTituloViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            } else {
                ((ResolucaoViewHolder) holder).subject.setTextColor(context.getResources().getColor(R.color.textItemAssuntoDark));
                ((ResolucaoViewHolder) holder).date.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                ((ResolucaoViewHolder) holder).space.setTextColor(context.getResources().getColor(R.color.textItemDataDark));
                ((ResolucaoViewHolder) holder).number.setTextColor(context.getResources().getColor(R.color.textItemNumeroDark));
                ((ResolucaoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
                ((ResolucaoViewHolder) holder).card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
                ((ResolucaoViewHolder) holder).cardLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCardDark));
                ((ResolucaoViewHolder) holder).status.setTextColor(AppUtils.getStatusColor(context,items.get(position).getResult()));
            }
        } else {
            if (getItemViewType(position) == TYPE_TITLE) {
                ((ResolucaoTituloViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.textTitulo));
                ((ResolucaoTituloViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            } else {
                ((ResolucaoViewHolder) holder).subject.setTextColor(context.getResources().getColor(R.color.textItemAssunto));
                ((ResolucaoViewHolder) holder).date.setTextColor(context.getResources().getColor(R.color.textItemData));
                ((ResolucaoViewHolder) holder).space.setTextColor(context.getResources().getColor(R.color.textItemData));
                ((ResolucaoViewHolder) holder).number.setTextColor(context.getResources().getColor(R.color.textItemNumero));
                ((ResolucaoViewHolder) holder).layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
                ((ResolucaoViewHolder) holder).card.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
                ((ResolucaoViewHolder) holder).cardLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoCard));
                ((ResolucaoViewHolder) holder).status.setTextColor(AppUtils.getStatusColor(context,items.get(position).getResult()));
            }
        }
    }

    public void setListener(OnItemClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a title, so the first list element serves as the header and never
        // appears as a card; an empty list gives no rows at all.
        if (position == 0) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            ((ResolucaoTituloViewHolder) holder).title.setText(items.get(position).getComment());
        } else {
            ((ResolucaoViewHolder) holder).subject.setText(items.get(position).getDecision());
            ((ResolucaoViewHolder) holder).status.setText(items.get(position).getResult());
            ((ResolucaoViewHolder) holder).date.setText(items.get(position).getReason());
            ((ResolucaoViewHolder) holder).number.setText("Portaria " + AppUtils.padLeft(items.get(position).getCount().toString(),3));
            // The date label keeps only the two-digit year
            try {
                // The date view has already received the full reason text, so if parsing fails it
                // keeps that text instead of the year.
                String inputDateStr=items.get(position).getReason();
                // For example "15/03/21" parses to 15 March 2021 and prints back as "21".
                // SimpleDateFormat is lenient by default, so "32/01/21" rolls over to 1 February
                // 2021 instead of failing. Text that does not match the pattern throws
                // ParseException.
                Date date = new SimpleDateFormat("dd/MM/yy").parse(inputDateStr);
                String outputDateStr = new SimpleDateFormat("yy").format(date);
                ((ResolucaoViewHolder) holder).date.setText(outputDateStr);
            } catch (Exception e) {
                // Any exception, including one from a null reason, is reported to Sentry, and the
                // bind carries on to applyColors.
                Sentry.captureException(e);
                e.printStackTrace();
            }
        }

        // Runs for both row kinds; for cards it reads the result again to colour the status text.
        applyColors(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            // attachToRoot is false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo, parent, false);
            return new ResolucaoTituloViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_resolucao, parent, false);
            return new ResolucaoViewHolder(view);
        }
    }

    /**
     * Besides its texts, the holder keeps the outer layout, the CardView and its inner
     * RelativeLayout so applyColors can recolour them.
     */
    public class ResolucaoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView subject;
        public TextView date;
        public TextView number;
        public RelativeLayout cardLayout;
        public CardView card;
        public TextView status;
        public LinearLayout layout;
        public TextView space;

        public ResolucaoViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.grid_item_numero);
            date = (TextView) view.findViewById(R.id.grid_item_data);
            subject = (TextView) view.findViewById(R.id.grid_item_assunto);
            status = (TextView) view.findViewById(R.id.grid_item_status);
            // space is coloured like the date in applyColors but is given no text in this adapter.
            space = (TextView) view.findViewById(R.id.grid_item_space);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            cardLayout = (RelativeLayout) view.findViewById(R.id.rel_card);
            card = (CardView) view.findViewById(R.id.card);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Passes RecyclerView.NO_POSITION (-1) if the data changed before the next layout;
                // position 0 is the title row.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Unlike the other adapters' title holders, this one also keeps the layout so applyColors can
     * set its background.
     */
    public class ResolucaoTituloViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public RelativeLayout layout;

        public ResolucaoTituloViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.lblTitulo);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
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
