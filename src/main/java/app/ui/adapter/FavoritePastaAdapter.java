/*
 * Shows a list of saved favorites, one row per ResourceMetadata item. Each item's subtitle string
 * picks which table to query, and its priority value serves as the record id. The fetched record
 * then fills the row's title, description and subtitle text, and sometimes the subtitle colour. In
 * selection mode each row shows a checkbox, and its state is copied into the item's deleted flag
 * on every click; clicks are also passed to an optional listener. An optional fall-down animation
 * plays on binds until the last position has been bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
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
import listener.OnItemClickListener;
import app.model.Appeal;
import app.model.Curso;
import app.model.DeadlineStatus;
import app.model.Fee;
import app.model.Infraction;
import app.model.Notification;
import app.model.Summary;
import app.model2.ResourceMetadata;
import util.AppUtils;

import gf.qapmultas.R;
import gf.qapmultas.materiais.CategoriaActivity;

import io.sentry.Sentry;

import java.util.List;

public class FavoritePastaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every row reports this one constant view type, so onCreateViewHolder never branches on
     * viewType.
     */
    private static int itemViewType = 2;
    /**
     * Raw list whose elements are cast to ResourceMetadata wherever they are read. The adapter
     * keeps the caller's list itself, so the click handler's deleted-flag writes land in the
     * caller's data.
     */
    private List items;
    private Context context;
    private OnItemClickListener clickListener;
    private android.view.LayoutInflater inflater;
    /**
     * While true, each bound row runs the fall-down animation; onBindViewHolder sets it back to
     * false after the last position, so the effect plays once per enabling.
     */
    private Boolean animateItems = false;
    /**
     * Read on every bind and click. setSelectionMode does not rebind, so rows already on screen
     * keep their old checkbox state until the caller triggers a notify.
     */
    private Boolean selectionMode;

    public FavoritePastaAdapter(Context context, List data, Boolean selectionMode) {
        this.context = context;
        this.items = data;
        this.inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionMode = selectionMode;
    }

    /**
     * Negative positions are skipped. A position above the item count gets the animation with a
     * fixed 1000 ms duration, a lower position gets it with the duration from the animation
     * resource, and a position equal to the count gets none.
     */
    private void animateFallDown(View view, int position) {

        if (position < 0)
            return;

        final int lastPosition = getItemCount();

        if (position > lastPosition) {// Verifica sÃ© o item deve ser animado
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down);
            // Velocidade da animacao em milisegundos
            animation.setDuration(1000);
            view.startAnimation(animation);
        } else if (position < lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down));
        }
    }

    /**
     * Affects later binds only; rows already drawn are animated only after a rebind.
     */
    public void setAnimateItems(Boolean animateItems) {
        this.animateItems = animateItems;
    }

    /**
     * Returns the adapter's own list reference, and every call also triggers a full rebind of the
     * visible rows.
     */
    public List getItems() {
        notifyDataSetChanged();
        return items;
    }

    public void setSelectionMode(Boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Replaces the list and rebinds every row; the returned reference is the same list that was
     * passed in.
     */
    public List updateItems(List updatedItems) {
        this.items = updatedItems;
        notifyDataSetChanged();
        return this.items;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    /**
     * Resets the subtitle colour first, because a recycled holder may still carry a status or
     * gravity colour from another row. The categoria, curso, restricao and equipamento branches
     * set no colour and rely on this reset.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any failure in a branch is reported by the catch below. The row's text views are then
        // cleared.
        ((ItemHolder) holder).subtitleView.setTextColor(((ItemHolder) holder).defaultSubtitleColors);
        try {
            // A subtitle matching no case sets no text, so the holder keeps whatever it was last
            // bound with. A null subtitle makes the string switch throw NullPointerException,
            // which the catch below handles.
            switch (((ResourceMetadata) items.get(position)).getSubtitle()) {
                case "enquadramento":
                    // Each bind opens a DAO, looks up the record whose id is the item's priority,
                    // and closes the DAO before touching the views. A missing record makes the
                    // getters throw, and the row is cleared by the catch.
                    EnquadramentoDao enquadramentoDao = new EnquadramentoDao(context);
                    enquadramentoDao.open();
                    Infraction infraction = enquadramentoDao.getById((((ResourceMetadata) items.get(position)).getPriority()));
                    enquadramentoDao.close();
                    ((ItemHolder) holder).titleView.setText(infraction.getDate());
                    ((ItemHolder) holder).descriptionView.setText(infraction.getModel());
                    ((ItemHolder) holder).subtitleView.setText("Enq. " + infraction.getPlate());
                    ((ItemHolder) holder).subtitleView.setTextColor(
                            AppUtils.getGravityColor(context, infraction.getRemark())
                    );
                    break;
                case "resolucao":
                    ResolucaoDao resolucaoDao = new ResolucaoDao(context);
                    resolucaoDao.open();
                    // substring(6, 8) takes the characters at indices 6 and 7: a 10-character
                    // description yields its 7th and 8th characters. Anything shorter than 8
                    // characters throws StringIndexOutOfBoundsException and blanks the row.
                    DeadlineStatus deadlineStatus = resolucaoDao.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    resolucaoDao.close();
                    ((ItemHolder) holder).titleView.setText("Resolução " + deadlineStatus.getPhase() + "/" + deadlineStatus.getDescription().substring(6, 8));
                    ((ItemHolder) holder).descriptionView.setText(deadlineStatus.getLabel());
                    ((ItemHolder) holder).subtitleView.setText(deadlineStatus.currentStatus());
                    ((ItemHolder) holder).subtitleView.setTextColor(
                            AppUtils.getStatusColor(context, deadlineStatus.currentStatus())
                    );
                    break;
                case "portaria":
                    PortariaDao portariaDao = new PortariaDao(context);
                    portariaDao.open();
                    // Same two-character slice as the resolution branch, here applied to the
                    // appeal's reason.
                    Appeal appeal = portariaDao.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    portariaDao.close();
                    ((ItemHolder) holder).titleView.setText("Portaria " + appeal.getCount() + "/" + appeal.getReason().substring(6, 8));
                    ((ItemHolder) holder).descriptionView.setText(appeal.getDecision());
                    ((ItemHolder) holder).subtitleView.setText(appeal.getResult());
                    ((ItemHolder) holder).subtitleView.setTextColor(
                            AppUtils.getStatusColor(context, appeal.getResult())
                    );
                    break;
                case "deliberacao":
                    DeliberacaoDao deliberacaoDao = new DeliberacaoDao(context);
                    deliberacaoDao.open();
                    Fee fee = deliberacaoDao.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    deliberacaoDao.close();
                    ((ItemHolder) holder).titleView.setText("Deliberação " + fee.getSurcharge() + "/" + fee.getReceipt().substring(6, 8));
                    ((ItemHolder) holder).descriptionView.setText(fee.getPaymentDate());
                    ((ItemHolder) holder).subtitleView.setText(fee.getStatus());
                    ((ItemHolder) holder).subtitleView.setTextColor(
                            AppUtils.getStatusColor(context, fee.getStatus())
                    );
                    break;
                case "categoria":
                    // No database is queried here: the priority is turned into a category code.
                    // Only the six listed codes get a definition string; any other code leaves the
                    // description empty while the subtitle still shows "Categoria" plus the code.
                    String category = CategoriaActivity.toCategoryCode((((ResourceMetadata) items.get(position)).getPriority()));
                    String description = "";
                    switch (category) {
                        case "ACC":
                            description = context.getString(R.string.cat_ACC_def);
                            break;
                        case "A":
                            description = context.getString(R.string.cat_A_def);
                            break;
                        case "B":
                            description = context.getString(R.string.cat_B_def);
                            break;
                        case "C":
                            description = context.getString(R.string.cat_C_def);
                            break;
                        case "D":
                            description = context.getString(R.string.cat_D_def);
                            break;
                        case "E":
                            description = context.getString(R.string.cat_E_def);
                            break;
                    }

                    ((ItemHolder) holder).titleView.setText("Habilitação");
                    ((ItemHolder) holder).descriptionView.setText(description);
                    ((ItemHolder) holder).subtitleView.setText("Categoria " + category);
                    break;
                case "curso":
                    // Courses and restrictions read the same DAO and differ only in the subtitle
                    // prefix.
                    CnhObservationDao cnhDao = new CnhObservationDao(context);
                    cnhDao.open();
                    Curso curso = cnhDao.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    cnhDao.close();
                    ((ItemHolder) holder).titleView.setText("Habilitação");
                    ((ItemHolder) holder).descriptionView.setText(curso.getDescription());
                    ((ItemHolder) holder).subtitleView.setText("Curso " + curso.getCode());
                    break;
                case "restricao":
                    CnhObservationDao cnhDao2 = new CnhObservationDao(context);
                    cnhDao2.open();
                    Curso curso2 = cnhDao2.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    cnhDao2.close();
                    ((ItemHolder) holder).titleView.setText("Habilitação");
                    ((ItemHolder) holder).descriptionView.setText(curso2.getDescription());
                    ((ItemHolder) holder).subtitleView.setText("Restrição " + curso2.getCode());
                    break;
                case "equipamento_a":
                    // The annex record is copied into a fresh Summary, so the two equipment
                    // branches fill the row from the same getters whichever annex table supplied
                    // the data.
                    Summary summaryA = new Summary();
                    int indexA = (((ResourceMetadata) items.get(position)).getPriority());
                    AnnexDao annexDao = new AnnexDao(context);
                    annexDao.open();
                    summaryA.copyFromFormA(annexDao.findById(indexA));
                    annexDao.close();
                    ((ItemHolder) holder).titleView.setText("Equipamento");
                    ((ItemHolder) holder).descriptionView.setText(summaryA.getName());
                    ((ItemHolder) holder).subtitleView.setText("Anexo " + summaryA.getType());
                    break;
                case "equipamento_b":
                    Summary summaryB = new Summary();
                    int indexB = (((ResourceMetadata) items.get(position)).getPriority());
                    AnnexBDao annexBDao = new AnnexBDao(context);
                    annexBDao.open();
                    summaryB.copyFromFormB(annexBDao.findById(indexB));
                    annexBDao.close();
                    ((ItemHolder) holder).titleView.setText("Equipamento");
                    ((ItemHolder) holder).descriptionView.setText(summaryB.getName());
                    ((ItemHolder) holder).subtitleView.setText("Anexo " + summaryB.getType());
                    break;
                case "sinalizacao_advertencia":
                    // Both sign branches share PlacaDao and use a fixed subtitle colour resource
                    // per sign kind rather than a computed one.
                    PlacaDao placaDao = new PlacaDao(context);
                    placaDao.open();
                    Notification adv = placaDao.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    placaDao.close();
                    ((ItemHolder) holder).titleView.setText("Sinalização de Advertência");
                    ((ItemHolder) holder).descriptionView.setText(adv.getCode());
                    ((ItemHolder) holder).subtitleView.setText(adv.getTitle());
                    ((ItemHolder) holder).subtitleView.setTextColor(context.getResources().getColor(R.color.amarelo));
                    break;
                case "sinalizacao_regulamentacao":
                    PlacaDao placaDao2 = new PlacaDao(context);
                    placaDao2.open();
                    Notification reg = placaDao2.findById((((ResourceMetadata) items.get(position)).getPriority()));
                    placaDao2.close();
                    ((ItemHolder) holder).titleView.setText("Sinalização de Regulamentação");
                    ((ItemHolder) holder).descriptionView.setText(reg.getCode());
                    ((ItemHolder) holder).subtitleView.setText(reg.getTitle());
                    ((ItemHolder) holder).subtitleView.setTextColor(context.getResources().getColor(R.color.vermelho));
                    break;
            }
        } catch (Exception ex) {
            // The failure is reported to Sentry and printed. The three texts are then blanked so a
            // recycled row does not show another item's data; a subtitle colour set before the
            // failure stays.
            Sentry.captureException(ex);
            ex.printStackTrace();
            ((ItemHolder) holder).titleView.setText("");
            ((ItemHolder) holder).descriptionView.setText("");
            ((ItemHolder) holder).subtitleView.setText("");
        }

        // This runs outside the try, so a row whose lookup failed still gets the right checkbox
        // state: in selection mode the item's deleted flag. Leaving selection mode unchecks the
        // box, but does not reset the item's deleted flag.
        if (selectionMode) {
            ((ItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
            ((ItemHolder) holder).checkBox.setChecked(Boolean.TRUE.equals(((ResourceMetadata) items.get(position)).getDeleted()));
        } else {
            ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
            ((ItemHolder) holder).checkBox.setChecked(false);
        }

        // Example: with 5 items, binding position 4 clears the flag, so later binds and scrolling
        // are not animated.
        if (animateItems) {
            animateFallDown(holder.itemView, position);

            if (position == items.size() - 1) {//The last item of the list
                animateItems = false;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated with the parent for its layout params but not attached, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_favorito_pasta_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Row view holder that resolves its views once and handles clicks on both the row and its
     * checkbox.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView subtitleView;
        public TextView descriptionView;
        public CheckBox checkBox;
        private final ColorStateList defaultSubtitleColors;

        public ItemHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            titleView = (TextView) itemView.findViewById(R.id.list_item_titulo);
            subtitleView = (TextView) itemView.findViewById(R.id.list_item_subTitulo);
            descriptionView = (TextView) itemView.findViewById(R.id.list_item_descricao);
            // Captured right after inflation, before any bind changes the colour, so it keeps the
            // layout's own subtitle colours for the reset in onBindViewHolder.
            defaultSubtitleColors = subtitleView.getTextColors();

            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks while the holder has no bound position, such as during removal or
            // before layout completes.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (selectionMode) {
                // A click on the CheckBox has already toggled it, so only a click elsewhere on the
                // row toggles it by hand. Either way the item's deleted flag then mirrors the box.
                if (!(v instanceof CheckBox)) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
                ((ResourceMetadata) items.get(getBindingAdapterPosition())).setDeleted(checkBox.isChecked());
            }

            // The listener is called in both modes, after any selection update, with the clicked
            // view and the row position.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }

}
