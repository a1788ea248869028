/*
 * Shows one equipment record of type "A" or "B". The record is loaded by id through AnnexDao or
 * AnnexBDao into a Summary, and the screen offers collapsible cards, example images, notes and a
 * favorites flow. onCreate reads the intent extras, calls loadEquipamento, fills the labels, wires
 * the card toggles and then applies the theme; onResume reloads notes through the NoteListBuilder
 * that loadEquipamento created. The star button opens showFavoriteDialog, which lists folders from
 * loadFolderItems and writes the choice with saveFavorites. New folders go through
 * showNewFolderDialog, whose buttons are run by SaveDialogShowListener, SaveClickListener and
 * CancelClickListener; these read this activity's context, session, folderIconName and
 * newFolderDialog fields and call createFolder.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.SentryNavigation;

import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import listener.OnItemClickListener;

import app.model.FormA;
import app.model.FormB;
import app.model.Summary;
import app.model.Term;

import app.notes.NoteListBuilder;

import util.AppUtils;
import app.util.DocumentHelper;
import app.util.EnquadramentoLayoutBuilder;
import app.util.IconHelper;
import app.util.UserSession;

/**
 * Fields and createFolder are package-private so the dialog listener classes in this package can
 * read the context, session, chosen icon and dialog, and can create folders.
 */
public class EquipamentoDetalheActivity extends AppCompatActivity {

    ScrollView scrollDetalhe;
    TableLayout tableLayout;
    RelativeLayout rootLayout;
    ImageView imgGrid1;
    ImageView imgGrid2;
    ImageView imgGrid3;
    Toolbar toolbar;
    /**
     * Set to this activity in onCreate before applyTheme, the session lookup or any dialog uses
     * it; the DAOs, dialogs and helper listeners all take their Context from this field.
     */
    Context context;
    TableRow rowTxtResumo;
    TextView txtObservacoes;
    CardView cardResumo;
    CardView cardObservacoes;
    CardView cardInfracoes;
    CardView cardDocRelacionadas;
    CardView cardExemplos;
    CardView cardTxtObservacoes;
    CardView cardTxtInfracoes;
    CardView cardTxtDocRelacionadas;
    CardView cardTxtExemplos;
    CardView cardMinhasAnotacoes;
    CardView cardTxtMinhasAnotacoes;
    AlertDialog favoriteDialog;
    AlertDialog exemploDialog = null;
    AlertDialog iconDialog;
    /**
     * Replaced each time showNewFolderDialog runs; the helper listeners read it to color, wire and
     * dismiss its buttons.
     */
    AlertDialog newFolderDialog;
    ImageView arrowResumo;
    ImageView arrowObservacoes;
    ImageView arrowInfracoes;
    ImageView arrowDocRelacionadas;
    ImageView arrowExemplos;
    ImageView arrowAnotacoes;
    ImageView favButton;
    TableRow rowDocumentos;
    TextView lblResumoCard;
    TextView lblExemploCard;
    TextView lblWelviniaCard;
    TextView lblNormasCard;
    TextView lblEquipamento;
    TextView lblStatus;
    TextView lblVeiculos;
    TextView lblQap;

    LinearLayout layoutInfracoes;
    LinearLayout layoutDocumentos;
    LinearLayout layoutAnotacoes;
    TextView lblMinhasAnotacoes;

    /**
     * Record id and type from the intent extras. Type "A" selects the "equipamento_a" key for
     * favorites, notes and history, and any other value selects "equipamento_b"; loadEquipamento
     * accepts only "A" or "B".
     */
    Integer aneId;
    String aneTipo;
    Term session;

    Summary equipamento = null;
    /**
     * Folder id from the "fpa_id" extra, and 0 when the extra is absent. When it is positive,
     * loadFolderItems moves that folder to the top of the favorites list and locks it there.
     */
    Integer pastaId = 0;
    /**
     * Snapshot rows shown in the favorites dialog. They are reloaded each time the dialog opens
     * and replaced by the adapter's rows in saveFavorites.
     */
    List folderItems = new ArrayList();
    FavoriteSelectAdapter folderAdapter;
    /**
     * Set when the user toggles a folder row or clears all rows. It only turns the SALVAR button
     * blue; pressing SALVAR saves whether or not it is set.
     */
    Boolean favoritesChanged = false;
    /**
     * Icon for the folder being created. showNewFolderDialog seeds it, the icon picker overwrites
     * it, and SaveClickListener passes it to createFolder.
     */
    String folderIconName;
    /**
     * Assigned in showIconPicker. The grid's click listener reads the field when a click happens,
     * so the position indexes the same list the adapter displays.
     */
    ArrayList iconNames = null;
    FolderIconAdapter iconAdapter = null;

    /**
     * Created by loadEquipamento and left null when loading fails.
     */
    private NoteListBuilder anotacoesManager;

    /**
     * Opens a grid of folder icons over the new-folder dialog. Tapping an icon shows it in
     * iconView, stores its name in folderIconName and closes only the picker, so the name dialog
     * stays open underneath.
     */
    private void showIconPicker(final ImageView iconView) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.lightbox_grid_icones_pasta, null);

        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        GridView grid = (GridView)promptsView.findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                iconView.setImageDrawable(IconHelper.getFolderIcon(context, (String)iconNames.get(position)));
                folderIconName = (String)iconNames.get(position);
                iconDialog.dismiss();
            }
        });

        // Filled after the listener is attached but before the dialog is shown, so no click can
        // run while the list is unset.
        iconNames = IconHelper.getFolderNames();
        iconAdapter = new FolderIconAdapter(context, iconNames);
        grid.setAdapter(iconAdapter);

        // set the properties for alertdialog builder
        alertDialogBuilder.setCancelable(true);

        // create alert dialog
        iconDialog = alertDialogBuilder.create();
        // show it
        iconDialog.show();

    }

    /**
     * Builds the favorites rows for record id. It lists the user's folders with item flags for
     * this record's key, pins the pastaId folder first as locked, and inserts a blank editable
     * Snapshot before the first unlocked row whose visible flag is off. Exceptions are reported to
     * Sentry, and the list built so far is returned; the DAO is closed whenever it was created.
     */
    private List loadFolderItems(Integer id) {
        PastaDao dao = null;
        List itens = new ArrayList();
        try {
            dao = new PastaDao(context);
            dao.open();
            if (this.aneTipo.equals("A"))
                itens = dao.listWithItemFlags(session.getTermNumber(), "equipamento_a", id);
            else
                itens = dao.listWithItemFlags(session.getTermNumber(), "equipamento_b", id);

            // Finds the row whose revision equals pastaId. x stays -1 when pastaId is 0 or when no
            // row matches.
            int x = -1;
            for (Snapshot pf : (List<Snapshot>)itens) {
                if (pastaId > 0 && pf.getRevision().equals(pastaId)) {
                    //reposicionamento do encontrado
                    x = itens.indexOf(pf);
                    break;
                }
            }

            // Favorito de outra pasta
            if (pastaId > 0 && x >= 0) {
                // Removing the entry and adding it back at index 0 leaves the size unchanged.
                Snapshot pastaAdd = (Snapshot)itens.get(x);
                itens.remove(pastaAdd);
                // Locking this row also keeps it out of the placeholder search below.
                pastaAdd.setLocked(true);
                itens.add(0, pastaAdd);
            }

            // Item para adicionar novo favorito
            int posicao = 0;
            // Continuing the example: if row 3 is visible and row 9 is not, posicao becomes 2 and
            // the list becomes [7, 3, blank, 9].
            for (Snapshot item : (List<Snapshot>)itens) {
                if (item.getVisible() == false && item.getLocked() == false) {
                    posicao = itens.indexOf(item);
                    break;
                }
            }

            // An index of 0 inserts no blank row. This happens when the first unlocked hidden row
            // is at the top or when no such row exists.
            if (posicao > 0) {

                Snapshot x0 = new Snapshot();
                // The blank row is marked editable. The click handler in showFavoriteDialog uses
                // this mark to skip it when tracking changes.
                x0.setEditable(true);
                itens.add(posicao, x0);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null)
                dao.close();
        }
        return itens;
    }

    /**
     * Shows the three example thumbnails for a loaded record, or hides them when the record is
     * null. Resource names are built as anexo, the lowercased type, an underscore, the sequence
     * and _exemplo_N; for example, type "A" and sequence 12 give "anexoa_12_exemplo_1".
     * AppUtils.getMipmapId resolves each name.
     */
    private void showExemplos(Summary equipamento) {

        if (equipamento != null) {
            imgGrid1.setVisibility(View.VISIBLE);
            imgGrid2.setVisibility(View.VISIBLE);
            imgGrid3.setVisibility(View.VISIBLE);

            imgGrid1.setImageResource(AppUtils.getMipmapId(context, "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_1"));
            imgGrid2.setImageResource(AppUtils.getMipmapId(context, "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_2"));
            imgGrid3.setImageResource(AppUtils.getMipmapId(context, "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_3"));
        } else {
            imgGrid1.setVisibility(View.GONE);
            imgGrid2.setVisibility(View.GONE);
            imgGrid3.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the non-cancelable dialog where the user ticks the folders that should hold this
     * record. Rows come from loadFolderItems, and row clicks mark the dialog as changed.
     * desmarcarTodos clears the visible flags, SALVAR writes the choice through saveFavorites, and
     * the add icon saves and then switches to the new-folder dialog.
     */
    private void showFavoriteDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.lightbox_adicionar_favorito_item, null);

        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);

        alertDialogBuilder.setView(promptsView);

        ImageView imgNovo = (ImageView)promptsView.findViewById(R.id.imgNovo);
        RecyclerView rv = (RecyclerView)promptsView.findViewById(R.id.rv_pasta_itens);
        final TextView unselectAll = (TextView)promptsView.findViewById(R.id.desmarcarTodos);
        rv.setHasFixedSize(true);

        unselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any row that was visible counts as a change. All rows end hidden, and the same
                // list is handed back to the adapter so it redraws.
                for (Snapshot item : (List<Snapshot>) folderItems) {
                    if (item.getVisible())
                        favoritesChanged = true;
                    item.setVisible(false);
                }
                folderAdapter.setItems(folderItems);
                if (favoritesChanged) {
                    favoriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                }
                // Disabled because nothing is left to clear; a click on a non-editable row enables
                // it again.
                unselectAll.setEnabled(false);
            }
        });

        imgNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves first so the ticks made here survive when this dialog closes. The
                // new-folder dialog then starts with the "padrao" icon.
                saveFavorites();
                showNewFolderDialog("padrao");
                favoriteDialog.dismiss();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        folderItems = loadFolderItems(aneId);
        // The clear-all link is enabled here when at least one row is already visible; otherwise
        // its starting state comes from the layout.
        for(Snapshot item : (List<Snapshot>) folderItems) {
            if (item.getVisible()) {
                unselectAll.setEnabled(true);
                break;
            }
        }

        // Reset after the rows are reloaded, so the SALVAR color reflects only changes made in
        // this opening of the dialog.
        favoritesChanged = false;
        folderAdapter = new FavoriteSelectAdapter(context, folderItems);
        folderAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the blank editable row does not count as a change. The button is
                // recolored only while the dialog is showing, because it has no buttons before
                // then.
                if (!((Snapshot)folderItems.get(position)).getEditable()) {
                    favoritesChanged = true;
                    if(favoriteDialog != null && favoriteDialog.isShowing()) {
                        favoriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                    }
                    unselectAll.setEnabled(true);
                }
            }
        });


        rv.setAdapter(folderAdapter);

        // set the properties for alertdialog builder
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // CANCELAR lets the dialog close and writes nothing, so unsaved
                                // toggles are discarded and reloaded fresh next time.
                                return;
                            }
                        }).setPositiveButton("SALVAR", null);

        // create alert dialog
        favoriteDialog = alertDialogBuilder.create();

        // The SALVAR handler is attached in onShow because the button exists only after show.
        // Replacing the default handler means the dialog closes only through the explicit dismiss
        // after saveFavorites.
        favoriteDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog)
            {
                if (favoritesChanged) {
                    favoriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                }

                favoriteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveFavorites();
                        favoriteDialog.dismiss();
                    }
                });
            }
        });

        // show it
        favoriteDialog.show();

    }

    /**
     * Replaces this record's folder links. It deletes the links stored for its key and aneId, then
     * inserts one ResourceMetadata for each visible row with the current UTC time, the folder's
     * revision and aneId, and sets that folder's start minute to 0. Exceptions are reported to
     * Sentry and printed, and the link DAO is closed in the finally block.
     */
    private void saveFavorites() {
        FavoritoPastaItemDao fpiDao = null;
        // Takes the rows from the adapter rather than the field, so what is saved is what the
        // dialog displays.
        folderItems = folderAdapter.getItems();
        try {
            fpiDao = new FavoritoPastaItemDao(context);
            fpiDao.open();

            //Limpar registros anteriores com ane_id
            if (this.aneTipo.equals("A"))
                fpiDao.deleteByTipoAndTipoId("equipamento_a", this.aneId);
            else
                fpiDao.deleteByTipoAndTipoId("equipamento_b", this.aneId);

            for (Snapshot item : (List<Snapshot>) folderItems) {

                // Only rows with the visible flag produce a link; deleting first means unticked
                // folders lose their link.
                if (item.getVisible()) {
                    ResourceMetadata fpi = new ResourceMetadata();

                    if (this.aneTipo.equals("A"))
                        fpi.setSubtitle("equipamento_a");
                    else
                        fpi.setSubtitle("equipamento_b");

                    // The timestamp is a UTC string such as "2000-01-31 13:05:09", formatted with
                    // the pattern "yyyy-MM-dd HH:mm:ss".
                    fpi.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    fpi.setRevision(item.getRevision());
                    fpi.setPriority(this.aneId);
                    fpiDao.insert(fpi);

                    // Each linked folder is loaded through its own PastaDao, its start minute is
                    // set to 0, and the row is written back before that DAO is closed.
                    PastaDao gDao = new PastaDao(context);
                    gDao.open();
                    Schedule g = gDao.findById(item.getRevision());
                    g.setStartMinute(0);
                    gDao.update(g);
                    gDao.close();
                }
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (fpiDao != null)
                fpiDao.close();
        }
    }

    /**
     * Inserts a new folder for the user with the given icon and title, then links this record to
     * it. It returns true on success, or false after reporting an exception to Sentry.
     * SaveClickListener calls it with the folder list it has just loaded.
     */
    final Boolean createFolder(List items, String icon, String title) {
        PastaDao dao = null;
        try {
            dao = new PastaDao(context);
            dao.open();
            Schedule new_folder = new Schedule();
            new_folder.setLabel(icon);
            new_folder.setStartMinute(0);
            // The new folder's page size is one more than the last listed folder's: a last value
            // of 4 gives 5, and an empty list gives 1.
            int pos = 1;
            if (items.size() > 0)
                pos = ((Schedule)items.get(items.size()-1)).getPageSize() + 1;

            new_folder.setPageSize(pos);

            new_folder.setPageNumber(0);
            new_folder.setSuffix(title);
            new_folder.setEndHour(0);
            // The user's term number is stored with setEndMinute, matching the number that
            // listByUsuario and listWithItemFlags are queried with.
            new_folder.setEndMinute(this.session.getTermNumber());
            new_folder.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            new_folder.setSortOrder("data");
            // The id returned by insert is stored with setStartHour and then used as the link's
            // revision.
            int id = dao.insert(new_folder).intValue();
            new_folder.setStartHour(id);

            // The link is written with its own FavoritoPastaItemDao and closed here; the finally
            // block closes only the PastaDao.
            FavoritoPastaItemDao fpiDao = new FavoritoPastaItemDao(context);
            fpiDao.open();
            ResourceMetadata fpi = new ResourceMetadata();
            if (this.aneTipo.equals("A"))
                fpi.setSubtitle("equipamento_a");
            else
                fpi.setSubtitle("equipamento_b");

            fpi.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            fpi.setRevision(new_folder.getStartHour());
            fpi.setPriority(this.aneId);
            fpiDao.insert(fpi);
            fpiDao.close();

            return true;
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null)
                dao.close();
        }

        return false;
    }

    /**
     * Colors the toolbar, the backgrounds, the card borders and the card titles for dark or light
     * mode, using matching resource pairs in the two branches. It needs every view field bound, so
     * onCreate calls it last.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(this.context)) {
            toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDark) );
            tableLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark) );
            rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark) );

            // The navigation icon is tinted only when the toolbar has one.
            Drawable menuIcon = toolbar.getNavigationIcon();
            if (menuIcon != null)
                menuIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);

            cardResumo.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardDocRelacionadas.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardInfracoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardExemplos.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtDocRelacionadas.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            rowTxtResumo.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtExemplos.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtInfracoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtMinhasAnotacoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardMinhasAnotacoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            lblResumoCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblExemploCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblWelviniaCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblNormasCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblMinhasAnotacoes.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

        } else {
            toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary) );
            tableLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao) );
            rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao) );

            Drawable menuIcon = toolbar.getNavigationIcon();
            if (menuIcon != null)
                menuIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);

            cardResumo.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardDocRelacionadas.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardInfracoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardExemplos.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtDocRelacionadas.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            rowTxtResumo.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtExemplos.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtInfracoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtMinhasAnotacoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardMinhasAnotacoes.setBackground(this.context.getResources().getDrawable(R.drawable.border_card_enquadramento));

            lblResumoCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblExemploCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblWelviniaCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblNormasCard.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblMinhasAnotacoes.setTextColor(this.context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }
    }

    /**
     * Opens the folder-name dialog with icon as the default folder icon. Tapping the image opens
     * the icon picker. SaveDialogShowListener gives SALVAR and CANCELAR their handlers once the
     * dialog shows, so SALVAR can keep the dialog open when validation fails.
     */
    public void showNewFolderDialog(String icon) {

        this.folderIconName = icon;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.lightbox_nova_pasta_favorito, null);

        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.item_text);
        final ImageView folderIcon = (ImageView) promptsView.findViewById(R.id.img_folder);
        final View relImagem = (RelativeLayout) promptsView.findViewById(R.id.relImagem);

        //Abre teclado
        userInput.requestFocus();
        // Forces the keyboard open for the name field; SaveClickListener and CancelClickListener
        // hide it again.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        relImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIconPicker(folderIcon);
                // Hides the keyboard while the icon grid is on screen.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(EquipamentoDetalheActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // set the properties for alertdialog builder
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);

        // create alert dialog
        newFolderDialog = alertDialogBuilder.create();

        newFolderDialog.setOnShowListener(new SaveDialogShowListener(this, userInput));

        newFolderDialog.show();

    }

    /**
     * Loads the record of type "A" or "B" by id, copies it into a new Summary in equipamento,
     * fills the infractions and documents layouts, and creates the notes manager under that type's
     * key. For any other type, or any exception (including a null tipo), it shows a toast and
     * returns false.
     */
    public Boolean loadEquipamento(Integer id, String tipo) {
        try {
            if (tipo.equals("A")) {
                AnnexDao dao = new AnnexDao(context);
                dao.open();
                FormA equipamento = dao.findById(id);
                dao.close();

                this.equipamento = new Summary();
                this.equipamento.copyFromFormA(equipamento);
                // The infractions list is built from the summary's group value, and the documents
                // list from its email value with "," passed alongside.
                EnquadramentoLayoutBuilder.populateEnquadramentos(context, layoutInfracoes, this.equipamento.getGroup());
                DocumentHelper.populateDocuments(context, layoutDocumentos, rowDocumentos, this.equipamento.getEmail(), ",", false);

                // Notes are keyed by "equipamento_a" and the record's sequence, and they are
                // titled "Equipamento " followed by its name.
                this.anotacoesManager = new NoteListBuilder(this.context, "equipamento_a", this.equipamento.getSequence(), "Equipamento " + this.equipamento.getName(), this.rootLayout);

                return true;
            }

            if (tipo.equals("B")) {
                AnnexBDao dao = new AnnexBDao(context);
                dao.open();
                FormB equipamento = dao.findById(id);
                dao.close();

                this.equipamento = new Summary();
                this.equipamento.copyFromFormB(equipamento);

                EnquadramentoLayoutBuilder.populateEnquadramentos(context, layoutInfracoes, this.equipamento.getGroup());
                DocumentHelper.populateDocuments(context, layoutDocumentos, rowDocumentos, this.equipamento.getEmail(), ",", false);

                this.anotacoesManager = new NoteListBuilder(this.context, "equipamento_b", this.equipamento.getSequence(), "Equipamento " + this.equipamento.getName(), this.rootLayout);

                return true;
            }

            Toast.makeText(context, "Não foi possivel carregar dados.", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            Toast.makeText(context, "Não foi possivel carregar dados.", Toast.LENGTH_SHORT).show();

            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and the inflated layout use
        // the dark or light style.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipamento_detalhe);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected turns into finish; the toolbar title is
        // hidden because lblQap carries the app title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.context = this;

        this.scrollDetalhe = (ScrollView) findViewById(R.id.scrollDetalhe);
        this.cardResumo = (CardView) findViewById(R.id.cvResumo);
        this.cardObservacoes = (CardView) findViewById(R.id.cvObservacoes);
        this.cardInfracoes = (CardView) findViewById(R.id.cvInfracoes);
        this.cardDocRelacionadas = (CardView) findViewById(R.id.cvDocRelacionadas);
        this.cardExemplos = (CardView) findViewById(R.id.cvExemplos);
        this.arrowResumo = (ImageView) findViewById(R.id.arrowResumo);
        this.arrowObservacoes = (ImageView) findViewById(R.id.arrowObservacoes);
        this.arrowInfracoes = (ImageView) findViewById(R.id.arrowInfracoes);
        this.arrowDocRelacionadas = (ImageView) findViewById(R.id.arrowDocRelacionadas);
        this.arrowExemplos = (ImageView) findViewById(R.id.arrowExemplos);
        this.rowDocumentos = (TableRow) findViewById(R.id.rowDocumentos);
        this.lblResumoCard = (TextView) findViewById(R.id.lblResumoCard);
        this.lblExemploCard = (TextView) findViewById(R.id.lblExemploCard);
        this.lblWelviniaCard = (TextView) findViewById(R.id.lblWelviniaCard);
        this.lblNormasCard = (TextView) findViewById(R.id.lblNormasCard);
        this.lblEquipamento = (TextView) findViewById(R.id.lblEquipamento);
        this.lblStatus = (TextView) findViewById(R.id.lblStatus);
        this.lblVeiculos = (TextView) findViewById(R.id.lblVeiculos);
        this.imgGrid1 = (ImageView) findViewById(R.id.imgGrid1);
        this.imgGrid2 = (ImageView) findViewById(R.id.imgGrid2);
        this.imgGrid3 = (ImageView) findViewById(R.id.imgGrid3);
        this.rootLayout = (RelativeLayout) findViewById(R.id.layout);
        this.tableLayout = (TableLayout) findViewById(R.id.table);
        this.favButton = (ImageView) findViewById(R.id.fav);
        this.txtObservacoes = (TextView) findViewById(R.id.txtObservacoes);
        this.rowTxtResumo = (TableRow) findViewById(R.id.txtResumo);
        this.cardTxtObservacoes = (CardView) findViewById(R.id.cvtxtObservacoes);
        this.cardTxtInfracoes = (CardView) findViewById(R.id.cvtxtInfracoes);
        this.cardTxtDocRelacionadas = (CardView) findViewById(R.id.cvtxtDocRelacionadas);
        this.cardTxtExemplos = (CardView) findViewById(R.id.cvtxtExemplos);
        this.cardMinhasAnotacoes = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        this.cardTxtMinhasAnotacoes = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);
        this.arrowAnotacoes = (ImageView) findViewById(R.id.arrowAnotacoes);
        this.layoutAnotacoes = (LinearLayout)findViewById(R.id.layoutAnotacoes);
        this.lblMinhasAnotacoes = (TextView)findViewById(R.id.lblMinhasAnotacoesCard);

        this.layoutDocumentos = (LinearLayout)findViewById(R.id.layoutDocumentos);
        this.layoutInfracoes = (LinearLayout)findViewById(R.id.layoutInfracoes);

        this.lblQap = (TextView) findViewById(R.id.lblQap);
        this.lblQap.setText(AppUtils.getAppTitle(context));

        // Read once here; createFolder, loadFolderItems and SaveClickListener use its term number
        // to scope folders to this user.
        this.session = new UserSession(this.context).getUser();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            // The navigation is reported with the user's term number and the raw extras, which may
            // be null.
            SentryNavigation.reportNavigation(this.context, new UserSession(this.context).getUser().getTermNumber(), args);
            if (args != null) {
                // Missing int extras read as 0. A missing ane_tipo is null, which makes
                // loadEquipamento return false.
                pastaId = args.getInt("fpa_id");
                aneId = args.getInt("ane_id");
                aneTipo = args.getString("ane_tipo");

                // Labels, examples, history and the notes scroll run only when the record loaded;
                // the card listeners below are attached either way.
                if (loadEquipamento(aneId, aneTipo)) {

                    lblEquipamento.setText(equipamento.getName());
                    lblStatus.setText(equipamento.getPhone());
                    lblVeiculos.setText(equipamento.getDocument());

                    txtObservacoes.setText(equipamento.getCity());
                    // The observations card is hidden when its text is null or empty.
                    if (AppUtils.isNullOrEmpty(equipamento.getCity()))
                        cardObservacoes.setVisibility(View.GONE);

                    showExemplos(equipamento);
                    // Salva histórico
                    HistoryStore.saveHistory(context, new UserSession(context).getUser().getTermNumber(), aneTipo.equals("A") ? "equipamento_a" : "equipamento_b", aneId);

                    // When the screen is opened for notes, the notes card starts expanded. The
                    // scroll waits 700 ms so that layout has placed the card.
                    if (args.getBoolean("anotacao")) {

                        cardTxtMinhasAnotacoes.setVisibility(View.VISIBLE);
                        arrowAnotacoes.setVisibility(View.VISIBLE);
                        scrollDetalhe.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int scrollY = scrollDetalhe.getScrollY();
                                int[] location = new int[2];

                                cardMinhasAnotacoes.getLocationOnScreen(location);
                                // The target y is the card's screen y plus the current scroll
                                // minus a density-scaled margin of 100. For example, a card at 900
                                // px on screen, a scrollY of 200 and a margin that scales to 300
                                // px give 800.
                                scrollDetalhe.smoothScrollTo(location[0], location[1] + scrollY - AppUtils.scaleByDensity(100));

                            }
                        }, 700);
                    }
                }
            }
        }

        // Each card header toggles its body and its arrow together between VISIBLE and GONE; the
        // arrow shows only while the body is open.
        this.cardResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rowTxtResumo.getVisibility() == View.VISIBLE){
                    rowTxtResumo.setVisibility(View.GONE);
                    arrowResumo.setVisibility(View.GONE);
                } else {
                    rowTxtResumo.setVisibility(View.VISIBLE);
                    arrowResumo.setVisibility(View.VISIBLE);
                }
            }
        });

        this.cardDocRelacionadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTxtDocRelacionadas.getVisibility() == View.VISIBLE){
                    cardTxtDocRelacionadas.setVisibility(View.GONE);
                    arrowDocRelacionadas.setVisibility(View.GONE);
                } else {
                    cardTxtDocRelacionadas.setVisibility(View.VISIBLE);
                    arrowDocRelacionadas.setVisibility(View.VISIBLE);
                }
            }
        });

        this.cardObservacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTxtObservacoes.getVisibility() == View.VISIBLE){
                    cardTxtObservacoes.setVisibility(View.GONE);
                    arrowObservacoes.setVisibility(View.GONE);
                } else {
                    cardTxtObservacoes.setVisibility(View.VISIBLE);
                    arrowObservacoes.setVisibility(View.VISIBLE);
                }
            }
        });

        this.cardInfracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTxtInfracoes.getVisibility() == View.VISIBLE){
                    cardTxtInfracoes.setVisibility(View.GONE);
                    arrowInfracoes.setVisibility(View.GONE);
                } else {
                    cardTxtInfracoes.setVisibility(View.VISIBLE);
                    arrowInfracoes.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each thumbnail opens a dialog with the example image of the same resource name and the
        // record's name, reading equipamento at click time. The second thumbnail looks the image
        // view up as a PhotoView.
        this.imgGrid1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View promptsView = layoutInflater.inflate(R.layout.lightbox_cat_exemplo, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);

                ImageView img = (ImageView) promptsView.findViewById(R.id.imgExemplo);
                TextView txt = (TextView) promptsView.findViewById(R.id.textExemplo);

                String nome = "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_1";

                img.setImageResource(AppUtils.getMipmapId(context, nome));
                txt.setText(equipamento.getName());

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK, ENTENDI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });

                exemploDialog = alertDialogBuilder.create();
                exemploDialog.show();
            }
        });

        this.imgGrid2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View promptsView = layoutInflater.inflate(R.layout.lightbox_cat_exemplo, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);

                PhotoView img = (PhotoView) promptsView.findViewById(R.id.imgExemplo);
                TextView txt = (TextView) promptsView.findViewById(R.id.textExemplo);

                String nome = "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_2";

                img.setImageResource(AppUtils.getMipmapId(context, nome));
                txt.setText(equipamento.getName());

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK, ENTENDI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });

                exemploDialog = alertDialogBuilder.create();
                exemploDialog.show();
            }
        });

        this.imgGrid3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View promptsView = layoutInflater.inflate(R.layout.lightbox_cat_exemplo, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setView(promptsView);

                ImageView img = (ImageView) promptsView.findViewById(R.id.imgExemplo);
                TextView txt = (TextView) promptsView.findViewById(R.id.textExemplo);

                String nome = "anexo" + equipamento.getType().toLowerCase() + "_" + equipamento.getSequence() + "_exemplo_3";

                img.setImageResource(AppUtils.getMipmapId(context, nome));
                txt.setText(equipamento.getName());

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK, ENTENDI",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });

                exemploDialog = alertDialogBuilder.create();
                exemploDialog.show();
            }
        });

        this.cardExemplos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTxtExemplos.getVisibility() == View.VISIBLE){
                    cardTxtExemplos.setVisibility(View.GONE);
                    arrowExemplos.setVisibility(View.GONE);
                } else {
                    cardTxtExemplos.setVisibility(View.VISIBLE);
                    arrowExemplos.setVisibility(View.VISIBLE);
                }
            }
        });

        this.cardMinhasAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardTxtMinhasAnotacoes.getVisibility() == View.VISIBLE){
                    cardTxtMinhasAnotacoes.setVisibility(View.GONE);
                    arrowAnotacoes.setVisibility(View.GONE);
                } else {
                    cardTxtMinhasAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);

                    // Scrolls only when expanding, 100 ms later so the opened body has been
                    // measured; the arithmetic matches the notes scroll in the intent branch.
                    scrollDetalhe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int scrollY = scrollDetalhe.getScrollY();
                            int[] location = new int[2];

                            cardMinhasAnotacoes.getLocationOnScreen(location);
                            scrollDetalhe.smoothScrollTo(location[0], location[1] + scrollY - AppUtils.scaleByDensity(100));

                        }
                    },100);

                }
            }
        });

        this.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFavoriteDialog();
            }
        });

        // Runs after every view field is bound, because applyTheme touches most of them.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so the menu contributes no items of its own.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item closes the screen.
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notes are reloaded on each resume, so the list matches the stored notes whenever the
        // screen returns. If loading failed, the manager is null and the exception is reported
        // instead of propagated.
        try {
            this.anotacoesManager.loadNotes(this.layoutAnotacoes);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }
}
