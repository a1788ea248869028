/*
 * Shows saved annotation entries in a RecyclerView, where position 0 is a header row and every
 * later position is an entry row. Every element of items is read as a ContentStore. The header
 * shows the element's subtitle and shows a badge when its footer is non-empty. For an entry row,
 * onBindViewHolder switches on the element's category, opens the matching DAO, loads one record
 * using the element's getCount() value as the id, closes the DAO, and fills the row's title,
 * description and subtitle from that record. Both holder types send clicks to the one
 * OnItemClickListener given to setOnItemClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.CnhObservationDao;
import app.db.DeliberacaoDao;
import app.db.EnquadramentoDao;
import app.db.PlacaDao;
import app.db.PortariaDao;
import app.db.ResolucaoDao;
import app.model.Appeal;
import app.model.Curso;
import app.model.DeadlineStatus;
import app.model.Fee;
import app.model.Infraction;
import app.model.Notification;
import app.model.Summary;
import app.model2.ContentStore;
import listener.OnItemClickListener;
import util.AppUtils;

import gf.qapmultas.R;
import gf.qapmultas.materiais.CategoriaActivity;

import io.sentry.Sentry;

import java.util.List;

public class AnotacaoAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static int TYPE_TITLE = 1;
    private static int TYPE_ITEM = 2;
    private Context context;
    private List items;
    private LayoutInflater inflater;
    /**
     * Holders read this field each time a click happens, so a listener set later also applies to
     * rows already on screen.
     */
    private OnItemClickListener listener;


    public AnotacaoAdapter(Context context, List items) {
        super();

        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only the first position is a header, so items.get(0) must also be a ContentStore whose
        // subtitle and footer can serve as a heading.
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_TITLE) {

            AnotacaoTitleHolder anotacaoHolder = (AnotacaoTitleHolder) holder;
            anotacaoHolder.textTitle.setText(((ContentStore) items.get(position)).getSubtitle());

            // Reset to GONE before each bind because holders are recycled, and a header holder
            // that showed a badge for an earlier element would otherwise keep it.
            anotacaoHolder.badgeView.setVisibility(View.GONE);
            if (!AppUtils.isNullOrEmpty(((ContentStore) items.get(position)).getFooter()))
                anotacaoHolder.badgeView.setVisibility(View.VISIBLE);

        } else {

            // Any exception thrown while looking up or formatting a row is sent to Sentry and
            // printed, and the row's title, description and subtitle are then cleared.
            try {


                AnotacaoItemHolder anotacaoHolder = (AnotacaoItemHolder) holder;
                // The count label shows countEntries(), while the lookups below use getCount() as
                // the record id; these are two separate values.
                anotacaoHolder.textCount.setText(String.valueOf(((ContentStore) items.get(position)).countEntries()));
                // Restores the subtitle colors captured when the holder was built. Several
                // categories below override the color, and without this reset a recycled holder
                // would carry that color into a category that sets none.
                anotacaoHolder.textSubtitle.setTextColor(anotacaoHolder.subtitleColors);

                // Most cases follow the same pattern: open a DAO, fetch by getCount(), close it,
                // then fill title, description and subtitle. A null category makes the String
                // switch throw a NullPointerException, which reaches the catch below and blanks
                // the row.
                switch (((ContentStore) items.get(position)).getCategory()) {
                    case "sinalizacao_advertencia":

                        // Both signage categories read from PlacaDao and differ only in the fixed
                        // title and the subtitle color: amarelo here and vermelho in the next
                        // case.
                        PlacaDao placaDao = new PlacaDao(context);
                        placaDao.open();
                        Notification notification = placaDao.findById(((ContentStore) items.get(position)).getCount());
                        placaDao.close();

                        anotacaoHolder.textTitle.setText("Sinalização de Advertência");
                        anotacaoHolder.textDescription.setText(notification.getCode());
                        anotacaoHolder.textSubtitle.setText(notification.getTitle());
                        anotacaoHolder.textSubtitle.setTextColor(context.getResources().getColor(R.color.amarelo));

                        break;
                    case "sinalizacao_regulamentacao":

                        PlacaDao placaDao2 = new PlacaDao(context);
                        placaDao2.open();
                        Notification notification2 = placaDao2.findById(((ContentStore) items.get(position)).getCount());
                        placaDao2.close();

                        anotacaoHolder.textTitle.setText("Sinalização de Regulamentação");
                        anotacaoHolder.textDescription.setText(notification2.getCode());
                        anotacaoHolder.textSubtitle.setText(notification2.getTitle());
                        anotacaoHolder.textSubtitle.setTextColor(context.getResources().getColor(R.color.vermelho));

                        break;
                    case "equipamento_a":

                        // The A and B annex cases use different DAOs and copy methods, but both
                        // fill a fresh Summary, so they render the same way with the subtitle
                        // "Anexo " plus the Summary's type.
                        Summary sumA = new Summary();
                        int countA = ((ContentStore) items.get(position)).getCount();
                        AnnexDao annexDao = new AnnexDao(context);
                        annexDao.open();
                        sumA.copyFromFormA(annexDao.findById(countA));
                        annexDao.close();

                        anotacaoHolder.textTitle.setText("Equipamento");
                        anotacaoHolder.textDescription.setText(sumA.getName());
                        anotacaoHolder.textSubtitle.setText("Anexo " + sumA.getType());

                        break;
                    case "equipamento_b":

                        Summary sumB = new Summary();
                        int countB = ((ContentStore) items.get(position)).getCount();
                        AnnexBDao annexBDao = new AnnexBDao(context);
                        annexBDao.open();
                        sumB.copyFromFormB(annexBDao.findById(countB));
                        annexBDao.close();

                        anotacaoHolder.textTitle.setText("Equipamento");
                        anotacaoHolder.textDescription.setText(sumB.getName());
                        anotacaoHolder.textSubtitle.setText("Anexo " + sumB.getType());

                        break;
                    case "categoria":

                        // Here getCount() is turned into a category code instead of being used as
                        // a database id, and no DAO is opened.
                        String categoria = CategoriaActivity.toCategoryCode(((ContentStore) items.get(position)).getCount());

                        String descricao = "";
                        // Only ACC, A, B, C, D and E map to a definition string. Any other code
                        // leaves descricao empty, while the subtitle still shows "Categoria " plus
                        // the code.
                        switch (categoria) {
                            case "ACC":
                                descricao = context.getString(R.string.cat_ACC_def);
                                break;
                            case "A":
                                descricao = context.getString(R.string.cat_A_def);
                                break;
                            case "B":
                                descricao = context.getString(R.string.cat_B_def);
                                break;
                            case "C":
                                descricao = context.getString(R.string.cat_C_def);
                                break;
                            case "D":
                                descricao = context.getString(R.string.cat_D_def);
                                break;
                            case "E":
                                descricao = context.getString(R.string.cat_E_def);
                                break;
                        }

                        anotacaoHolder.textTitle.setText("Habilitação");
                        anotacaoHolder.textDescription.setText(descricao);
                        anotacaoHolder.textSubtitle.setText("Categoria " + categoria);

                        break;
                    case "curso":

                        // The curso and restricao cases both use CnhObservationDao and the Curso
                        // model. They differ only in the "Curso " or "Restrição " prefix of the
                        // subtitle.
                        CnhObservationDao cursoDao = new CnhObservationDao(context);
                        cursoDao.open();
                        Curso curso = cursoDao.findById(((ContentStore) items.get(position)).getCount());
                        cursoDao.close();

                        anotacaoHolder.textTitle.setText("Habilitação");
                        anotacaoHolder.textDescription.setText(curso.getDescription());
                        anotacaoHolder.textSubtitle.setText("Curso " + curso.getCode());

                        break;
                    case "restricao":

                        CnhObservationDao restricaoDao = new CnhObservationDao(context);
                        restricaoDao.open();
                        Curso restricao = restricaoDao.findById(((ContentStore) items.get(position)).getCount());
                        restricaoDao.close();

                        anotacaoHolder.textTitle.setText("Habilitação");
                        anotacaoHolder.textDescription.setText(restricao.getDescription());
                        anotacaoHolder.textSubtitle.setText("Restrição " + restricao.getCode());

                        break;
                    case "deliberacao":

                        DeliberacaoDao deliberacaoDao = new DeliberacaoDao(context);
                        deliberacaoDao.open();
                        Fee deliberacao = deliberacaoDao.findById(((ContentStore) items.get(position)).getCount());
                        deliberacaoDao.close();

                        // The title joins getSurcharge(), a slash, and the two characters at
                        // indices 6 and 7 of getReceipt(). For a receipt "abcdefgh" the suffix is
                        // "gh". A receipt shorter than 8 characters throws
                        // StringIndexOutOfBoundsException, and the catch blanks the row.
                        anotacaoHolder.textTitle.setText("Deliberação " + deliberacao.getSurcharge() + "/" + deliberacao.getReceipt().substring(6, 8));
                        anotacaoHolder.textDescription.setText(deliberacao.getPaymentDate());
                        anotacaoHolder.textSubtitle.setText(deliberacao.getStatus());
                        // The color comes from AppUtils.getStatusColor applied to the same status
                        // text the subtitle displays.
                        anotacaoHolder.textSubtitle.setTextColor(AppUtils.getStatusColor(context, deliberacao.getStatus()));

                        break;
                    case "portaria":

                        PortariaDao portariaDao = new PortariaDao(context);
                        portariaDao.open();
                        Appeal appeal = portariaDao.findById(((ContentStore) items.get(position)).getCount());
                        portariaDao.close();

                        // Same title pattern as deliberacao: the appeal's getCount(), a slash, and
                        // characters 6 and 7 of getReason(). The same length requirement applies.
                        anotacaoHolder.textTitle.setText("Portaria " + appeal.getCount() + "/" + appeal.getReason().substring(6, 8));
                        anotacaoHolder.textDescription.setText(appeal.getDecision());
                        anotacaoHolder.textSubtitle.setText(appeal.getResult());
                        anotacaoHolder.textSubtitle.setTextColor(AppUtils.getStatusColor(context, appeal.getResult()));

                        break;
                    case "resolucao":

                        ResolucaoDao resolucaoDao = new ResolucaoDao(context);
                        resolucaoDao.open();
                        DeadlineStatus resolucao = resolucaoDao.findById(((ContentStore) items.get(position)).getCount());
                        resolucaoDao.close();

                        // Same title pattern again, this time from getPhase() and characters 6 and
                        // 7 of getDescription(). The subtitle and its color both come from
                        // currentStatus().
                        anotacaoHolder.textTitle.setText("Resolução " + resolucao.getPhase() + "/" + resolucao.getDescription().substring(6, 8));
                        anotacaoHolder.textDescription.setText(resolucao.getLabel());
                        anotacaoHolder.textSubtitle.setText(resolucao.currentStatus());
                        anotacaoHolder.textSubtitle.setTextColor(AppUtils.getStatusColor(context, resolucao.currentStatus()));

                        break;
                    case "enquadramento":

                        EnquadramentoDao enquadramentoDao = new EnquadramentoDao(context);
                        enquadramentoDao.open();
                        // This DAO is queried with getById. The subtitle color is chosen by
                        // AppUtils.getGravityColor from the record's remark, not from a status
                        // string.
                        Infraction infraction = enquadramentoDao.getById(((ContentStore) items.get(position)).getCount());
                        enquadramentoDao.close();

                        anotacaoHolder.textTitle.setText(infraction.getDate());
                        anotacaoHolder.textDescription.setText(infraction.getModel());
                        anotacaoHolder.textSubtitle.setText("Enq. " + infraction.getPlate());
                        anotacaoHolder.textSubtitle.setTextColor(AppUtils.getGravityColor(context, infraction.getRemark()));

                        break;
                }

            } catch (Exception e) {
                // Reached by any failure in the cast, a lookup or the formatting, including a
                // NullPointerException if a DAO returns null and a getter is then called on it.
                Sentry.captureException(e);
                e.printStackTrace();
                // The texts are blanked so a recycled holder does not keep another element's
                // title, description or subtitle. The count set earlier stays if that line was
                // reached.
                AnotacaoItemHolder failedHolder = (AnotacaoItemHolder) holder;
                failedHolder.textTitle.setText("");
                failedHolder.textDescription.setText("");
                failedHolder.textSubtitle.setText("");
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_TITLE) {
            // The parent is passed with attachToRoot false so the layout's root params are
            // resolved against the RecyclerView, which attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_titulo_anotacao, parent, false);
            return new AnotacaoTitleHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_anotacao, parent, false);
            return new AnotacaoItemHolder(view);
        }
    }


    /**
     * Holder for annotation rows. A click on the row is forwarded to the listener with the view
     * and getAdapterPosition(). Clicks are ignored while no listener is set.
     */
    public class AnotacaoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textTitle, textSubtitle, textDescription, textCount;
        /**
         * The subtitle's colors as defined in the layout, read once per holder so onBindViewHolder
         * can undo per-category overrides.
         */
        private ColorStateList subtitleColors;

        public AnotacaoItemHolder(View view) {
            super(view);

            textTitle = (TextView) view.findViewById(R.id.list_item_titulo);
            textSubtitle = (TextView) view.findViewById(R.id.list_item_subTitulo);
            textDescription = (TextView) view.findViewById(R.id.list_item_descricao);
            textCount = (TextView) view.findViewById(R.id.list_item_count);
            subtitleColors = textSubtitle.getTextColors();

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition() can be RecyclerView.NO_POSITION while an adapter update is
            // pending, and the listener receives that value unchanged.
            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Header holder. The filter image and the whole row both call the same onClick, so the
     * listener tells them apart by the view it receives.
     */
    public class AnotacaoTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textTitle, badgeView;
        public RelativeLayout layoutItem, layoutIcon;
        public ImageView imageFilter;

        public AnotacaoTitleHolder(View view) {
            super(view);

            textTitle = (TextView) view.findViewById(R.id.lblTitulo);
            layoutItem = (RelativeLayout) view.findViewById(R.id.layout);
            layoutIcon = (RelativeLayout) view.findViewById(R.id.layoutImg);
            imageFilter = (ImageView) view.findViewById(R.id.imgFilter);
            badgeView = (TextView) view.findViewById(R.id.badge);

            // The filter image has its own click listener, so a tap on it consumes the click and
            // reports imageFilter as the view instead of the row.
            imageFilter.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) listener.onItemClick(v, getAdapterPosition());
        }
    }
}
