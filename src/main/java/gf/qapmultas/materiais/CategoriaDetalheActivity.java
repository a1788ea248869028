/*
 * Shows one category picked by the intent's "categoria" extra. carregarCategoria fills the labels,
 * the example list, the related documents and a fixed list of infraction codes, and
 * atualizarExemplos turns the examples into up to six grid images, each opening an enlarged
 * dialog. Header cards expand and collapse, and the "anotacao" extra opens and scrolls to the
 * notes card, whose content NoteListBuilder reloads on each onResume. The star opens a folder
 * picker built by carregarItensFavorito; salvarFavoritos replaces this category's folder links
 * with the checked set, and mostrarNovaPasta with criarPasta adds a new folder that is linked
 * right away.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import gf.qapmultas.R;

import model.ExemploItem;
import app.model.Term;
import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.SentryNavigation;
import app.notes.NoteListBuilder;
import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;
import util.AppUtils;
import app.util.DocumentHelper;
import app.util.EnquadramentoLayoutBuilder;
import app.util.IconHelper;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import listener.OnItemClickListener;

/**
 * Keeps all screen state in package-visible fields. Views are bound in onCreate, so no method that
 * touches a view or contexto may run before those findViewById calls.
 */
public class CategoriaDetalheActivity extends AppCompatActivity {
    Toolbar toolbar;
    CardView cardResumo;
    CardView cardInfoAgente;
    CardView cardExemplos;
    CardView cardInfracoes;
    CardView cardDocRelacionadas;
    CardView cardMinhasAnotacoes;
    CardView cardTxtMinhasAnotacoes;
    ImageView arrowResumo;
    ImageView arrowInfoAgente;
    ImageView arrowExemplos;
    ImageView arrowInfracoes;
    ImageView arrowDocRelacionadas;
    ImageView arrowAnotacoes;
    TableRow rowResumo;
    TableRow rowDocumentos;
    CardView cardTxtInfoAgente;
    CardView cardTxtExemplos;
    CardView cardTxtInfracoes;
    CardView cardTxtDocRelacionadas;
    LinearLayout layoutDocumentos;
    LinearLayout layoutInfracoes;
    LinearLayout layoutAnotacoes;
    TextView lblMinhasAnotacoesCard;
    ScrollView scrollDetalhe;
    /**
     * Set to this activity in onCreate. Every dialog, DAO, inflater and resource lookup goes
     * through it, so it is null until onCreate assigns it.
     */
    Context contexto;
    RelativeLayout layoutPrincipal;
    TableLayout tabela;
    ImageView imgFav;
    ImageView imgGrid1;
    ImageView imgGrid2;
    ImageView imgGrid3;
    ImageView imgGrid4;
    ImageView imgGrid5;
    ImageView imgGrid6;
    /**
     * Holds the most recent example dialog; each grid click overwrites it with a newly built
     * dialog.
     */
    AlertDialog dialogoExemplo = null;
    /**
     * Example entries for the shown category, in display order. carregarCategoria clears and
     * refills it, and grid image k reads index k-1, which exists whenever that image is visible.
     */
    final List itensCategoria = new ArrayList();
    TextView categoriaLabel;
    TextView definicaoLabel;
    TextView infoAgenteTexto;
    TextView lblQap;
    TextView lblResumoCard;
    TextView lblInfoCard;
    TextView lblExemploCard;
    TextView lblWelviniaCard;
    TextView lblNormasCard;
    /**
     * Rows of the favorites dialog, including the pinned folder and the separator entry. It is the
     * same list the adapter was built with until salvarFavoritos replaces it with the adapter's
     * items.
     */
    List itensFavorito;
    FavoriteSelectAdapter adapterFavorito;
    AlertDialog dialogoFavorito;
    AlertDialog dialogoNovaPasta;
    AlertDialog dialogoIcones;
    /**
     * True once a row changed in the favorites dialog now open; it decides whether SALVAR is drawn
     * blue. mostrarFavoritos resets it to false each time it builds the dialog.
     */
    Boolean alterado;
    Term perfil;
    /**
     * Taken from the "categoria" extra. It keys the history entry, the notes loader and every
     * favorite link row written by salvarFavoritos and criarPasta.
     */
    Integer categoriaId;
    /**
     * Taken from the "fpa_id" extra. 0, the constructor default and what getInt returns for a
     * missing key, means no folder is pinned to the top of the picker.
     */
    Integer fpaId;
    FolderIconAdapter adapterIcones;
    /**
     * Folder icon names, reloaded from IconHelper each time the icon picker opens. A grid position
     * is an index into this list.
     */
    ArrayList icones;
    /**
     * Created in carregarCategoria and used in onResume. It stays null when the activity starts
     * without extras.
     */
    private NoteListBuilder anotacoesLoader;
    /**
     * Icon name for the folder being created. mostrarNovaPasta seeds it, a pick in the icon grid
     * replaces it, and the SALVAR handler passes it to criarPasta as the folder label.
     */
    String nomePasta;

    /**
     * Defaults before onCreate runs: no pinned folder, an empty favorites list, no pending change
     * and no icon data yet.
     */
    public CategoriaDetalheActivity() {
        fpaId = 0;
        itensFavorito = new ArrayList();
        alterado = Boolean.valueOf(false);
        icones = null;
        adapterIcones = null;
    }

    /**
     * Opens a grid dialog of folder icons over the new-folder dialog. A pick shows the icon in
     * imgIcon, stores its name in nomePasta for the later criarPasta call and closes only the
     * picker, so the name field underneath keeps its text.
     */
    private void mostrarIconesPasta(final ImageView imgIcon) {
        View layout = LayoutInflater.from(contexto).inflate(R.layout.lightbox_grid_icones_pasta, null);
        Builder builder = new Builder(contexto);
        builder.setView(layout);
        GridView grid = layout.findViewById(R.id.grid);
        // The listener reads icones when the click happens, so it sees the list assigned a few
        // lines below even though it is registered first.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                imgIcon.setImageDrawable(IconHelper.getFolderIcon(contexto, (String)icones.get(position)));
                nomePasta = (String)icones.get(position);
                dialogoIcones.dismiss();
            }
        });
        // Rebuilt on every open, so the grid always matches IconHelper's current names.
        icones = IconHelper.getFolderNames();
        adapterIcones = new FolderIconAdapter(contexto, icones);
        grid.setAdapter(adapterIcones);
        builder.setCancelable(true);
        // Kept in a field so the item listener above can dismiss it.
        dialogoIcones = builder.create();
        dialogoIcones.show();
    }

    /**
     * Builds the folder list for the favorites dialog: the user's folders flagged for this
     * category, with the folder from fpa_id pinned first and a separator before the first
     * unselected folder. On any exception the error is reported and the list as far as it got is
     * returned. An fpaId matching no folder pins nothing.
     */
    private List carregarItensFavorito(Integer categoria) {
        List favoritos = new ArrayList();
        PastaDao dao = null;

        try {
            dao = new PastaDao(this.contexto);
            dao.open();
            // Each Snapshot is one of the user's folders. getVisible is the checked state that
            // salvarFavoritos later saves, and getRevision is the folder id matched against fpaId
            // and passed to PastaDao.findById.
            favoritos = dao.listWithItemFlags(this.perfil.getTermNumber(), "categoria", categoria);
            // -1 means no match, so an fpaId not found among the folders leaves the order
            // unchanged.
            int posicao = -1;
            Iterator iterator = favoritos.iterator();

            while(iterator.hasNext()) {
                Snapshot s = (Snapshot)iterator.next();
                // Integer equals compares values, so the boxed revision matches the boxed fpaId by
                // number. The fpaId > 0 check skips the search when no folder was requested.
                if (this.fpaId > 0 && s.getRevision().equals(this.fpaId)) {
                    posicao = favoritos.indexOf(s);
                    break;
                }
            }

            // The folder given by fpa_id goes to the top of the list
            if (this.fpaId > 0 && posicao >= 0) {
                Snapshot fav = (Snapshot)favoritos.get(posicao);
                favoritos.remove(fav);
                // The lock keeps the pinned folder out of the separator search below, so it stays
                // above the separator even when it is unchecked.
                fav.setLocked(true);
                favoritos.add(0, fav);
            }

            // Example: rows [X checked, Y id 7 unchecked, Z checked, W unchecked] with fpaId 7
            // become [Y locked, X, Z, W]. The first row that is neither checked nor locked is W at
            // index 3, so the separator goes in at 3, giving [Y, X, Z, separator, W].
            posicao = 0;
            iterator = favoritos.iterator();

            // Finds the first row that is neither checked nor pinned. If there is none, or it is
            // the first row, posicao stays 0 and no separator is added.
            while(iterator.hasNext()) {
                Snapshot temp = (Snapshot)iterator.next();
                if (!temp.getVisible() && !temp.getLocked()) {
                    posicao = favoritos.indexOf(temp);
                    break;
                }
            }

            // Separator entry before the first unselected folder
            if (posicao > 0) {
                // Editable marks this row as the separator. The dialog's item listener ignores
                // editable rows, so a click on it never counts as a change.
                Snapshot emptyFav = new Snapshot();
                emptyFav.setEditable(true);
                favoritos.add(posicao, emptyFav);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            // dao is null only if the constructor threw; otherwise the connection is closed
            // whether or not the query succeeded.
            if (dao != null) {
                dao.close();
            }

        }

        return favoritos;
    }

    /**
     * Hides all six example images, then shows and fills the first n when n is 3 to 6; any other
     * count leaves every image hidden. Each resource name is "cat_" plus the lowercased category,
     * "_exemplo_" and the number, so an item with category ACC and number 2 loads
     * cat_acc_exemplo_2 through AppUtils.getMipmapId.
     */
    private void atualizarExemplos(List itens) {
        this.imgGrid1.setVisibility(View.GONE);
        this.imgGrid2.setVisibility(View.GONE);
        this.imgGrid3.setVisibility(View.GONE);
        this.imgGrid4.setVisibility(View.GONE);
        this.imgGrid5.setVisibility(View.GONE);
        this.imgGrid6.setVisibility(View.GONE);
        // Visible images always form a prefix of the grid. That lets each image's click listener
        // use a fixed index into itensCategoria without checking the size.
        switch (itens.size()) {
            case 3:
                this.imgGrid1.setVisibility(View.VISIBLE);
                this.imgGrid2.setVisibility(View.VISIBLE);
                this.imgGrid3.setVisibility(View.VISIBLE);
                this.imgGrid1.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(0)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(0)).getNumero()));
                this.imgGrid2.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(1)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(1)).getNumero()));
                this.imgGrid3.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(2)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(2)).getNumero()));
                break;
            case 4:
                this.imgGrid1.setVisibility(View.VISIBLE);
                this.imgGrid2.setVisibility(View.VISIBLE);
                this.imgGrid3.setVisibility(View.VISIBLE);
                this.imgGrid4.setVisibility(View.VISIBLE);
                this.imgGrid1.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(0)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(0)).getNumero()));
                this.imgGrid2.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(1)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(1)).getNumero()));
                this.imgGrid3.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(2)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(2)).getNumero()));
                this.imgGrid4.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(3)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(3)).getNumero()));
                break;
            case 5:
                this.imgGrid1.setVisibility(View.VISIBLE);
                this.imgGrid2.setVisibility(View.VISIBLE);
                this.imgGrid3.setVisibility(View.VISIBLE);
                this.imgGrid4.setVisibility(View.VISIBLE);
                this.imgGrid5.setVisibility(View.VISIBLE);
                this.imgGrid1.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(0)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(0)).getNumero()));
                this.imgGrid2.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(1)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(1)).getNumero()));
                this.imgGrid3.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(2)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(2)).getNumero()));
                this.imgGrid4.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(3)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(3)).getNumero()));
                this.imgGrid5.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(4)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(4)).getNumero()));
                break;
            case 6:
                this.imgGrid1.setVisibility(View.VISIBLE);
                this.imgGrid2.setVisibility(View.VISIBLE);
                this.imgGrid3.setVisibility(View.VISIBLE);
                this.imgGrid4.setVisibility(View.VISIBLE);
                this.imgGrid5.setVisibility(View.VISIBLE);
                this.imgGrid6.setVisibility(View.VISIBLE);
                this.imgGrid1.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(0)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(0)).getNumero()));
                this.imgGrid2.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(1)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(1)).getNumero()));
                this.imgGrid3.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(2)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(2)).getNumero()));
                this.imgGrid4.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(3)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(3)).getNumero()));
                this.imgGrid5.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(4)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(4)).getNumero()));
                this.imgGrid6.setImageResource(AppUtils.getMipmapId(this.contexto, "cat_" + ((ExemploItem)itens.get(5)).getCategoria().toLowerCase() + "_exemplo_" + ((ExemploItem)itens.get(5)).getNumero()));
                break;
            default:
        }

    }

    /**
     * Builds and shows the folder picker for this category. Rows come fresh from
     * carregarItensFavorito on every open, alterado starts false, and SALVAR turns blue once a row
     * changes. SALVAR saves and closes, CANCELAR closes without writing, and the new-folder icon
     * saves the current checks before handing over to mostrarNovaPasta.
     */
    private void mostrarFavoritos() {
        View layout = LayoutInflater.from(this.contexto).inflate(R.layout.lightbox_adicionar_favorito_item, null);
        Builder builder = new Builder(this.contexto, R.style.AlertDialog);
        builder.setView(layout);
        ImageView imgNovo = layout.findViewById(R.id.imgNovo);
        RecyclerView rv = layout.findViewById(R.id.rv_pasta_itens);
        final TextView desmarcarTodos = layout.findViewById(R.id.desmarcarTodos);
        // The list height does not depend on adapter content changes, so RecyclerView can skip a
        // relayout when rows update.
        rv.setHasFixedSize(true);
        // Unchecks every row. alterado is set only if at least one row was checked, so pressing
        // this on an empty selection does not turn SALVAR blue.
        desmarcarTodos.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Iterator iterator = CategoriaDetalheActivity.this.itensFavorito.iterator();

                while(iterator.hasNext()) {
                    Snapshot temp = (Snapshot)iterator.next();
                    if (temp.getVisible()) {
                        CategoriaDetalheActivity.this.alterado = true;
                    }

                    temp.setVisible(false);
                }

                // Hands the same list back to the adapter so it redraws the cleared checkboxes.
                CategoriaDetalheActivity.this.adapterFavorito.setItems(CategoriaDetalheActivity.this.itensFavorito);
                if (CategoriaDetalheActivity.this.alterado) {
                    // This runs while the dialog is showing, so getButton returns the real button
                    // here.
                    CategoriaDetalheActivity.this.dialogoFavorito.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CategoriaDetalheActivity.this.contexto, R.color.azul));
                }

                // Stays disabled until a row click enables it again through the item listener
                // below.
                desmarcarTodos.setEnabled(false);
            }
        });
        // Saves first, so the checks made so far are written before this dialog closes. The
        // new-folder dialog then opens with the default icon name "padrao".
        imgNovo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CategoriaDetalheActivity.this.salvarFavoritos();
                CategoriaDetalheActivity.this.mostrarNovaPasta("padrao");
                CategoriaDetalheActivity.this.dialogoFavorito.dismiss();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this.contexto);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // Reloaded on every open, so a folder created through the new-folder dialog shows up the
        // next time the picker opens.
        this.itensFavorito = this.carregarItensFavorito(this.categoriaId);
        // The clear-all link starts enabled only if at least one folder is already checked.
        Iterator iterator = this.itensFavorito.iterator();

        while(iterator.hasNext()) {
            Snapshot temp = (Snapshot)iterator.next();
            if (temp.getVisible()) {
                desmarcarTodos.setEnabled(true);
                break;
            }
        }

        this.alterado = false;
        this.adapterFavorito = new FavoriteSelectAdapter(this.contexto, this.itensFavorito);
        // Clicks on editable rows, which is only the separator, are ignored. Any other click
        // counts as a change and re-enables clear-all. The colour is applied only while
        // dialogoFavorito exists and is showing, because only then does getButton return the
        // button.
        this.adapterFavorito.setClickListener(new OnItemClickListener() {
            public void onItemClick(View v, int position) {
                if (!((Snapshot)CategoriaDetalheActivity.this.itensFavorito.get(position)).getEditable()) {
                    CategoriaDetalheActivity.this.alterado = true;
                    if (CategoriaDetalheActivity.this.dialogoFavorito != null && CategoriaDetalheActivity.this.dialogoFavorito.isShowing()) {
                        CategoriaDetalheActivity.this.dialogoFavorito.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CategoriaDetalheActivity.this.contexto, R.color.azul));
                    }

                    desmarcarTodos.setEnabled(true);
                }

            }
        });
        rv.setAdapter(this.adapterFavorito);
        // setCancelable(false) means only the buttons close the dialog. CANCELAR's empty listener
        // still closes it by default. SALVAR's null listener is replaced in onShow by a handler
        // that saves and then dismisses explicitly.
        builder.setCancelable(false).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton("SALVAR", (DialogInterface.OnClickListener)null);
        // Stored in the field before show, because onShow and the row listeners reach the dialog
        // through it.
        this.dialogoFavorito = builder.create();
        this.dialogoFavorito.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if (CategoriaDetalheActivity.this.alterado) {
                    CategoriaDetalheActivity.this.dialogoFavorito.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CategoriaDetalheActivity.this.contexto, R.color.azul));
                }

                // Setting a View listener on the button replaces the dialog's built-in click
                // handling, so closing happens only through the explicit dismiss below.
                CategoriaDetalheActivity.this.dialogoFavorito.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        CategoriaDetalheActivity.this.salvarFavoritos();
                        CategoriaDetalheActivity.this.dialogoFavorito.dismiss();
                    }
                });
            }
        });
        this.dialogoFavorito.show();
    }

    /**
     * Makes the stored links for this category match the checked rows. It deletes every
     * "categoria" link for categoriaId, then inserts one link per checked folder stamped with the
     * current UTC time, and sets that folder's start minute to 0. An exception stops the loop and
     * is reported, and whatever was written before it stays.
     */
    private void salvarFavoritos() {
        // Reads the rows back from the adapter, so the checked states it holds are what gets
        // saved.
        this.itensFavorito = this.adapterFavorito.getItems();
        FavoritoPastaItemDao dao = null;

        try {
            dao = new FavoritoPastaItemDao(this.contexto);
            dao.open();
            // Deleting first means a folder left checked is rewritten rather than duplicated, and
            // a folder unchecked in the dialog loses its link.
            dao.deleteByTipoAndTipoId("categoria", this.categoriaId);
            Iterator iterator = this.itensFavorito.iterator();

            while(iterator.hasNext()) {
                Snapshot temp = (Snapshot)iterator.next();
                if (temp.getVisible()) {
                    // Link layout, shared with criarPasta: subtitle is the type "categoria", title
                    // is the timestamp, revision is the folder id and priority is the category id.
                    ResourceMetadata fav = new ResourceMetadata();
                    fav.setSubtitle("categoria");
                    fav.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    fav.setRevision(temp.getRevision());
                    fav.setPriority(this.categoriaId);
                    dao.insert(fav);
                    // Each checked folder gets its own PastaDao, opened and closed around a single
                    // find-and-update.
                    PastaDao pastaDao = new PastaDao(this.contexto);
                    pastaDao.open();
                    // The folder is looked up by the same id that was just written as the link's
                    // revision.
                    Schedule pasta = pastaDao.findById(temp.getRevision());
                    pasta.setStartMinute(0);
                    pastaDao.update(pasta);
                    pastaDao.close();
                }
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (dao != null) {
                // Closes the link DAO whether the loop finished or threw.
                dao.close();
            }

        }

    }

    /**
     * Inserts a new folder owned by the current user and links it to this category, returning true
     * only if both inserts finished. pastas is the user's folder list. The new page size is one
     * more than the last entry's, or 1 for an empty list, so folders with page sizes 1, 2 and 3
     * give the new one 4.
     */
    final Boolean criarPasta(List pastas, String iconName, String name) {
        Boolean returnValue = false;
        PastaDao pastaDao = null;

        try {
            pastaDao = new PastaDao(this.contexto);
            pastaDao.open();
            Schedule pasta = new Schedule();
            pasta.setLabel(iconName);
            pasta.setStartMinute(0);
            // Only the last element of pastas is read, in the order the caller passed the list.
            pasta.setPageSize(pastas.size() > 0 ? ((Schedule)pastas.get(pastas.size() - 1)).getPageSize() + 1 : 1);
            pasta.setPageNumber(0);
            pasta.setSuffix(name);
            pasta.setEndHour(0);
            // Stores the logged-in profile's term number, the same value used to list and flag
            // this user's folders.
            pasta.setEndMinute(this.perfil.getTermNumber());
            // Creation time as "yyyy-MM-dd HH:mm:ss" in UTC, the same format as the link
            // timestamps.
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");
            // insert returns the new row id. It is kept through setStartHour and then reused below
            // as the link's revision, tying the link to this folder.
            pasta.setStartHour(pastaDao.insert(pasta).intValue());
            // A second DAO writes the link, using the same field layout as salvarFavoritos.
            FavoritoPastaItemDao dao = new FavoritoPastaItemDao(this.contexto);
            dao.open();
            ResourceMetadata fav = new ResourceMetadata();
            fav.setSubtitle("categoria");
            fav.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            fav.setRevision(pasta.getStartHour());
            fav.setPriority(this.categoriaId);
            dao.insert(fav);
            dao.close();
            returnValue = true;
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            // Any failure in either insert is reported, and the false result keeps the new-folder
            // dialog open.
            returnValue = false;
        } finally {
            if (pastaDao != null) {
                pastaDao.close();
            }

        }

        // The boxed result is unboxed by the caller's if.
        return returnValue;
    }

    /**
     * Sets dark or light colours according to AppUtils.isDarkMode: toolbar, table and root
     * backgrounds, the navigation icon tint, the border drawable of every card and of the summary
     * row, and the title colour of every card. Both branches touch the same views, so a view added
     * to one branch needs its matching line in the other.
     */
    private void aplicarTema() {
        if (AppUtils.isDarkMode(this.contexto).booleanValue()) {
            this.toolbar.setBackgroundColor(this.contexto.getResources().getColor(R.color.colorPrimaryDark));
            this.tabela.setBackgroundColor(this.contexto.getResources().getColor(R.color.fundoPadraoDark));
            this.layoutPrincipal.setBackgroundColor(this.contexto.getResources().getColor(R.color.fundoPadraoDark));
            Drawable drawableNav = this.toolbar.getNavigationIcon();
            if (drawableNav != null) {
                // SRC_IN paints the tint over the icon's opaque pixels only, so the arrow keeps
                // its shape. getNavigationIcon is null when no navigation icon is set, hence the
                // check.
                drawableNav.setColorFilter(this.contexto.getResources().getColor(R.color.colorToolbarIconDark), Mode.SRC_IN);
            }

            this.cardInfoAgente.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardResumo.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardDocRelacionadas.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardInfracoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardExemplos.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardTxtDocRelacionadas.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.rowResumo.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardTxtExemplos.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardTxtInfoAgente.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardTxtInfracoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardTxtMinhasAnotacoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.cardMinhasAnotacoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            this.lblResumoCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            this.lblInfoCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            this.lblExemploCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            this.lblWelviniaCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            this.lblNormasCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            this.lblMinhasAnotacoesCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        } else {
            // Light branch: the same views as above with the light colour and drawable resources.
            this.toolbar.setBackgroundColor(this.contexto.getResources().getColor(R.color.colorPrimary));
            this.tabela.setBackgroundColor(this.contexto.getResources().getColor(R.color.fundoPadrao));
            this.layoutPrincipal.setBackgroundColor(this.contexto.getResources().getColor(R.color.fundoPadrao));
            Drawable drawableNav = this.toolbar.getNavigationIcon();
            if (drawableNav != null) {
                drawableNav.setColorFilter(this.contexto.getResources().getColor(R.color.colorToolbarIcon), Mode.SRC_IN);
            }

            this.cardInfoAgente.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardResumo.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardDocRelacionadas.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardInfracoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardExemplos.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardTxtDocRelacionadas.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.rowResumo.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardTxtExemplos.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardTxtInfoAgente.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardTxtInfracoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardTxtMinhasAnotacoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.cardMinhasAnotacoes.setBackground(this.contexto.getResources().getDrawable(R.drawable.border_card_enquadramento));
            this.lblResumoCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            this.lblInfoCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            this.lblExemploCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            this.lblWelviniaCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            this.lblNormasCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
            this.lblMinhasAnotacoesCard.setTextColor(this.contexto.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }

    }

    /**
     * Opens the new-folder dialog with the keyboard forced up. nome seeds nomePasta, the icon that
     * is used unless the user picks another through relImagem.
     */
    public void mostrarNovaPasta(String nome) {
        this.nomePasta = nome;
        View layout = LayoutInflater.from(this.contexto).inflate(R.layout.lightbox_nova_pasta_favorito, null);
        Builder builder = new Builder(this.contexto);
        builder.setView(layout);
        // Name field. Its text is validated and passed to criarPasta as the folder name.
        EditText text = layout.findViewById(R.id.item_text);
        final ImageView imgFolder = layout.findViewById(R.id.img_folder);
        RelativeLayout relImagem = layout.findViewById(R.id.relImagem);
        text.requestFocus();
        ((InputMethodManager)this.contexto.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        relImagem.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CategoriaDetalheActivity.this.mostrarIconesPasta(imgFolder);
                InputMethodManager imm = (InputMethodManager)CategoriaDetalheActivity.this.contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Both buttons get null listeners here and real ones in onShow, so a failed validation can
        // leave the dialog open.
        builder.setCancelable(false).setNegativeButton("CANCELAR", (DialogInterface.OnClickListener)null).setPositiveButton("SALVAR", (DialogInterface.OnClickListener)null);
        this.dialogoNovaPasta = builder.create();
        this.dialogoNovaPasta.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // getButton returns null until the dialog is shown, which is why this setup lives
                // in onShow.
                CategoriaDetalheActivity.this.dialogoNovaPasta.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(CategoriaDetalheActivity.this.contexto, R.color.azul));
                CategoriaDetalheActivity.this.dialogoNovaPasta.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)CategoriaDetalheActivity.this.contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // The user's folders are read on every click. If the read fails, the
                        // handler returns with the dialog still open and nothing saved.
                        List pastas = null;
                        PastaDao pastaDao = null;

                        try {
                            pastaDao = new PastaDao(CategoriaDetalheActivity.this.contexto);
                            pastaDao.open();
                            pastas = pastaDao.listByUsuario(CategoriaDetalheActivity.this.perfil.getTermNumber());
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                            return;
                        } finally {
                            if (pastaDao != null) {
                                pastaDao.close();
                            }

                        }

                        // An empty name shows an inline error and keeps the dialog open.
                        if (AppUtils.isNullOrEmpty(text.getText().toString())) {
                            text.setError("Digite um nome para a pasta");
                        } else {
                            Iterator iterator = pastas.iterator();

                            // The name is compared exactly against each existing folder's suffix.
                            // String.equals is case sensitive, so "multas" is accepted when only
                            // "Multas" exists.
                            while(iterator.hasNext()) {
                                Schedule temp = (Schedule)iterator.next();
                                if (text.getText().toString().equals(temp.getSuffix())) {
                                    text.setError("Nome já utilizado, tente um diferente");
                                    return;
                                }
                            }

                            // Closes only when criarPasta reports success; on failure the dialog
                            // stays open with the typed name.
                            if (CategoriaDetalheActivity.this.criarPasta(pastas, CategoriaDetalheActivity.this.nomePasta, text.getText().toString())) {
                                CategoriaDetalheActivity.this.dialogoNovaPasta.dismiss();
                            }
                        }

                    }
                });
                // Cancel hides the keyboard before dismissing, since the forced keyboard would
                // otherwise stay on screen.
                CategoriaDetalheActivity.this.dialogoNovaPasta.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)CategoriaDetalheActivity.this.contexto.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        CategoriaDetalheActivity.this.dialogoNovaPasta.dismiss();
                    }
                });
            }
        });
        this.dialogoNovaPasta.show();
    }

    /**
     * Fills the screen for one category constant from CategoriaActivity: code label, definition
     * and agent-info strings, the example list and the related documents. A value that matches no
     * branch leaves the labels as they were, the example list empty and documentos and numero
     * empty, so no example image appears.
     */
    public void carregarCategoria(Integer categoria) {
        String documentos = "";
        String numero = "";
        // Clearing first keeps examples from an earlier call from mixing with the new ones.
        this.itensCategoria.clear();
        if (categoria.equals(CategoriaActivity.CATEGORY_ACC)) {
            numero = "ACC";
            this.categoriaLabel.setText("ACC");
            this.definicaoLabel.setText(R.string.cat_ACC_def);
            this.infoAgenteTexto.setText(R.string.cat_ACC_info);
            // Three examples fill imgGrid1 to imgGrid3. Categories B and C list six and fill the
            // whole grid, and D lists four.
            this.itensCategoria.add(new ExemploItem("CICLOMOTOR", "1", "ACC"));
            this.itensCategoria.add(new ExemploItem("BICICLETA COM MOTOR DE COMBUSTÃO INTERNA", "2", "ACC"));
            this.itensCategoria.add(new ExemploItem("BICICLETA ELÉTRICA COM MAIS DE 350W", "3", "ACC"));
            // Each document list is comma-separated and ends in a comma. DocumentHelper splits it
            // using the "," passed below.
            documentos = "Artigo 141 do CTB,resolucao_789.pdf,";
        } else if (categoria.equals(CategoriaActivity.CATEGORY_A)) {
            numero = "A";
            this.categoriaLabel.setText("A");
            this.definicaoLabel.setText(R.string.cat_A_def);
            this.infoAgenteTexto.setText(R.string.cat_A_info);
            this.itensCategoria.add(new ExemploItem("MOTOCICLETA", "1", "A"));
            this.itensCategoria.add(new ExemploItem("SIDECAR", "2", "A"));
            this.itensCategoria.add(new ExemploItem("TRICICLO", "3", "A"));
            documentos = "Artigo 143 do CTB,resolucao_789.pdf,";
        } else if (categoria.equals(CategoriaActivity.CATEGORY_B)) {
            numero = "B";
            this.categoriaLabel.setText("B");
            this.definicaoLabel.setText(R.string.cat_B_def);
            this.infoAgenteTexto.setText(R.string.cat_B_info);
            this.itensCategoria.add(new ExemploItem("AUTOMÓVEL", "1", "B"));
            this.itensCategoria.add(new ExemploItem("KOMBI STANDART", "2", "B"));
            this.itensCategoria.add(new ExemploItem("F-250 CABINE SIMPLES", "3", "B"));
            this.itensCategoria.add(new ExemploItem("MOTOR-HOME ATÉ 6 TONELADAS", "4", "B"));
            this.itensCategoria.add(new ExemploItem("CONJUNTO PBTC ATÉ 3.5 TONELADAS", "5", "B"));
            this.itensCategoria.add(new ExemploItem("HYUNDAI HR", "6", "B"));
            documentos = "Artigo 143 do CTB,Artigo 144 do CTB,resolucao_585.pdf,resolucao_789.pdf,";
        } else if (categoria.equals(CategoriaActivity.CATEGORY_C)) {
            numero = "C";
            this.categoriaLabel.setText("C");
            this.definicaoLabel.setText(R.string.cat_C_def);
            this.infoAgenteTexto.setText(R.string.cat_C_info);
            this.itensCategoria.add(new ExemploItem("CAMINHÃO PEQUENO", "1", "C"));
            this.itensCategoria.add(new ExemploItem("CAMINHÃO GRANDE", "2", "C"));
            this.itensCategoria.add(new ExemploItem("F-250 CABINE DUPLA", "3", "C"));
            this.itensCategoria.add(new ExemploItem("MOTOR-HOME ATÉ 9 PESSOAS", "4", "C"));
            this.itensCategoria.add(new ExemploItem("CONJUNTO PBTC MAIOR QUE 6 TONELADAS", "5", "C"));
            this.itensCategoria.add(new ExemploItem("CONJUNTO PBTC MAIOR 3.5 TONELADAS", "6", "C"));
            documentos = "Artigo 143 do CTB,Artigo 144 do CTB,resolucao_585.pdf,resolucao_789.pdf,";
        } else if (categoria.equals(CategoriaActivity.CATEGORY_D)) {
            numero = "D";
            this.categoriaLabel.setText("D");
            this.definicaoLabel.setText(R.string.cat_D_def);
            this.infoAgenteTexto.setText(R.string.cat_D_info);
            this.itensCategoria.add(new ExemploItem("MOTOR-HOME MAIS DE 9 PESSOAS", "1", "D"));
            this.itensCategoria.add(new ExemploItem("MICRO-ÔNIBUS", "2", "D"));
            this.itensCategoria.add(new ExemploItem("ÔNIBUS", "3", "D"));
            this.itensCategoria.add(new ExemploItem("ÔNIBUS ARTICULADO", "4", "D"));
            documentos = "Artigo 143 do CTB,Artigo 144 do CTB,resolucao_585.pdf,resolucao_789.pdf,";
        } else if (categoria.equals(CategoriaActivity.CATEGORY_E)) {
            numero = "E";
            this.categoriaLabel.setText("E");
            this.definicaoLabel.setText(R.string.cat_E_def);
            this.infoAgenteTexto.setText(R.string.cat_E_info);
            this.itensCategoria.add(new ExemploItem("CAMINHÃO ARTICULADO", "1", "E"));
            this.itensCategoria.add(new ExemploItem("TRATOR", "2", "E"));
            this.itensCategoria.add(new ExemploItem("ÔNIBUS BIARTICULADO", "3", "E"));
            documentos = "Artigo 143 do CTB,Artigo 144 do CTB,resolucao_585.pdf,resolucao_789.pdf,";
        }

        // Uses the documentos string chosen above, which is empty when no branch matched.
        DocumentHelper.populateDocuments(this.contexto, this.layoutDocumentos, this.rowDocumentos, documentos, ",", false);
        // Comma-separated infraction codes, the same list for every category.
        EnquadramentoLayoutBuilder.populateEnquadramentos(this.contexto, this.layoutInfracoes, "501-00,503-71,503-72,506-10,508-81,508-82,511-80,513-41,513-42");
        // The notes loader is keyed by type "categoria" and the category id. Its title joins the
        // fixed text with numero, for example "Habilitação - Categoria B".
        this.anotacoesLoader = new NoteListBuilder(this.contexto, "categoria", categoria, "Habilitação - Categoria " + numero, this.layoutPrincipal);
        // Runs after the list is filled, so the visible images match this category's examples.
        this.atualizarExemplos(this.itensCategoria);
    }

    /**
     * Binds views, reads the extras, loads the category and wires every listener, then applies
     * theme colours last, when every view it touches is already bound.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView for the inflated views
        // to use it.
        this.setTheme(AppUtils.isDarkMode(this.getApplicationContext()).booleanValue() ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout having been inflated first.
        this.setContentView(R.layout.activity_categoria_detalhe);
        this.toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Assigned before any helper below uses contexto.
        this.contexto = this;
        this.cardResumo = findViewById(R.id.cvResumo);
        this.cardInfoAgente = findViewById(R.id.cvInfoAgente);
        this.cardExemplos = findViewById(R.id.cvExemplos);
        this.cardDocRelacionadas = findViewById(R.id.cvDocRelacionadas);
        this.cardInfracoes = findViewById(R.id.cvInfracoes);
        this.scrollDetalhe = findViewById(R.id.scrollDetalhe);
        this.arrowResumo = findViewById(R.id.arrowResumo);
        this.arrowInfoAgente = findViewById(R.id.arrowInfoAgente);
        this.arrowExemplos = findViewById(R.id.arrowExemplos);
        this.arrowInfracoes = findViewById(R.id.arrowInfracoes);
        this.arrowDocRelacionadas = findViewById(R.id.arrowDocRelacionadas);
        this.rowDocumentos = findViewById(R.id.rowDocumentos);
        this.cardMinhasAnotacoes = findViewById(R.id.cvMinhasAnotacoes);
        this.cardTxtMinhasAnotacoes = findViewById(R.id.cvtxtMinhasAnotacoes);
        this.arrowAnotacoes = findViewById(R.id.arrowAnotacoes);
        this.layoutAnotacoes = findViewById(R.id.layoutAnotacoes);
        this.lblMinhasAnotacoesCard = findViewById(R.id.lblMinhasAnotacoesCard);
        this.layoutInfracoes = findViewById(R.id.layoutInfracoes);
        this.layoutPrincipal = findViewById(R.id.layout);
        this.tabela = findViewById(R.id.table);
        this.imgFav = findViewById(R.id.fav);
        this.imgGrid1 = findViewById(R.id.imgGrid1);
        this.imgGrid2 = findViewById(R.id.imgGrid2);
        this.imgGrid3 = findViewById(R.id.imgGrid3);
        this.imgGrid4 = findViewById(R.id.imgGrid4);
        this.imgGrid5 = findViewById(R.id.imgGrid5);
        this.imgGrid6 = findViewById(R.id.imgGrid6);
        this.lblResumoCard = findViewById(R.id.lblResumoCard);
        this.lblInfoCard = findViewById(R.id.lblInfoCard);
        this.lblExemploCard = findViewById(R.id.lblExemploCard);
        this.lblWelviniaCard = findViewById(R.id.lblWelviniaCard);
        this.lblNormasCard = findViewById(R.id.lblNormasCard);
        this.cardTxtInfoAgente = findViewById(R.id.cvtxtInfoAgente);
        this.cardTxtInfracoes = findViewById(R.id.cvtxtInfracoes);
        this.cardTxtExemplos = findViewById(R.id.cvtxtExemplos);
        this.cardTxtDocRelacionadas = findViewById(R.id.cvtxtDocRelacionadas);
        this.categoriaLabel = findViewById(R.id.lblCategoria);
        this.definicaoLabel = findViewById(R.id.lblDefinicao);
        this.infoAgenteTexto = findViewById(R.id.txtInfoAgente);
        this.layoutDocumentos = findViewById(R.id.layoutDocumentos);
        this.rowResumo = findViewById(R.id.txtResumo);
        this.lblQap = findViewById(R.id.lblQap);
        // The title text comes from AppUtils rather than from the layout.
        this.lblQap.setText(AppUtils.getAppTitle(this.contexto));
        // Profile whose term number keys folders, history and navigation reports.
        this.perfil = (new UserSession(this.contexto)).getUser();
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Reported even when extras is null; only the code below needs the extras.
            SentryNavigation.reportNavigation(this.contexto, (new UserSession(this.contexto)).getUser().getTermNumber(), extras);
            if (extras != null) {
                // getInt returns 0 for a missing key, so a missing fpa_id means no pinned folder.
                this.categoriaId = extras.getInt("categoria");
                this.fpaId = extras.getInt("fpa_id");
                this.carregarCategoria(this.categoriaId);
                // Records this visit in the user's history under type "categoria".
                HistoryStore.saveHistory(this.contexto, (new UserSession(this.contexto)).getUser().getTermNumber(), "categoria", this.categoriaId);
                // When opened with the anotacao flag, the notes card starts expanded and is
                // scrolled into view 700 ms later, after layout has placed it.
                if (extras.getBoolean("anotacao")) {
                    this.cardTxtMinhasAnotacoes.setVisibility(View.VISIBLE);
                    this.arrowAnotacoes.setVisibility(View.VISIBLE);
                    // Posting to the scroll view runs the code on the UI thread after the delay,
                    // when on-screen positions can be read.
                    this.scrollDetalhe.postDelayed(new Runnable() {
                        public void run() {
                            // Scroll so the notes card sits near the top of the screen
                            int scrollY = CategoriaDetalheActivity.this.scrollDetalhe.getScrollY();
                            int[] location = new int[2];
                            CategoriaDetalheActivity.this.cardMinhasAnotacoes.getLocationOnScreen(location);
                            // The target y is the card's screen y plus the current scroll, minus
                            // the density-scaled offset. With scroll 200, the card at screen y 900
                            // and an offset of 300, the view scrolls to 800.
                            CategoriaDetalheActivity.this.scrollDetalhe.smoothScrollTo(location[0], location[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 700L);
                }
            }
        }

        // Each header card toggles its body and its arrow together, so the arrow shows exactly
        // when the body is open.
        this.cardResumo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.rowResumo.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.rowResumo.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowResumo.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.rowResumo.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowResumo.setVisibility(View.VISIBLE);
                }

            }
        });
        this.cardDocRelacionadas.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.cardTxtDocRelacionadas.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.cardTxtDocRelacionadas.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowDocRelacionadas.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.cardTxtDocRelacionadas.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowDocRelacionadas.setVisibility(View.VISIBLE);
                }

            }
        });
        this.cardInfoAgente.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.cardTxtInfoAgente.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.cardTxtInfoAgente.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowInfoAgente.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.cardTxtInfoAgente.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowInfoAgente.setVisibility(View.VISIBLE);
                }

            }
        });
        this.cardInfracoes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.cardTxtInfracoes.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.cardTxtInfracoes.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowInfracoes.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.cardTxtInfracoes.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowInfracoes.setVisibility(View.VISIBLE);
                }

            }
        });
        // Each example image opens a non-cancelable dialog with the enlarged image and title of
        // the itensCategoria entry at that image's fixed index. "OK, ENTENDI" only closes it.
        this.imgGrid1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                ImageView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                // Index 0 exists whenever imgGrid1 is visible, because atualizarExemplos shows
                // only images that have an item, and hidden views receive no clicks.
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(0);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.imgGrid2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                // Here imgExemplo is read as a PhotoView, which extends ImageView, so the same
                // setImageResource call applies.
                PhotoView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(1);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.imgGrid3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                ImageView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(2);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.imgGrid4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                ImageView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(3);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.imgGrid5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                ImageView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(4);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.imgGrid6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                View layout = LayoutInflater.from(CategoriaDetalheActivity.this.contexto).inflate(R.layout.lightbox_cat_exemplo, null);
                Builder builder = new Builder(CategoriaDetalheActivity.this.contexto);
                builder.setView(layout);
                ImageView img = layout.findViewById(R.id.imgExemplo);
                TextView txt = layout.findViewById(R.id.textExemplo);
                // Index 5 exists only for categories with six examples, the only case in which
                // imgGrid6 is shown.
                ExemploItem item = (ExemploItem)CategoriaDetalheActivity.this.itensCategoria.get(5);
                String drawableName = "cat_" + item.getCategoria().toLowerCase() + "_exemplo_" + item.getNumero();
                img.setImageResource(AppUtils.getMipmapId(CategoriaDetalheActivity.this.contexto, drawableName));
                txt.setText(item.getTitulo());
                builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                CategoriaDetalheActivity.this.dialogoExemplo = builder.create();
                CategoriaDetalheActivity.this.dialogoExemplo.show();
            }
        });
        this.cardExemplos.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.cardTxtExemplos.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.cardTxtExemplos.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowExemplos.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.cardTxtExemplos.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowExemplos.setVisibility(View.VISIBLE);
                }

            }
        });
        // Opening the notes card scrolls it into view after 100 ms, with the same calculation as
        // the anotacao path. Closing it does not scroll.
        this.cardMinhasAnotacoes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (CategoriaDetalheActivity.this.cardTxtMinhasAnotacoes.getVisibility() == View.VISIBLE) {
                    CategoriaDetalheActivity.this.cardTxtMinhasAnotacoes.setVisibility(View.GONE);
                    CategoriaDetalheActivity.this.arrowAnotacoes.setVisibility(View.GONE);
                } else {
                    CategoriaDetalheActivity.this.cardTxtMinhasAnotacoes.setVisibility(View.VISIBLE);
                    CategoriaDetalheActivity.this.arrowAnotacoes.setVisibility(View.VISIBLE);
                    // The delay lets the newly visible body be laid out before the card's position
                    // is read.
                    CategoriaDetalheActivity.this.scrollDetalhe.postDelayed(new Runnable() {
                        public void run() {
                            int scrollY = CategoriaDetalheActivity.this.scrollDetalhe.getScrollY();
                            int[] location = new int[2];
                            CategoriaDetalheActivity.this.cardMinhasAnotacoes.getLocationOnScreen(location);
                            CategoriaDetalheActivity.this.scrollDetalhe.smoothScrollTo(location[0], location[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 100L);
                }

            }
        });
        // The star opens the folder picker for the current categoriaId.
        this.imgFav.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CategoriaDetalheActivity.this.mostrarFavoritos();
            }
        });
        // Runs last, so every card, label and the toolbar's navigation icon are already set.
        this.aplicarTema();
    }

    /**
     * No items are inflated. Returning true still lets the menu be displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every selection, including the toolbar's up arrow, closes the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }

    /**
     * Notes are reloaded on every resume, so notes edited on another screen show when the user
     * returns here.
     */
    protected void onResume() {
        super.onResume();

        // If carregarCategoria never ran, anotacoesLoader is null and the resulting exception is
        // reported through this catch.
        try {
            this.anotacoesLoader.loadNotes(this.layoutAnotacoes);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Only delegates to the superclass.
     */
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
