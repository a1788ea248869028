/*
 * Shows the detail of one course or restriction record, chosen by the "tipo" and "codigo" intent
 * extras, and lets the user file it into favorite folders. onCreate binds the views, loads the
 * record through loadDetalhe, records history and wires the collapsible cards, and onResume
 * reloads the user's notes. The favorite button opens a dialog listing the user's folders from
 * loadItens, and saveFavorites writes the choices back by deleting and re-inserting the item's
 * links. From that dialog a new-folder dialog can be opened; FolderDialogListener wires its
 * buttons, and FolderSaveClickListener calls back into createFolder with pastaIcone, which the
 * icon picker sets.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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

import gf.qapmultas.R;

import listener.OnItemClickListener;
import util.AppUtils;
import app.util.DocumentHelper;
import app.util.EnquadramentoLayoutBuilder;
import app.util.IconHelper;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;

import app.model.Curso;
import app.model.Term;

import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;

import app.db.CnhObservationDao;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.SentryNavigation;

import app.notes.NoteListBuilder;

public class RestricoesDetalheActivity extends AppCompatActivity {


    /**
     * Built in loadDetalhe and used in onResume to fill layoutAnotacoes; it stays null if the
     * record fails to load before it is built.
     */
    private NoteListBuilder anotacoesAdapter;
    Toolbar toolbar;
    Context contexto;
    /**
     * The logged-in user from UserSession; its term number scopes folder queries, new folders and
     * history entries.
     */
    Term usuario;

    /**
     * Record id from the "codigo" extra; loadDetalhe looks it up, and every favorite link written
     * here stores it as its priority.
     */
    Integer codigo;
    /**
     * "curso" selects course handling, and any other value is treated as a restriction. It must be
     * non-null before the favorites code runs, since that code calls tipo.equals.
     */
    String tipo;

    /**
     * Folder id from the "fpa_id" extra; 0, which Bundle.getInt returns when the extra is missing,
     * means loadItens pins no folder.
     */
    Integer fpaId = 0;

    LinearLayout layoutInfracoes;
    LinearLayout layoutDocumentos;

    CardView cardResumo;
    CardView cardProvidencia;
    CardView cardInfoAgente;
    CardView cardInfracoes;
    CardView cardDocRelacionadas;

    ImageView setaResumo;
    ImageView setaProvidencia;
    ImageView setaInfoAgente;
    ImageView setaInfracoes;
    ImageView setaDocRelacionadas;

    TextView labelSigla;
    TextView labelSignificado;

    TextView labelResumoCard;
    TextView labelInfoCard;
    TextView labelWelviniaCard;
    TextView labelNormasCard;

    TextView textoProvidencia;
    TextView textoInfoAgente;

    TableRow rowResumo;
    TableLayout tabelaDetalhe;
    ImageView favButton;

    RelativeLayout layoutPrincipal;

    CardView cardTextoProvidencia;
    CardView cardTextoInfoAgente;
    CardView cardTextoInfracoes;

    CardView cardTextoDocRelacionadas;
    TextView labelQap;
    TableRow rowDocumentos;
    LinearLayout layoutAnotacoes;

    CardView cardAnotacoes;
    CardView cardTextoAnotacoes;

    ImageView setaAnotacoes;

    TextView labelAnotacoesCard;

    ScrollView scrollDetalhe;

    /**
     * Snapshot rows shown in the favorites dialog; loadItens replaces them when the dialog opens,
     * and saveFavorites replaces them with the adapter's items.
     */
    List pastas = new ArrayList<>();


    AlertDialog favoritosDialog;

    FavoriteSelectAdapter favoritosAdapter;


    /**
     * Set when the user changes a selection in the favorites dialog; while it is true the Save
     * button is tinted blue. It is reset to false each time the dialog is built.
     */
    Boolean mudou = false;
    /**
     * FolderSaveClickListener and FolderCancelClickListener reach and dismiss this dialog through
     * FolderDialogListener.
     */
    AlertDialog novaPastaDialog;
    /**
     * Icon name for the folder being created; showNewFolderDialog seeds it, the icon picker
     * overwrites it, and it is passed to createFolder on save.
     */
    String pastaIcone;

    ArrayList iconesLista = null;
    FolderIconAdapter iconesAdapter = null;
    AlertDialog iconesDialog;

    /**
     * Opens a grid of folder icons; choosing one shows it in the given ImageView, stores its name
     * in pastaIcone and closes the grid.
     */
    private void showIconPicker(ImageView icon) {
        LayoutInflater inflater = LayoutInflater.from(contexto);
        View customView = inflater.inflate(R.layout.lightbox_grid_icones_pasta, null);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(contexto);
        builder.setView(customView);

        GridView gif = (GridView) customView.findViewById(R.id.grid);
        gif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // iconesLista is read at click time; it is assigned below before the dialog is
                // shown, so it is set by the time an item can be clicked.
                icon.setImageDrawable(IconHelper.getFolderIcon(contexto, (String) iconesLista.get(position)));
                pastaIcone = (String) iconesLista.get(position);
                iconesDialog.dismiss();
            }
        });
        // Names come from IconHelper.getFolderNames and are reloaded each time the picker opens.
        iconesLista = IconHelper.getFolderNames();
        iconesAdapter = new FolderIconAdapter(contexto, iconesLista);
        gif.setAdapter(iconesAdapter);
        builder.setCancelable(true);
        iconesDialog = builder.create();
        iconesDialog.show();


    }


    /**
     * Returns the user's folders for the current item as Snapshots, where the visible flag marks a
     * folder as selected, reordered for the favorites dialog. On any failure the error goes to
     * Sentry and the list built so far is returned, which is an empty list if the query itself
     * failed.
     */
    private List loadItens(Integer codigo) {
        List id = new ArrayList<>();

        PastaDao dao = null;
        try {
            dao = new PastaDao(contexto);
            dao.open();
            if (tipo.equals("curso")) {
                // Any tipo other than "curso" is queried with the "restricao" key, the same keys
                // saveFavorites and createFolder write.
                id = dao.listWithItemFlags(usuario.getTermNumber(), "curso", codigo);

            } else {
                id = dao.listWithItemFlags(usuario.getTermNumber(), "restricao", codigo);
            }


            // Stays -1 when no folder matches fpaId, and then no folder is locked.
            int selectIndex = -1;
            for (Snapshot s : (List<Snapshot>) id) {

                // Matches the folder whose revision equals fpaId; with fpaId 0 the loop finds
                // nothing.
                if (fpaId > 0 && s.getRevision().equals(fpaId)) {
                    selectIndex = id.indexOf(s);
                    break;
                }
            }
            int indexMinus = 0;

            // the folder passed in "fpa_id" is moved to the top and locked
            if (fpaId > 0 && selectIndex >= 0) {
                // Locking the pinned folder also excludes it from the separator search below, even
                // when it is unselected.
                Snapshot s = (Snapshot) id.get(selectIndex);
                id.remove(s);
                s.setLocked(true);
                id.add(0, s);

            }

            // a separator entry goes before the first folder that is neither selected nor locked
            for (Snapshot s : (List<Snapshot>) id) {
                // Example: with [A selected, B selected, C, D] the first match is C at index 2, so
                // the list becomes [A, B, separator, C, D].
                if (!s.getVisible() && !s.getLocked()) {
                    indexMinus = id.indexOf(s);
                    break;
                }
            }
            // Index 0 means either the first folder is unselected or no folder matched; in both
            // cases no separator is added, so a list with no selected folders has none.
            if (indexMinus > 0) {
                Snapshot movingSp = new Snapshot();
                // The editable flag is what marks this blank entry; the favorites dialog's click
                // listener ignores editable entries.
                movingSp.setEditable(true);
                id.add(indexMinus, movingSp);
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null)
                dao.close();
        }

        return id;

    }

    /**
     * Builds and shows the favorites dialog for the current item. The list is loaded fresh,
     * changes stay in the Snapshots until Save calls saveFavorites, and Cancel closes without
     * writing.
     */
    private void showFavoritesDialog() {
        LayoutInflater inflater = LayoutInflater.from(contexto);
        View customView = inflater.inflate(gf.qapmultas.R.layout.lightbox_adicionar_favorito_item, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contexto, R.style.AlertDialog);
        builder.setView(customView);
        ImageView imgNovo = (ImageView) customView.findViewById(R.id.imgNovo);
        RecyclerView rv_favorito = (RecyclerView) customView.findViewById(R.id.rv_pasta_itens);


        TextView desmarcarTodos = (TextView) customView.findViewById(R.id.desmarcarTodos);


        rv_favorito.setHasFixedSize(true);
        desmarcarTodos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears every folder's selection and sets mudou only if at least one was
                // selected, so pressing it with nothing selected leaves Save untinted.
                for (Snapshot item : (List<Snapshot>) pastas) {
                    if (item.getVisible()) {
                        mudou = true;
                    }
                    item.setVisible(false);
                }

                favoritosAdapter.setItems(pastas);
                if (mudou) {
                    favoritosDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contexto, gf.qapmultas.R.color.azul));

                }
                // It stays disabled until the item click listener enables it after a folder is
                // clicked.
                desmarcarTodos.setEnabled(false);
            }
        });
        imgNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current choices are saved first because this dialog is dismissed next and its
                // unsaved selections would be lost.
                saveFavorites();
                // "padrao" is the preselected icon for the new folder until the user picks
                // another.
                showNewFolderDialog("padrao");
                favoritosDialog.dismiss();
            }
        });
        RecyclerView.LayoutManager l = new LinearLayoutManager(contexto);
        ((LinearLayoutManager) l).setOrientation(LinearLayoutManager.VERTICAL);
        rv_favorito.setLayoutManager(l);
        pastas = loadItens(codigo);
        // Clear-all is enabled here only if some folder starts selected; otherwise it keeps its
        // state from the layout.
        for (Snapshot item : (List<Snapshot>) pastas) {
            if (item.getVisible()) {
                desmarcarTodos.setEnabled(true);
                break;
            }
        }
        // Reset after loading so the freshly loaded list counts as unchanged.
        mudou = false;
        favoritosAdapter = new FavoriteSelectAdapter(contexto, pastas);
        favoritosAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Editable entries are the separator from loadItens, so only real folders count as
                // a change. This listener records the change but does not alter any selection
                // itself.
                if (!((Snapshot) pastas.get(position)).getEditable()) {
                    mudou = true;
                    // The button can be tinted only while the dialog is showing; onShow applies
                    // the tint if mudou is already set.
                    if (favoritosDialog != null && favoritosDialog.isShowing())
                        favoritosDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contexto, gf.qapmultas.R.color.azul));

                    desmarcarTodos.setEnabled(true);
                }
            }
        });
        rv_favorito.setAdapter(favoritosAdapter);

        // Not cancelable, so back or an outside tap can't close it; the negative button closes it
        // without saving.
        builder.setCancelable(false)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("SALVAR", null);
        // The null positive listener is replaced in onShow by one that saves and then dismisses.
        favoritosDialog = builder.create();
        favoritosDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (mudou)
                    favoritosDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contexto, gf.qapmultas.R.color.azul));

                Button btn_save = favoritosDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Setting the Button's own listener bypasses the dialog's default handling, so the
                // dialog closes only through the dismiss call below.
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        saveFavorites();
                        favoritosDialog.dismiss();
                    }
                });


            }
        });

        favoritosDialog.show();

    }

    /**
     * Writes the favorites dialog's selection to the database. Every link between this item and
     * any folder is deleted, then one link is inserted per selected folder, so a folder left
     * unselected loses the item.
     */
    private void saveFavorites() {
        // The adapter's items are taken as the final selection, including changes made through its
        // rows.
        pastas = favoritosAdapter.getItems();

        FavoritoPastaItemDao dao = null;


        try {

            dao = new FavoritoPastaItemDao(contexto);

            dao.open();
            if (tipo.equals("curso")) {
                // The type key used for the delete must match the one used for inserts, or old
                // links would survive.
                dao.deleteByTipoAndTipoId("curso", codigo);
            } else {
                dao.deleteByTipoAndTipoId("restricao", codigo);
            }
            for (Snapshot item : (List<Snapshot>) pastas) {
                if (item.getVisible()) {
                    ResourceMetadata registro = new ResourceMetadata();
                    if (tipo.equals("curso"))
                        registro.setSubtitle("curso");
                    else
                        registro.setSubtitle("restricao");

                    // The timestamp is UTC in yyyy-MM-dd HH:mm:ss, the same format createFolder
                    // uses.
                    registro.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    // The Snapshot's revision is the folder id, and findById below looks up the
                    // folder by the same value.
                    registro.setRevision(item.getRevision());

                    registro.setPriority(codigo);

                    dao.insert(registro);
                    PastaDao daoPF = new PastaDao(contexto);
                    daoPF.open();
                    Schedule pasta = daoPF.findById(item.getRevision());
                    // Each folder that receives the item has its start minute reset to 0 and
                    // saved; createFolder also starts new folders at 0.
                    pasta.setStartMinute(0);
                    daoPF.update(pasta);
                    daoPF.close();

                }
            }

        } catch (Exception e) {
            // Any failure, including one from the per-folder updates, is reported to Sentry and
            // ends the save early.
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null)
                dao.close();
        }

    }

    /**
     * Inserts a folder built from the given name and icon, then links the current item to it. The
     * pastas parameter is the caller's Schedule list and hides the Snapshot field of the same
     * name. Returns true on success, and false after reporting a failure, in which case the caller
     * keeps its dialog open.
     */
    final Boolean createFolder(List pastas, String icone, String nomePasta) {

        PastaDao dao = null;
        try {
            dao = new PastaDao(contexto);


            dao.open();

            Schedule pasta = new Schedule();
            pasta.setLabel(icone);
            pasta.setStartMinute(0);
            // The new folder's page size is one more than that of the last folder in the list, or
            // 1 when the list is empty; for example, a last folder with 4 gives 5.
            if ((pastas.size() > 0)) {
                Schedule p = (Schedule) pastas.get(pastas.size() - 1);
                pasta.setPageSize(p.getPageSize() + 1);
            } else {
                pasta.setPageSize(1);
            }
            pasta.setPageNumber(0);
            pasta.setSuffix(nomePasta);
            pasta.setEndHour(0);
            // The folder belongs to the current user through their term number, the same value
            // FolderSaveClickListener queries by.
            pasta.setEndMinute(usuario.getTermNumber());
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");
            Long id = dao.insert(pasta);
            // The row id returned by insert becomes the folder id, which the link record below
            // stores as its revision.
            pasta.setStartHour(id.intValue());

            FavoritoPastaItemDao item_dao = new FavoritoPastaItemDao(contexto);
            item_dao.open();

            ResourceMetadata registro = new ResourceMetadata();
            if (tipo.equals("curso"))
                registro.setSubtitle("curso");
            else
                registro.setSubtitle("restricao");

            registro.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            registro.setRevision(pasta.getStartHour());

            // Links this activity's record, codigo, to the new folder with the same fields
            // saveFavorites writes.
            registro.setPriority(codigo);

            item_dao.insert(registro);
            item_dao.close();
            return true;
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            return false;


        } finally {
            if (dao != null)
                dao.close();
        }


    }


    /**
     * Applies dark or light colors and card borders to views bound in onCreate, so it must run
     * after they are found. Both branches restyle the same set of views, and a view added to one
     * branch needs a matching entry in the other.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(contexto)) {
            toolbar.setBackgroundColor(contexto.getResources().getColor(gf.qapmultas.R.color.colorPrimaryDark));
            tabelaDetalhe.setBackgroundColor(contexto.getResources().getColor(gf.qapmultas.R.color.fundoPadraoDark));
            layoutPrincipal.setBackgroundColor(contexto.getResources().getColor(R.color.fundoPadraoDark));
            if(toolbar.getNavigationIcon()!=null)
                toolbar.getNavigationIcon().setColorFilter(contexto.getResources().getColor(gf.qapmultas.R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);

            cardInfoAgente.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardResumo.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            cardDocRelacionadas.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardInfracoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTextoDocRelacionadas.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            rowResumo.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTextoInfoAgente.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            cardTextoInfracoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTextoAnotacoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardAnotacoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            labelResumoCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            labelInfoCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            labelWelviniaCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            labelNormasCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            labelAnotacoesCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        } else {
            toolbar.setBackgroundColor(contexto.getResources().getColor(gf.qapmultas.R.color.colorPrimary));
            tabelaDetalhe.setBackgroundColor(contexto.getResources().getColor(gf.qapmultas.R.color.fundoPadrao));
            layoutPrincipal.setBackgroundColor(contexto.getResources().getColor(R.color.fundoPadrao));
            if(toolbar.getNavigationIcon()!=null)
                toolbar.getNavigationIcon().setColorFilter(contexto.getResources().getColor(gf.qapmultas.R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);

            cardInfoAgente.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardResumo.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));

            cardDocRelacionadas.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardInfracoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTextoDocRelacionadas.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            rowResumo.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTextoInfoAgente.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTextoInfracoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTextoAnotacoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));


            cardAnotacoes.setBackground(contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            labelResumoCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            labelInfoCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            labelWelviniaCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            labelNormasCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            labelAnotacoesCard.setTextColor(contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }
    }

    /**
     * Shows the dialog for naming a new folder, with defaultIcone preselected. Validation and
     * saving happen in FolderSaveClickListener, which FolderDialogListener attaches once the
     * dialog is shown.
     */
    public void showNewFolderDialog(String defaultIcone) {
        pastaIcone = defaultIcone;
        LayoutInflater inflater = LayoutInflater.from(contexto);
        View customView = inflater.inflate(gf.qapmultas.R.layout.lightbox_nova_pasta_favorito, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setView(customView);

        EditText edtItem = (EditText) customView.findViewById(R.id.item_text);
        ImageView imgIcone = (ImageView) customView.findViewById(R.id.img_folder);

        RelativeLayout relIcones = (RelativeLayout) customView.findViewById(R.id.relImagem);
        edtItem.requestFocus();
        InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the focused name field; the save and cancel listeners hide
        // it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        relIcones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden so it doesn't cover the icon grid.
                showIconPicker(imgIcone);
                InputMethodManager imm = (InputMethodManager) contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });

        // Not cancelable, so the dialog closes only through its buttons. Their null listeners are
        // replaced in FolderDialogListener.onShow, which lets Save keep the dialog open on a
        // validation error.
        builder.setCancelable(false)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);
        novaPastaDialog = builder.create();

        novaPastaDialog.setOnShowListener(new FolderDialogListener(this, edtItem));
        novaPastaDialog.show();
    }

    /**
     * Loads the record by id, fills the header, the text cards, the infraction list and the
     * document list, and builds the notes builder for the type. On failure it reports to Sentry
     * and shows a toast, leaving the views as they were.
     */
    public void loadDetalhe(Integer codigo) {
        CnhObservationDao dao = null;
        try {
            dao = new CnhObservationDao(contexto);
            dao.open();

            // Course and restriction records are read through the same DAO; only the notes type
            // and title differ by tipo.
            Curso obj = dao.findById(codigo);
            if (tipo.equals("curso"))
                anotacoesAdapter = new NoteListBuilder(contexto, "curso", obj.getId(), "Habilitação - Curso " + obj.getNumero(), layoutPrincipal);
            else
                anotacoesAdapter = new NoteListBuilder(contexto, "restricao", obj.getId(), "Habilitação - Restrição " + obj.getNumero(), layoutPrincipal);

            // A numeric sigla is shown before the number, as "sigla - numero"; otherwise only the
            // number is shown.
            if (AppUtils.isNumeric(obj.getSigla())) {
                labelSigla.setText(obj.getSigla() + " - " + obj.getNumero());
            } else
                labelSigla.setText(obj.getNumero());
            labelSignificado.setText(obj.getSignificado());

            textoProvidencia.setText(obj.getProvidencia());
            textoInfoAgente.setText(obj.getInfoAgente());
            EnquadramentoLayoutBuilder.populateEnquadramentos(contexto, layoutInfracoes, obj.getInfracoes());
            // The documents arrive as one string split on ";".
            DocumentHelper.populateDocuments(contexto, layoutDocumentos, rowDocumentos, obj.getDocumentos(), ";", false);


        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            Toast.makeText(contexto, "Não foi possivel carregar dados.", Toast.LENGTH_SHORT).show();
        } finally {
            if (dao != null) dao.close();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(gf.qapmultas.R.layout.activity_restricoes_detalhe);
        toolbar = (Toolbar) findViewById(gf.qapmultas.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // contexto is used by every other method, so it is set before any of them can run.
        contexto = this;
        scrollDetalhe = (ScrollView) findViewById(gf.qapmultas.R.id.scrollDetalhe);

        cardResumo = (CardView) findViewById(gf.qapmultas.R.id.cvResumo);
        cardProvidencia = (CardView) findViewById(gf.qapmultas.R.id.cvProvidencia);
        cardInfoAgente = (CardView) findViewById(gf.qapmultas.R.id.cvInfoAgente);
        cardInfracoes = (CardView) findViewById(gf.qapmultas.R.id.cvInfracoes);
        cardDocRelacionadas = (CardView) findViewById(gf.qapmultas.R.id.cvDocRelacionadas);

        layoutInfracoes = (LinearLayout) findViewById(gf.qapmultas.R.id.layoutInfracoes);
        layoutDocumentos = (LinearLayout) findViewById(gf.qapmultas.R.id.layoutDocumentos);
        layoutPrincipal = (RelativeLayout) findViewById(gf.qapmultas.R.id.layout);
        tabelaDetalhe = (TableLayout) findViewById(gf.qapmultas.R.id.table);
        favButton = (ImageView) findViewById(R.id.fav);
        setaResumo = (ImageView) findViewById(gf.qapmultas.R.id.arrowResumo);
        setaProvidencia = (ImageView) findViewById(gf.qapmultas.R.id.arrowProvidencia);
        setaInfoAgente = (ImageView) findViewById(gf.qapmultas.R.id.arrowInfoAgente);
        setaInfracoes = (ImageView) findViewById(gf.qapmultas.R.id.arrowInfracoes);
        setaDocRelacionadas = (ImageView) findViewById(gf.qapmultas.R.id.arrowDocRelacionadas);
        labelSigla = (TextView) findViewById(R.id.lblSigla);
        labelSignificado = (TextView) findViewById(R.id.lblSignificado);
        labelResumoCard = (TextView) findViewById(R.id.lblResumoCard);
        labelInfoCard = (TextView) findViewById(R.id.lblInfoCard);
        labelWelviniaCard = (TextView) findViewById(R.id.lblWelviniaCard);
        labelNormasCard = (TextView) findViewById(R.id.lblNormasCard);
        rowDocumentos = (TableRow) findViewById(R.id.rowDocumentos);
        textoProvidencia = (TextView) findViewById(gf.qapmultas.R.id.txtProvidencia);
        textoInfoAgente = (TextView) findViewById(gf.qapmultas.R.id.txtInfoAgente);
        rowResumo = (TableRow) findViewById(gf.qapmultas.R.id.txtResumo);
        cardTextoProvidencia = (CardView) findViewById(gf.qapmultas.R.id.cvtxtProvidencia);
        cardTextoInfoAgente = (CardView) findViewById(gf.qapmultas.R.id.cvtxtInfoAgente);
        cardTextoInfracoes = (CardView) findViewById(gf.qapmultas.R.id.cvtxtInfracoes);
        cardTextoDocRelacionadas = (CardView) findViewById(gf.qapmultas.R.id.cvtxtDocRelacionadas);
        cardAnotacoes = (CardView) findViewById(gf.qapmultas.R.id.cvMinhasAnotacoes);
        cardTextoAnotacoes = (CardView) findViewById(gf.qapmultas.R.id.cvtxtMinhasAnotacoes);
        setaAnotacoes = (ImageView) findViewById(gf.qapmultas.R.id.arrowAnotacoes);
        layoutAnotacoes = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        labelAnotacoesCard = (TextView) findViewById(R.id.lblMinhasAnotacoesCard);
        labelQap = (TextView) findViewById(R.id.lblQap);
        labelQap.setText(AppUtils.getAppTitle(contexto));
        UserSession session = new UserSession(contexto);
        usuario = session.getUser();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            SentryNavigation.reportNavigation(contexto, new UserSession(contexto).getUser().getTermNumber(), bundle);

            if (bundle != null) {
                tipo = bundle.getString("tipo");
                // Missing "fpa_id" or "codigo" extras read as 0 from getInt.
                fpaId = bundle.getInt("fpa_id");
                codigo = bundle.getInt("codigo");
                // The detail is loaded and history saved only when extras are present; without
                // them tipo stays null.
                loadDetalhe(codigo);
                HistoryStore.saveHistory(contexto, new UserSession(contexto).getUser().getTermNumber(), tipo.equals("curso") ? "curso" : "restricao", codigo);
                // With the "anotacao" extra, the notes card opens expanded and the screen scrolls
                // to it.
                if (bundle.getBoolean("anotacao")) {
                    cardTextoAnotacoes.setVisibility(View.VISIBLE);
                    setaAnotacoes.setVisibility(View.VISIBLE);

                    // The 700 ms delay gives the layout time to place the card before its position
                    // is measured.
                    scrollDetalhe.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            int y = scrollDetalhe.getScrollY();
                            int[] location = new int[2];
                            cardAnotacoes.getLocationOnScreen(location);

                            // The target y is the card's screen y plus the current scroll minus
                            // AppUtils.scaleByDensity(100). For example, a card at screen y 1500
                            // with scrollY 200 and an offset of 300 scrolls to 1400. The card's
                            // screen x is passed as the x target.
                            scrollDetalhe.smoothScrollTo(location[0], location[1] + y - AppUtils.scaleByDensity(100));
                        }
                    }, 700);


                }
            }
        }
        // Each card click toggles its content and its arrow in the same step, so the two switch
        // visibility together.
        cardResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowResumo.getVisibility() == View.VISIBLE) {
                    rowResumo.setVisibility(View.GONE);
                    setaResumo.setVisibility(View.GONE);
                } else {
                    rowResumo.setVisibility(View.VISIBLE);
                    setaResumo.setVisibility(View.VISIBLE);
                }

            }
        });
        cardProvidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTextoProvidencia.getVisibility() == View.VISIBLE) {
                    cardTextoProvidencia.setVisibility(View.GONE);
                    setaProvidencia.setVisibility(View.GONE);
                } else {
                    cardTextoProvidencia.setVisibility(View.VISIBLE);
                    setaProvidencia.setVisibility(View.VISIBLE);
                }

            }
        });


        cardInfracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTextoInfracoes.getVisibility() == View.VISIBLE) {
                    cardTextoInfracoes.setVisibility(View.GONE);
                    setaInfracoes.setVisibility(View.GONE);
                } else {
                    cardTextoInfracoes.setVisibility(View.VISIBLE);
                    setaInfracoes.setVisibility(View.VISIBLE);
                }

            }
        });
        cardDocRelacionadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTextoDocRelacionadas.getVisibility() == View.VISIBLE) {
                    cardTextoDocRelacionadas.setVisibility(View.GONE);
                    setaDocRelacionadas.setVisibility(View.GONE);
                } else {
                    cardTextoDocRelacionadas.setVisibility(View.VISIBLE);
                    setaDocRelacionadas.setVisibility(View.VISIBLE);
                }

            }
        });

        cardInfoAgente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTextoInfoAgente.getVisibility() == View.VISIBLE) {
                    cardTextoInfoAgente.setVisibility(View.GONE);
                    setaInfoAgente.setVisibility(View.GONE);
                } else {
                    cardTextoInfoAgente.setVisibility(View.VISIBLE);
                    setaInfoAgente.setVisibility(View.VISIBLE);
                }

            }
        });
        cardAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the notes card also scrolls to it after 100 ms with the same offset as
                // above; closing it doesn't scroll.
                if (cardTextoAnotacoes.getVisibility() == View.VISIBLE) {
                    cardTextoAnotacoes.setVisibility(View.GONE);
                    setaAnotacoes.setVisibility(View.GONE);
                } else {
                    cardTextoAnotacoes.setVisibility(View.VISIBLE);
                    setaAnotacoes.setVisibility(View.VISIBLE);
                    scrollDetalhe.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            int y = scrollDetalhe.getScrollY();
                            int[] location = new int[2];
                            cardAnotacoes.getLocationOnScreen(location);

                            scrollDetalhe.smoothScrollTo(location[0], location[1] + y - AppUtils.scaleByDensity(100));
                        }
                    }, 100);

                }

            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritesDialog();
            }
        });
        // Runs last, after every view it restyles has been found.
        applyTheme();
    }

    /**
     * No items are added here; returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }


    /**
     * Any selected item finishes the activity; with no items added, in practice this is the Up
     * arrow enabled in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Notes are reloaded on every resume so notes changed elsewhere show up. If
            // loadDetalhe failed before building anotacoesAdapter, this call throws and the catch
            // reports it.
            anotacoesAdapter.loadNotes(layoutAnotacoes);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }


}
