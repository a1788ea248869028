/*
 * Shows a history list in a RecyclerView where position 0 is a section title and every later
 * position is one history entry described by a ValidationRule. For entry rows, onBindViewHolder
 * reads the rule's pattern to pick a DAO, opens it, loads one record by the rule's getPosition()
 * value, closes it, and copies that record's fields into the title, description, subtitle and date
 * views. onCreateViewHolder and onBindViewHolder both go through getItemViewType, so the type
 * chosen for a position decides which holder class the bind code casts to. Both holder types
 * forward taps to the one listener set through setOnItemClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;
import listener.OnItemClickListener;

import app.db.CnhObservationDao;
import app.db.PlacaDao;
import app.db.PortariaDao;
import app.db.DeliberacaoDao;
import app.db.ResolucaoDao;
import app.db.EnquadramentoDao;
import app.db.AnnexDao;
import app.db.AnnexBDao;

import app.model.Appeal;
import app.model.Curso;
import app.model.DeadlineStatus;
import app.model.Fee;
import app.model.Infraction;
import app.model.Notification;
import app.model.Summary;

import app.model2.ValidationRule;

import gf.qapmultas.R;
import gf.qapmultas.materiais.CategoriaActivity;

import io.sentry.Sentry;

import java.util.List;

/**
 * Items are held as a raw List and cast on each bind; a ValidationRule is expected at every index,
 * including index 0, whose hint becomes the title text.
 */
public class HistoricoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and binding once RecyclerView is notified.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Null until setOnItemClickListener is called; both holders check for null before forwarding,
     * so taps before that are ignored.
     */
    private OnItemClickListener listener;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static int titleType = 1;
    private static int itemType = 2;
    //----------------------------------------------------------------------------------------------

    public HistoricoAdapter(Context context, List itemList) {
        this.context = context;
        this.items = itemList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //----------------------------------------------------------------------------------------------

    public class HistoricoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView subtitleText;
        public TextView descriptionText;
        public TextView dateText;
        private ColorStateList defaultSubtitleColors;
        //------------------------------------------------------------------------------------------

        public HistoricoHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.list_item_titulo);
            subtitleText = (TextView) itemView.findViewById(R.id.list_item_subTitulo);
            descriptionText = (TextView) itemView.findViewById(R.id.list_item_descricao);
            dateText = (TextView) itemView.findViewById(R.id.list_item_data);
            // Captured once, at creation, from the freshly inflated layout, before any binding has
            // recolored the subtitle.
            defaultSubtitleColors = subtitleText.getTextColors();

            // The whole row is the click target, not just one of its text views.
            itemView.setOnClickListener(this);
        }
        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is the row's current index in the adapter, which is also its
                // index in items since no offset is applied; it is RecyclerView.NO_POSITION (-1)
                // while the row is being removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    public class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public RelativeLayout container;
        //------------------------------------------------------------------------------------------

        public TitleHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.lblTitulo);
            container = (RelativeLayout) itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }
        //------------------------------------------------------------------------------------------

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(int position) {
        // The first row is the section title
        if (position == 0) {
            return titleType;
        } else {
            return itemType;
        }
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == titleType) {
            TitleHolder h = (TitleHolder) holder;
            // Only the hint of the rule is shown for the title row; its pattern, message and
            // position are not read here.
            h.titleText.setText(((ValidationRule) items.get(position)).getHint());

        } else {
            try {
                HistoricoHolder h = (HistoricoHolder) holder;
                // Reset first: the enquadramento, resolucao, portaria, deliberacao and two
                // sinalizacao cases set their own color, while the equipamento, categoria, curso
                // and restricao cases do not, so without this a reused holder would keep the color
                // of whatever it showed before.
                h.subtitleText.setTextColor(h.defaultSubtitleColors);

                // The rule's message is parsed as a UTC date-time and its epoch milliseconds are
                // turned into text relative to now, such as "3 hours ago". This runs before the
                // switch, so a parse failure skips the record lookup and goes straight to the
                // catch.
                h.dateText.setText(DateUtils.getRelativeTimeSpanString(
                        AppUtils.parseUtcDateTime(((ValidationRule) items.get(position)).getMessage()).getTime()));

                // The pattern selects which table the getPosition() value refers to. Each DAO case
                // keeps the same order: construct, open, look up by id, close, then fill the views
                // from the returned object. A null pattern makes the switch throw
                // NullPointerException, which the catch handles.
                switch (((ValidationRule) items.get(position)).getPattern()) {
                    case "enquadramento":
                        EnquadramentoDao enqDao = new EnquadramentoDao(context);
                        enqDao.open();
                        // The rule's getPosition() value is used as a record id here, not as an
                        // index into items.
                        Infraction enq = enqDao.getById(((ValidationRule) items.get(position)).getPosition());
                        enqDao.close();
                        h.titleText.setText(enq.getDate());
                        h.descriptionText.setText(enq.getModel());
                        h.subtitleText.setText("Enq. " + enq.getPlate());
                        // Color comes from AppUtils.getGravityColor applied to the record's
                        // remark, unlike the status-based colors in the cases below.
                        h.subtitleText.setTextColor(AppUtils.getGravityColor(context, enq.getRemark()));
                        break;
                    case "resolucao":
                        ResolucaoDao resDao = new ResolucaoDao(context);
                        resDao.open();
                        DeadlineStatus res = resDao.findById(((ValidationRule) items.get(position)).getPosition());
                        resDao.close();
                        // substring(6, 8) takes the two characters at indices 6 and 7 of the
                        // description; a string shorter than 8 characters throws
                        // StringIndexOutOfBoundsException, which the catch turns into cleared
                        // texts.
                        h.titleText.setText("Resolução " + res.getPhase() + "/" + res.getDescription().substring(6, 8));
                        h.descriptionText.setText(res.getLabel());
                        h.subtitleText.setText(res.currentStatus());
                        // Text and color both come from currentStatus(), so the color matches the
                        // status shown.
                        h.subtitleText.setTextColor(AppUtils.getStatusColor(context, res.currentStatus()));
                        break;
                    case "portaria":
                        PortariaDao porDao = new PortariaDao(context);
                        porDao.open();
                        Appeal por = porDao.findById(((ValidationRule) items.get(position)).getPosition());
                        porDao.close();
                        // Same two-character slice at indices 6 and 7 as the resolucao case, here
                        // taken from the reason.
                        h.titleText.setText("Portaria " + por.getCount() + "/" + por.getReason().substring(6, 8));
                        h.descriptionText.setText(por.getDecision());
                        h.subtitleText.setText(por.getResult());
                        // Text and color both derive from getResult(), keeping the subtitle's
                        // color consistent with the status it shows.
                        h.subtitleText.setTextColor(AppUtils.getStatusColor(context, por.getResult()));
                        break;
                    case "deliberacao":
                        DeliberacaoDao delDao = new DeliberacaoDao(context);
                        delDao.open();
                        Fee del = delDao.findById(((ValidationRule) items.get(position)).getPosition());
                        delDao.close();
                        // Again the characters at indices 6 and 7, this time from the receipt.
                        h.titleText.setText("Deliberação " + del.getSurcharge() + "/" + del.getReceipt().substring(6, 8));
                        h.descriptionText.setText(del.getPaymentDate());
                        h.subtitleText.setText(del.getStatus());
                        h.subtitleText.setTextColor(AppUtils.getStatusColor(context, del.getStatus()));
                        break;
                    case "equipamento_a":
                        // Equipment records are copied into a fresh Summary through copyFromFormA,
                        // so both annex cases read name and type through the same getters.
                        Summary aItem = new Summary();
                        int idA = ((ValidationRule) items.get(position)).getPosition();
                        AnnexDao annexA = new AnnexDao(context);
                        annexA.open();
                        aItem.copyFromFormA(annexA.findById(idA));
                        annexA.close();
                        h.titleText.setText("Equipamento");
                        h.descriptionText.setText(aItem.getName());
                        h.subtitleText.setText("Anexo " + aItem.getType());
                        break;
                    case "equipamento_b":
                        // Same steps as equipamento_a but with AnnexBDao and copyFromFormB; the
                        // subtitle keeps the default color restored above.
                        Summary bItem = new Summary();
                        int idB = ((ValidationRule) items.get(position)).getPosition();
                        AnnexBDao annexB = new AnnexBDao(context);
                        annexB.open();
                        bItem.copyFromFormB(annexB.findById(idB));
                        annexB.close();
                        h.titleText.setText("Equipamento");
                        h.descriptionText.setText(bItem.getName());
                        h.subtitleText.setText("Anexo " + bItem.getType());
                        break;
                    case "sinalizacao_advertencia":
                        // Both sinalizacao cases read from PlacaDao; only the title text and the
                        // fixed subtitle color resource differ between them.
                        PlacaDao placaDao = new PlacaDao(context);
                        placaDao.open();
                        Notification notificationAdv = placaDao.findById(((ValidationRule) items.get(position)).getPosition());
                        placaDao.close();
                        h.titleText.setText("Sinalização de Advertência");
                        h.descriptionText.setText(notificationAdv.getCode());
                        h.subtitleText.setText(notificationAdv.getTitle());
                        h.subtitleText.setTextColor(context.getResources().getColor(R.color.amarelo));
                        break;
                    case "sinalizacao_regulamentacao":
                        PlacaDao reg = new PlacaDao(context);
                        reg.open();
                        Notification notificationReg = reg.findById(((ValidationRule) items.get(position)).getPosition());
                        reg.close();
                        h.titleText.setText("Sinalização de Regulamentação");
                        h.descriptionText.setText(notificationReg.getCode());
                        h.subtitleText.setText(notificationReg.getTitle());
                        h.subtitleText.setTextColor(context.getResources().getColor(R.color.vermelho));
                        break;
                    case "categoria":

                        String textCateg = "";
                        // No database lookup: the getPosition() value is mapped to a category code
                        // by CategoriaActivity.toCategoryCode, and that code picks a definition
                        // string resource.
                        String letra = CategoriaActivity.toCategoryCode(((ValidationRule) items.get(position)).getPosition());

                        // A code other than the six listed leaves textCateg as the empty string,
                        // while the subtitle still shows "Categoria " followed by the code.
                        switch (letra) {
                            case "ACC":
                                textCateg = context.getString(R.string.cat_ACC_def);
                                break;
                            case "A":
                                textCateg = context.getString(R.string.cat_A_def);
                                break;
                            case "B":
                                textCateg = context.getString(R.string.cat_B_def);
                                break;
                            case "C":
                                textCateg = context.getString(R.string.cat_C_def);
                                break;
                            case "D":
                                textCateg = context.getString(R.string.cat_D_def);
                                break;
                            case "E":
                                textCateg = context.getString(R.string.cat_E_def);
                                break;
                        }

                        h.titleText.setText("Habilitação");
                        h.descriptionText.setText(textCateg);
                        h.subtitleText.setText("Categoria " + letra);
                        break;
                    case "curso":
                        // curso and restricao both load a Curso from CnhObservationDao and differ
                        // only in the subtitle prefix.
                        CnhObservationDao cnhCurso = new CnhObservationDao(context);
                        cnhCurso.open();
                        Curso curso = cnhCurso.findById(((ValidationRule) items.get(position)).getPosition());
                        cnhCurso.close();
                        h.titleText.setText("Habilitação");
                        h.descriptionText.setText(curso.getDescription());
                        h.subtitleText.setText("Curso " + curso.getName());
                        break;
                    case "restricao":
                        CnhObservationDao cnhRestricao = new CnhObservationDao(context);
                        cnhRestricao.open();
                        Curso restricao = cnhRestricao.findById(((ValidationRule) items.get(position)).getPosition());
                        cnhRestricao.close();
                        h.titleText.setText("Habilitação");
                        h.descriptionText.setText(restricao.getDescription());
                        h.subtitleText.setText("Restrição " + restricao.getName());
                        break;
                }

            } catch (Exception e) {
                // Any failure while binding is reported to Sentry and printed instead of crashing
                // the list. The title, description and subtitle are cleared.
                Sentry.captureException(e);
                e.printStackTrace();
                // The holder is cast again instead of reusing h, because h is declared inside the
                // try block and is out of scope here.
                HistoricoHolder failed = (HistoricoHolder) holder;
                // The date text is not reset here, so it keeps the value set before the failure
                // or, if date parsing failed, the text from the holder's earlier binding.
                failed.titleText.setText("");
                failed.descriptionText.setText("");
                failed.subtitleText.setText("");
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must agree with getItemViewType: position 0 gets the title layout and TitleHolder, other
        // positions the entry layout and HistoricoHolder, which is the cast onBindViewHolder
        // makes.
        if (viewType == titleType) {
            // attachToRoot is false because RecyclerView adds the view itself; parent is passed so
            // the layout's params are resolved against it.
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_historico, parent, false);
            return new TitleHolder(v);

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_historico, parent, false);
            return new HistoricoHolder(v);
        }
    }
}
//----------------------------------------------------------------------------------------------
