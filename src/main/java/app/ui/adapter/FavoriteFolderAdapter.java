/*
 * Shows favorite folders as draggable cards in a list or grid layout, and lets the user rename,
 * re-icon or delete each one from a popup menu on its card. The More button opens a PopupMenu. Its
 * edit item leads to showEditFolderDialog, which may open showIconPicker and ends in renameFolder.
 * Its trash item leads to showDeleteConfirm, which writes through PastaDao and
 * FavoritoPastaItemDao and then calls removeWithAnimation. The iconPath field carries the chosen
 * icon from the picker to the save step, and saving stays set from a confirmed delete until the
 * removal animation ends or the database work fails.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.db.FavoritoPastaItemDao;
import app.db.PastaDao;
import listener.OnItemClickListener;
import app.model2.Schedule;
import util.AppUtils;
import app.util.IconHelper;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for favorite folders, shown as list or grid cards. Each item is a Schedule: getSuffix()
 * is the displayed folder name and getLabel() is the icon name passed to IconHelper. Rename,
 * delete and drag feedback are handled here.
 */
public class FavoriteFolderAdapter extends com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter {
    /**
     * onCreateViewHolder tests only for VIEW_TYPE_GRID; any other viewType, VIEW_TYPE_LIST
     * included, selects the list layout.
     */
    public static int VIEW_TYPE_LIST = 1;
    public static int VIEW_TYPE_GRID = 2;
    ImageView emptyView;
    /**
     * editDialog and iconDialog hold the most recently created dialogs so that their button and
     * grid listeners can dismiss them; opening a new dialog replaces the reference.
     */
    AlertDialog editDialog = null;
    AlertDialog iconDialog = null;
    /**
     * iconList is refilled from IconHelper.getFolderNames() each time the picker opens, and its
     * indexes match the grid positions used in the picker's item click.
     */
    ArrayList iconList = null;
    FolderIconAdapter iconAdapter = null;
    /**
     * iconPath holds the icon name that the next save will write: showEditFolderDialog seeds it
     * with the folder's current label, a pick in showIconPicker overwrites it, and the save button
     * passes it to renameFolder.
     */
    String iconPath;
    /**
     * When highlightEnabled is true, bindItem plays the enter animation on the row whose position
     * equals highlightPosition; the default position 0 has no effect until highlighting is turned
     * on.
     */
    Boolean highlightEnabled = false;
    Integer highlightPosition = 0;
    private LayoutInflater inflater;
    private int viewType;
    /**
     * saving is set when a delete is confirmed and cleared either when the removal animation ends
     * or when the database work throws; isSaving exposes it to callers.
     */
    private Boolean saving = false;
    /**
     * clickListener is static, so setClickListener on any instance replaces the listener used by
     * the card taps of every FolderViewHolder.
     */
    static OnItemClickListener clickListener;

    Context context;

    /**
     * emptyView must not be null, because refreshEmptyState and replaceItems set its visibility
     * without a check. viewType is fixed for the adapter's lifetime and is read only in onCreateViewHolder.
     */
    public FavoriteFolderAdapter(Context context, int viewType, List steps, ImageView emptyView) {
        this.context = context;
        setDataSet(steps);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        this.viewType = viewType;
        this.emptyView = emptyView;
    }

    /**
     * Opens a cancelable grid of folder icons. Tapping one shows that icon in the edit dialog's
     * image, records its name in iconPath and closes the picker, without writing anything to the
     * database. Cancelling leaves iconPath unchanged.
     */
    private void showIconPicker(ImageView imgFolder) {
        View v = LayoutInflater.from(context).inflate(R.layout.lightbox_grid_icones_pasta, null);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(v);

        final ImageView target = imgFolder;

        GridView gridView = (GridView) v.findViewById(R.id.grid);
        // The listener is attached before iconList and iconDialog are assigned below; it reads
        // them only when a cell is tapped, by which time both are set.
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                target.setImageDrawable(IconHelper.getFolderIcon(context, (String) iconList.get(position)));
                iconPath = (String) iconList.get(position);
                iconDialog.dismiss();
            }
        });
        iconList = IconHelper.getFolderNames();
        iconAdapter = new FolderIconAdapter(context, iconList);
        gridView.setAdapter(iconAdapter);

        b.setCancelable(true);

        iconDialog = b.create();
        iconDialog.show();

    }

    /**
     * Opens the rename dialog for one folder, prefilled with its name and icon, with the keyboard
     * forced open. The Save and Cancel handlers are replaced after the dialog is shown, so Save
     * can reject the input and keep the dialog open instead of closing on every press.
     */
    void showEditFolderDialog(Schedule favoritoPasta) {
        View v = LayoutInflater.from(context).inflate(R.layout.lightbox_nova_pasta_favorito, null);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(v);

        final EditText nameInput = (EditText) v.findViewById(R.id.item_text);
        final ImageView imgFolder = (ImageView) v.findViewById(R.id.img_folder);
        final RelativeLayout relImagem = (RelativeLayout) v.findViewById(R.id.relImagem);

        imgFolder.setImageDrawable(IconHelper.getFolderIcon(context, favoritoPasta.getLabel()));
        nameInput.setText(favoritoPasta.getSuffix());
        // Seeding iconPath here means that a save without opening the picker keeps the folder's
        // current icon.
        iconPath = favoritoPasta.getLabel();

        nameInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard right away for the focused name field; both buttons and
        // the icon area hide it again.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Tapping the icon area opens the picker on top of this dialog and hides the keyboard,
        // using the tapped view's window token.
        relImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconPicker(imgFolder);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The null listeners only create the buttons. Their real handlers are set in onShow,
        // because getButton returns null before the dialog is shown and builder listeners close
        // the dialog automatically.
        b.setCancelable(false).setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);
        editDialog = b.create();
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                //sobrescrever funcoes dos botoes
                editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.azul));
                editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        // Validation runs only when the name changed, so a save with the same name
                        // (for example, only the icon changed) skips the duplicate check that
                        // would match this folder itself. An empty name and a name equal to any
                        // suffix in getDataSet() are both rejected, and the dialog stays open. The match
                        // is exact and case-sensitive.
                        if (!nameInput.getText().toString().equals(favoritoPasta.getSuffix())) {
                            if (AppUtils.isNullOrEmpty(nameInput.getText().toString())) {
                                nameInput.setError("Digite um nome para a pasta");
                                return;
                            } else {
                                //verifica se o nome ja existe
                                for (Schedule s : (List<Schedule>) getDataSet()) {
                                    if (nameInput.getText().toString().equals(s.getSuffix())) {
                                        nameInput.setError("Nome já utilizado, tente um diferente");
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached when the name is unchanged or has passed both checks; iconPath
                        // is either the original label or a newly picked icon.
                        renameFolder(iconPath, nameInput.getText().toString(), favoritoPasta);

                        editDialog.dismiss();
                    }
                });

                editDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        editDialog.dismiss();
                    }
                });
            }
        });

        editDialog.show();
    }

    /**
     * Asks for confirmation. On SIM it updates or deletes the folder record, deletes the folder's
     * items by the id from getStartHour(), and then starts the slide-out removal of parentView.
     * CANCELAR closes the dialog with no change.
     */
    void showDeleteConfirm(final View parentView, final Schedule fieldToDelete, final int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(v);
        TextView lblTitulo = (TextView) v.findViewById(R.id.txtTeste);
        lblTitulo.setText("Tem certeza que deseja excluir permanentemente essa pasta?");
        lblTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        b.setCancelable(false).setNegativeButton("CANCELAR", null)
                .setPositiveButton("SIM", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // saving is raised before any database call so that isSaving reports the
                        // delete in progress; it stays true after this method returns, until the
                        // animation ends.
                        saving = true;
                        PastaDao dao = null;
                        FavoritoPastaItemDao favoritoPastaItemDao = null;
                        try {
                            dao = new PastaDao(context);
                            dao.open();

                                // com valor positivo a pasta é atualizada em vez de excluída
                                if(fieldToDelete.getEndHour() > 0){
                                    // Here the record is kept and only its pageNumber and
                                    // startMinute are rewritten, to 1 and 0. For example,
                                    // getEndHour() of 5 takes this branch, while 0 or a negative
                                    // value takes deleteById.
                                    fieldToDelete.setPageNumber(1);
                                    fieldToDelete.setStartMinute(0);
                                    dao.update(fieldToDelete);
                                }else{
                                    dao.deleteById(fieldToDelete.getStartHour());
                                }

                                // Item rows are deleted by getStartHour() in both branches, so a
                                // folder that is updated rather than deleted is also emptied.
                                favoritoPastaItemDao = new FavoritoPastaItemDao(context);
                                favoritoPastaItemDao.open();
                                favoritoPastaItemDao.deleteByPasta(fieldToDelete.getStartHour());
                            // The animation starts only after both DAO calls succeed; on an
                            // exception the card stays in the list and saving is cleared.
                            removeWithAnimation(fieldToDelete, parentView, position);
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                            saving = false;
                        }finally {
                            if (dao != null) {
                                dao.close();
                            }
                            if (favoritoPastaItemDao != null) {
                                favoritoPastaItemDao.close();
                            }
                        }

                    }
                });

        AlertDialog alerta = b.create();
        alerta.show();
    }

    /**
     * Writes the icon name, the new name, a startMinute of 0 and the current UTC time, formatted
     * yyyy-MM-dd HH:mm:ss, into prefix. The record is saved through PastaDao.update and the list
     * is then redrawn. The Schedule is changed in place, and it is the same object the card was
     * bound from.
     */
    void renameFolder(final String field, final String newName, Schedule favoritoPasta) {
        PastaDao dao = null;
        // The old label and suffix are kept so that they can be put back if the update throws.
        String oldLabel = favoritoPasta.getLabel();
        String oldSuffix = favoritoPasta.getSuffix();
        try {
            dao = new PastaDao(context);
            dao.open();
                favoritoPasta.setLabel(field);
                favoritoPasta.setStartMinute(0);
                favoritoPasta.setSuffix(newName);
                favoritoPasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dao.update(favoritoPasta);
            notifyDataSetChanged();
        } catch (Exception e) {
            // Label and suffix return to their earlier values; the list is not redrawn, because
            // notifyDataSetChanged was not reached.
            favoritoPasta.setLabel(oldLabel);
            favoritoPasta.setSuffix(oldSuffix);
            Sentry.captureException(e);
            e.printStackTrace();
        }finally {
            if (dao != null) {
                dao.close();
            }
        }
    }

    /**
     * Plays the enter_from_right animation on a row, with its duration set to 300 ms whatever the
     * resource declares.
     */
    private void animateEnter(View parentView) {
        Animation anim = AnimationUtils.loadAnimation(
                context, R.anim.enter_from_right);
        anim.setDuration(300);
        parentView.startAnimation(anim);
    }

    /**
     * The item is taken out of getDataSet() only in onAnimationEnd, so the card slides out fully before
     * the list changes. saving is cleared at that same point.
     */
    private void removeWithAnimation(final Schedule fieldToDelete, View parentView, int position) {
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        anim.setDuration(300);
        parentView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is removed by object, so its index does not have to equal the bound
                // position. refreshEmptyState then redraws the list and shows emptyView when this
                // was the last folder.
                getDataSet().remove(fieldToDelete);
                refreshEmptyState();
                saving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Uses reflection to find PopupMenu's declared field named mPopup, read its helper object and
     * call that helper's public setForceShowIcon(true), so menu items show their icons. The loop
     * stops at the first match. Any Throwable, such as a missing field or method, is reported to
     * Sentry and swallowed, and the menu then opens without forced icons.
     */
    public static void forceShowMenuIcons(final PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper    = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons      = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Takes effect the next time the row is bound; nothing is redrawn here.
     */
    public void setHighlight(Boolean enable, Integer position) {
        highlightEnabled = enable;
        highlightPosition = position;
    }

    public Boolean isSaving(){
        return saving;
    }

    /**
     * Shows emptyView when getDataSet() has no elements and hides it otherwise, then returns getDataSet().
     */
    public List refreshEmptyState() {
        notifyDataSetChanged();
        if(getDataSet().size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        return getDataSet();
    }

    public int getViewType(){
        return viewType;
    }

    /**
     * The whole card, returned by getItemView, acts as the drag handle.
     */
    @Override
    protected View getViewToTouchToStartDraggingItem(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder, int position) {

        return getItemView((Schedule) item, (FolderViewHolder) holder, position);
    }

    /**
     * Casts the library's untyped callback arguments; every item in the data set must be a
     * Schedule, or the cast throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder, int position) {
        bindItem((Schedule) item, (FolderViewHolder) holder, position);
    }

    protected View getItemView(Schedule item, FolderViewHolder holder, int position) {
        return holder.card;
    }

    //compatibilidade com drag and drop
    protected void bindItem(final Schedule steps, final FolderViewHolder holder, final int position) {

        // Name and icon are set on every bind because holders are recycled across items.
        holder.title.setText(steps.getSuffix());
        holder.iconView.setImageDrawable(IconHelper.getFolderIcon(context, steps.getLabel()));

        // A fresh listener is attached on each bind, so the menu acts on the Schedule and position
        // of this bind rather than on an item the recycled holder showed earlier.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, holder.moreButton);
                popup.getMenuInflater().inflate(R.menu.menu_favorito_popup, popup.getMenu());
                // Called before show so that the popup's helper is already set to draw icons.
                forceShowMenuIcons(popup);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.trash) {
                            showDeleteConfirm(holder.root, steps, position);
                        } else if (itemId == R.id.edit) {
                            showEditFolderDialog(steps);
                        }
                        // Returns true for every item, so the click counts as handled even for ids
                        // other than trash and edit.
                        return true;
                    }
                });

                popup.show();
            }
        });

        // highlightPosition.equals(position) boxes position, so it holds when the values match.
        // For example, setHighlight(true, 3) animates the row at position 3 each time it is bound,
        // until highlighting is turned off.
        if(highlightEnabled){
            if(highlightPosition.equals(position)) {
                animateEnter(holder.root);
            }
        }
    }

    /**
     * Uses the adapter's fixed viewType field rather than the viewType argument, so every row of
     * one adapter shares one layout.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (this.viewType == VIEW_TYPE_GRID) {
            view = inflater.inflate(R.layout.list_item_new_favorito_grid, parent, false);
        }  else{
            view = inflater.inflate(R.layout.list_item_new_favorito_list, parent, false);
        }

        return new FolderViewHolder(view);
    }

    /**
     * Looks up the card views once and listens for taps on the card only, not on the whole row;
     * taps go to the static clickListener with getAdapterPosition().
     */
    public static class FolderViewHolder extends com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView iconView;
        ImageView moreButton;
        CardView card;
        View root;
        Boolean dragging = false;

        public FolderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_text);
            moreButton = (ImageView) itemView.findViewById(R.id.more_icon);
            iconView = (ImageView) itemView.findViewById(R.id.img_folder);
            card = (CardView) itemView.findViewById(R.id.card);
            root = itemView;
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // dragging is set by onItemDragStarted and cleared by onItemDragEnded, so no tap is
            // forwarded while this holder is being dragged.
            if(clickListener != null && !dragging)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both drag callbacks delegate to typed helpers, which call the base implementation through
     * super before adding their animation.
     */
    @Override
    protected void onDragFinished(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder) {
        onItemDragEnded((Schedule) item, (FolderViewHolder) holder);
    }

    @Override
    protected void onDragStarted(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder) {
        onItemDragStarted((Schedule) item, (FolderViewHolder) holder);
    }

    /**
     * fillAfter keeps the end state of the finished animation on the card after it stops,
     * replacing the held state of the started animation.
     */
    protected void onItemDragEnded(Schedule item, FolderViewHolder holder) {
        super.onDragFinished(item, holder);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.drag_selected_finished);
        anim.setFillAfter(true);
        holder.root.startAnimation(anim);
        holder.dragging = false;
    }

    protected void onItemDragStarted(Schedule item, FolderViewHolder holder) {
        super.onDragStarted(item, holder);

        // The flag is set before the animation starts, so a tap arriving during the drag is
        // already suppressed.
        holder.dragging = true;

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.drag_selected_started);
        anim.setFillAfter(true);
        holder.root.startAnimation(anim);
    }

    /**
     * Swaps in a new list, redraws it, and updates emptyView in the same way as refreshEmptyState;
     * for an empty list emptyView becomes VISIBLE. Returns the list as stored by setDataSet.
     */
    public List replaceItems(List list) {
        setDataSet(list);
        notifyDataSetChanged();
        if(getDataSet().size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        return getDataSet();
    }

}
