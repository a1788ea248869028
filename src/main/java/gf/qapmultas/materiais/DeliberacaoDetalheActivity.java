/*
 * Shows one deliberation record read by id from DeliberacaoDao, with collapsible summary and notes
 * cards, taps that open the main and annex PDFs, an optional alert banner, and a dialog for filing
 * the record in the user's folders. onCreate binds views, reads the del_id, fpa_id and anotacao
 * extras, loads the record and wires clicks; onPostCreate starts the alert task, and onResume
 * reloads notes through the NoteListBuilder made while loading. The folder dialog gets its rows
 * from loadFavoritos, tracks edits in favoritoItens and favoritoAlterado, and writes them in
 * saveFavoritos. New folders go through showNovaPastaDialog and helper listeners that read this
 * activity's package-visible fields and call createPasta.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

import app.util.IconHelper;
import app.util.NetworkChecker;
import app.util.LocalDbUtil;
import app.util.UserSession;
import util.AppUtils;
import app.util.SyncHelper;

import app.model.Term;
import app.model.Fee;

import app.model2.Schedule;
import app.model2.ResourceMetadata;
import app.model2.Snapshot;

import app.db.DeliberacaoDao;
import app.db.SentryNavigation;
import app.db.PastaDao;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;

import app.ui.adapter.FolderIconAdapter;
import app.ui.adapter.FavoriteSelectAdapter;

import app.notes.NoteListBuilder;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import listener.OnItemClickListener;

public class DeliberacaoDetalheActivity extends AppCompatActivity{


    TextView qapText;
    CardView cardResumo;
    CardView cardDelIntegra;
    CardView cardAneIntegra;
    CardView cardAnotacoes;
    ImageView arrowResumo;
    ImageView arrowAnotacoes;
    CardView cardTxtAnotacoes;
    TableRow resumoRow;
    RelativeLayout observacaoLayout;

    LinearLayout anotacoesLayout;
    TextView resumoCardLabel;
    TextView deliberacaoCardLabel;
    TextView anexoCardLabel;
    TextView anotacoesLabel;
    ScrollView scrollDetalhe;

    RelativeLayout bannerAlerta;
    TextView bannerButton;
    TextView bannerText;

    TextView numeroText;
    TextView dataPubText;
    TextView statusText;
    TextView assuntoText;
    TextView observacaoText;

    Context context;
    Term userSession;
    /**
     * Record id from the del_id extra, used to load the record, save history, build notes, fetch
     * the alert, and as the priority of every folder link written here.
     */
    Integer delId;
    /**
     * Folder id from the fpa_id extra; it stays 0 when there are no extras, and any value of 0 or
     * less turns off the move-to-top in loadFavoritos.
     */
    Integer fpaId = 0;

    /**
     * Holds the alert task started in onPostCreate; showBanner sets it back to null when the
     * result arrives.
     */
    AsyncTask loadTask = null;

    /**
     * Rows of the folder dialog as Snapshot objects; loadFavoritos fills it when the dialog opens,
     * and saveFavoritos takes it back from the adapter before writing.
     */
    List favoritoItens = new ArrayList();
    /**
     * Set to true when a non-editable row is clicked or a ticked row is cleared, and used to
     * colour SALVAR blue; it is reset every time the dialog opens.
     */
    Boolean favoritoAlterado = false;
    AlertDialog iconPickerDialog;
    /**
     * Created in showNovaPastaDialog; NovaPastaShowListener and the save and cancel listeners read
     * it to style its buttons and to dismiss it.
     */
    AlertDialog novaPastaDialog;
    RelativeLayout rootLayout;
    TableLayout tableLayout;
    Toolbar toolbar;
    ImageView favIcon;
    /**
     * Built in loadDeliberacao; onResume uses it to fill anotacoesLayout, and its catch reports
     * what happens if loading never built it.
     */
    private NoteListBuilder anotacoesAdapter;

    /**
     * Folder icon names from IconHelper; showIconPicker indexes this list by grid position.
     */
    ArrayList iconList = null;
    FolderIconAdapter iconAdapter = null;

    AlertDialog favoritoDialog;
    /**
     * Icon name for a new folder: showNovaPastaDialog sets it, the icon picker overwrites it, and
     * createPasta stores it as the folder's label.
     */
    String iconName;
    FavoriteSelectAdapter pastaAdapter;
    /**
     * Set by loadDeliberacao and used only to build the PDF file names in the card click handlers.
     */
    Integer numeroDeliberacao;
    Integer sequenciaDeliberacao;

    /**
     * Opens a grid of folder icons in a cancelable dialog; tapping one shows that icon in
     * imgFolder, stores its name in iconName and closes the picker.
     */
    private void showIconPicker(final ImageView imgFolder) {
        LayoutInflater inflater =
                LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        GridView grade = (GridView)dialogView.findViewById(R.id.grid);

        grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes iconList, the same list the adapter was given, so the shown
                // drawable and the stored name always match.
                imgFolder.setImageDrawable(IconHelper.getFolderIcon(context, (String) iconList.get(position)));
                iconName = (String) iconList.get(position);
                iconPickerDialog.dismiss();
            }
        });

        // The click handler runs only after a tap, so it reads this list after it has been
        // assigned here.
        iconList = IconHelper.getFolderNames();
        iconAdapter = new FolderIconAdapter(context, iconList);
        grade.setAdapter(iconAdapter);

        dialogBuilder.setCancelable(true);
        iconPickerDialog = dialogBuilder.create();
        iconPickerDialog.show();
    }

    /**
     * Builds the folder dialog rows for lineId. It starts with every folder of the user and its
     * flags for this deliberation, moves the folder matching fpaId to the top and locks it, then
     * adds a blank editable row before the first row that is neither ticked nor locked. On any
     * exception it reports to Sentry and returns whatever was built so far, which may be the empty
     * starting list.
     */
    private List loadFavoritos(Integer lineId){
        List resultado = new ArrayList();
        PastaDao adapter =null;
        try {

            adapter = new PastaDao(context);
            adapter.open();
            // The visible flag on these rows is what desmarcarTodos clears and what saveFavoritos
            // checks to decide which links to write.
            resultado = adapter.listWithItemFlags(userSession.getTermNumber(),"deliberacao", lineId);

            // Move a pasta de origem (fpa_id) para o topo da lista
            Integer posAdd = -1;
            // The scan stops at the first row whose revision equals fpaId; posAdd stays -1 when
            // none does.
            if (fpaId>0){
                for (Snapshot itemFav : (List<Snapshot>)resultado) {
                    if (fpaId>0 && itemFav.getRevision().equals(fpaId)) {

                        posAdd = resultado.indexOf(itemFav);
                        break;
                    }
                }
            }

            // If no folder matches fpaId, no row is locked.
            if (fpaId>0 && posAdd >= 0){
                Snapshot itemFavOrig =(Snapshot) resultado.get(posAdd);
                // Removing and then inserting at 0 keeps the other rows in order: rows A, B, C
                // with fpaId matching C become C, A, B, with C locked.
                resultado.remove(itemFavOrig);
                itemFavOrig.setLocked(true);
                resultado.add(0,itemFavOrig);
            }

            Integer ordem = 0;
            // Insere um item editável antes do primeiro item não marcado e não bloqueado
            for (Snapshot itemFav : (List<Snapshot>)resultado) {
                // Because the moved row is locked it is skipped here, so it never decides where
                // the editable row goes.
                if (!itemFav.getVisible() && !itemFav.getLocked()) {
                    ordem = resultado.indexOf(itemFav);
                    break;
                }
            }

            // The blank row is added only past index 0. Ticked A, ticked B, unticked C gives A, B,
            // blank, C. An unticked first row, or no unticked row at all, leaves ordem at 0 and
            // adds nothing.
            if (ordem>0) {
                Snapshot pastaAdd = new Snapshot();
                pastaAdd.setEditable(true);
                resultado.add(ordem,pastaAdd);
            }

        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (adapter != null)
                adapter.close();
        }
        return resultado;
    }

    /**
     * Shows the json "text" field as HTML in a non-cancelable dialog whose only button just closes
     * it; optString gives an empty string when the key is absent.
     */
    private void showAlertText(JSONObject json, View v){
        LayoutInflater inflater =
                LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        final TextView lbl = (TextView)dialogView.findViewById(R.id.txtTeste);

        lbl.setText(Html.fromHtml(json.optString("text")));
        dialogBuilder.setCancelable(false).setPositiveButton("OK, ENTENDI",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        AlertDialog alerta = dialogBuilder.create();
        alerta.show();
    }

    /**
     * Callback for the alert task. It hides the banner when the result is null, and otherwise
     * fills the banner's text, colours and button from the json and makes it visible.
     */
    private void showBanner(final JSONObject json) {
        // The task has delivered its result, so its reference is dropped.
        loadTask = null;

        if (json==null){
            bannerAlerta.setVisibility(View.GONE);
        } else {
            bannerText.setText(Html.fromHtml(json.optString("shortText")));
            // Color.parseColor throws IllegalArgumentException on an empty or malformed string, so
            // fontColor and backgroundColor must be present and valid.
            bannerText.setTextColor(Color.parseColor(json.optString("fontColor")));
            bannerAlerta.setBackgroundColor(Color.parseColor(json.optString("backgroundColor")));
            // Falls back to "ENTENDA" when textButton is missing, because optString returns an
            // empty string for absent keys.
            bannerButton.setText(AppUtils.isNullOrEmpty(json.optString("textButton")) ? "ENTENDA" : json.optString("textButton"));
            bannerAlerta.setVisibility(View.VISIBLE);

            // With no long text there is nothing to open, so the button is hidden; otherwise a tap
            // opens showAlertText with the same json.
            if (AppUtils.isNullOrEmpty(json.optString("text"))) {
                bannerButton.setVisibility(View.GONE);
            } else {
                bannerButton.setOnClickListener(v ->
                        showAlertText(json,v));
            }
        }
    }

    /**
     * Opens the dialog for filing this deliberation in folders. It loads rows through
     * loadFavoritos, lets the user tick rows or clear them all, and saves on SALVAR. The
     * new-folder icon saves the current ticks first, then replaces this dialog with the new-folder
     * dialog.
     */
    private void showFavoritoDialog(){

        LayoutInflater inflater =
                LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.lightbox_adicionar_favorito_item, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.AlertDialog);
        dialogBuilder.setView(dialogView);
        final ImageView imgNovo = (ImageView) dialogView.findViewById(R.id.imgNovo);

        final RecyclerView rvFavItens = (RecyclerView) dialogView.findViewById(R.id.rv_pasta_itens);
        final TextView desmarcarTodos = (TextView) dialogView.findViewById(R.id.desmarcarTodos);

        rvFavItens.setHasFixedSize(true);

        desmarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clearing a row that was ticked counts as a change, so clearing a selection
                // that is already empty leaves SALVAR uncoloured.
                for (Snapshot favorito : (List<Snapshot>) favoritoItens) {
                    if (favorito.getVisible()) {
                        favoritoAlterado = true;
                    }

                    favorito.setVisible(false);
                }

                // The adapter is given the same list back so it redraws with every row unticked.
                pastaAdapter.setItems(favoritoItens);

                if (favoritoAlterado) {
                    favoritoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.azul));
                }

                // Nothing is left to clear, so this stays disabled until a real row is clicked
                // again.
                desmarcarTodos.setEnabled(false);
            }
        });


        imgNovo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This dialog is dismissed without its own SALVAR, so ticks made here are written
                // before switching, or they would be lost.
                saveFavoritos();
                showNovaPastaDialog("padrao");
                favoritoDialog.dismiss();
            }
        });


        LinearLayoutManager llFavItens = new LinearLayoutManager(context);
        llFavItens.setOrientation(LinearLayoutManager.VERTICAL);
        rvFavItens.setLayoutManager(llFavItens);

        // Rows are reloaded on every open, so ticks left unsaved by an earlier CANCELAR are
        // dropped.
        favoritoItens = loadFavoritos(delId);

        // Enables clear-all when at least one loaded row is already ticked.
        for (Snapshot favorito : (List<Snapshot>) favoritoItens) {
            if (favorito.getVisible()) {
                desmarcarTodos.setEnabled(true);
                break;
            }
        }

        // Reset after loading so a freshly opened dialog starts with no changes.
        favoritoAlterado = false;

        pastaAdapter = new FavoriteSelectAdapter(context, favoritoItens);
        pastaAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click on the blank editable row is not counted as a change.
                if (!((Snapshot) favoritoItens.get(position)).getEditable()) {
                    favoritoAlterado = true;

                    // A click can arrive before the dialog exists or while it is not showing, so
                    // the colour change is guarded.
                    if (favoritoDialog != null && favoritoDialog.isShowing()) {
                        favoritoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.azul));
                    }

                    desmarcarTodos.setEnabled(true);
                }
            }
        });

        rvFavItens.setAdapter(pastaAdapter);

        // CANCELAR only closes the dialog, so any ticks not yet saved are dropped.
        dialogBuilder.setCancelable(false)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton("SALVAR", null);

        favoritoDialog = dialogBuilder.create();

        favoritoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reapplies the blue colour when a change was flagged before the dialog appeared.
                if (favoritoAlterado) {
                    favoritoDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.azul));
                }

                Button b = favoritoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveFavoritos();
                        favoritoDialog.dismiss();
                    }
                });
            }
        });

        favoritoDialog.show();
    }

    /**
     * Replaces every stored link between this deliberation and folders with one link for each
     * ticked row. It deletes all deliberacao links for delId, then for each visible row inserts a
     * ResourceMetadata holding the current UTC time and the row's revision, and sets that folder's
     * start minute to 0. Any exception is sent to Sentry and stops the loop, keeping the links
     * written up to that point.
     */
    private void saveFavoritos(){
        // Takes the adapter's list so the ticks shown in the dialog are the ones saved.
        favoritoItens =  pastaAdapter.getItems();

        FavoritoPastaItemDao adapter=null;
        try {

            adapter = new FavoritoPastaItemDao(context);
            adapter.open();

            // Because all links are deleted and then rewritten, unticked rows lose their link with
            // no per-row check, and saving with nothing ticked leaves no links.
            adapter.deleteByTipoAndTipoId("deliberacao",delId);

            for (Snapshot item : (List<Snapshot>) favoritoItens) {
                if (item.getVisible()){

                    ResourceMetadata favorito = new ResourceMetadata();
                    favorito.setSubtitle("deliberacao");
                    favorito.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    favorito.setRevision(item.getRevision());
                    favorito.setPriority(delId);

                    adapter.insert(favorito);

                    PastaDao adapterSchedule = new PastaDao(context);
                    adapterSchedule.open();
                    // The row's revision is used as the folder id to look up and update that
                    // folder.
                    Schedule atualizarSchedule = adapterSchedule.findById(item.getRevision());
                    atualizarSchedule.setStartMinute(0);
                    adapterSchedule.update(atualizarSchedule);

                    adapterSchedule.close();
                }
            }

        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (adapter != null)
                adapter.close();
        }

    }


    /**
     * Inserts a new folder for the current user with the given icon and name, then links this
     * deliberation to it. The folder's page size is one more than that of the last folder in
     * lstPastas, or 1 when the list is empty; for example, a last folder with page size 4 gives 5.
     * On any exception it reports to Sentry and returns false, and SalvarPastaClickListener then
     * keeps the dialog open.
     */
    final Boolean createPasta(List lstPastas, String iconName, String inputText)
    {
        PastaDao adapter=null;
        boolean result = false;
        try {
            adapter = new PastaDao(context);
            adapter.open();

            Schedule pasta = new Schedule();
            pasta.setLabel(iconName);
            pasta.setStartMinute(0);
            pasta.setPageSize(lstPastas.size()>0?1+((Schedule)lstPastas.get(lstPastas.size()-1)).getPageSize():1);
            pasta.setPageNumber(0);
            pasta.setSuffix(inputText);
            pasta.setEndHour(0);
            pasta.setEndMinute(userSession.getTermNumber());
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");

            // The id returned by insert becomes the folder's start hour, which is then used as the
            // revision of the new link.
            pasta.setStartHour(adapter.insert(pasta).intValue());

            // The link is written with a second DAO after the folder insert; if that step throws,
            // the folder row already exists while the result is false.
            FavoritoPastaItemDao adapterItemPasta = new FavoritoPastaItemDao(context);
            adapterItemPasta.open();

            ResourceMetadata favorito = new ResourceMetadata();
            favorito.setSubtitle("deliberacao");
            favorito.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            favorito.setRevision(pasta.getStartHour());
            favorito.setPriority(delId);

            adapterItemPasta.insert(favorito);

            adapterItemPasta.close();

            result = true;

        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();

            result = false;

        } finally {
            if (adapter != null)
                adapter.close();
        }

        return result;
    }

    /**
     * Recolours the toolbar, the backgrounds, the labels and the card borders for dark or light
     * mode. Both branches set the same views, so either mode fully replaces the other's palette.
     * statusText is left out because loadDeliberacao colours it by status.
     */
    private void applyTheme(){

        if (AppUtils.isDarkMode(context)){

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable drawable = toolbar.getNavigationIcon();
            // The null check covers a toolbar that has no navigation icon.
            if (drawable != null) {
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

            assuntoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            dataPubText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            observacaoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            numeroText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

            cardAneIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardDelIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            resumoRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            resumoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            deliberacaoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            anexoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            anotacoesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }

            assuntoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            dataPubText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            observacaoText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            numeroText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            cardAneIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardDelIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            resumoRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));

            resumoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            deliberacaoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            anexoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            anotacoesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));

        }
    }

    /**
     * Opens the new-folder dialog with a name field and an icon area, starting from revisionImg as
     * the icon name. The soft keyboard is forced up for the name field, and tapping the icon area
     * opens showIconPicker and hides the keyboard. Both buttons get null listeners here;
     * NovaPastaShowListener replaces their click handlers once the dialog is shown, so the dialog
     * closes only when those handlers dismiss it.
     */
    public void showNovaPastaDialog(String revisionImg){

        this.iconName = revisionImg;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.lightbox_nova_pasta_favorito,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.item_text);
        final ImageView imgFolder = (ImageView)dialogView.findViewById(R.id.img_folder);
        final RelativeLayout relImagem = (RelativeLayout)dialogView.findViewById(R.id.relImagem);

        edt.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        relImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconPicker(imgFolder);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        dialogBuilder.setCancelable(false)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);

        // Stored in the field before show so the show listener and the button listeners can reach
        // it through the activity.
        novaPastaDialog = dialogBuilder.create();

        novaPastaDialog.setOnShowListener(new NovaPastaShowListener(this, edt));

        novaPastaDialog.show();
    }

    /**
     * Reads the record by id, fills the number, observation, status, date and subject views,
     * builds the notes helper and stores the numbers used for PDF names. Status is orange for
     * PENDENTE, green for EM VIGOR and red for any other value, compared in upper case. The annex
     * card is hidden when the description is empty, and the observation when the due date is
     * empty. Any exception is reported to Sentry and leaves the views as inflated.
     */
    public void loadDeliberacao(Integer id) {
        DeliberacaoDao adapter = null;
        try {

            adapter = new DeliberacaoDao(context);
            adapter.open();

            Fee del = adapter.findById(id);
            numeroDeliberacao = del.getSurcharge();
            sequenciaDeliberacao = del.getDiscount();

            // The helper is built from the field delId rather than from id; onCreate sets delId
            // just before calling, so the two match.
            anotacoesAdapter = new NoteListBuilder(context,"deliberacao",delId,"Deliberação "+numeroDeliberacao, rootLayout);

            // The number is padded to 4 characters for display, while the PDF names pad it to 3.
            numeroText.setText(AppUtils.padLeft(del.getSurcharge().toString(),4));
            observacaoText.setText(del.getDueDate());
            statusText.setText(del.getStatus());
            dataPubText.setText(del.getReceipt());
            assuntoText.setText(del.getPaymentDate());

            if (del.getStatus().toUpperCase().equals("PENDENTE")){
                statusText.setTextColor(getResources().getColor(R.color.laranja));
            } else if (del.getStatus().toUpperCase().equals("EM VIGOR")){
                statusText.setTextColor(getResources().getColor(R.color.verde));
            } else {
                statusText.setTextColor(getResources().getColor(R.color.vermelho));
            }

            if (del.getDescription().equals("")){
                cardAneIntegra.setVisibility(View.GONE);
            }

            if (del.getDueDate().equals("")){
                observacaoText.setVisibility(View.GONE);
                observacaoLayout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        } finally {
            if (adapter != null)
                adapter.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the views inflate with it.
        boolean isDark = AppUtils.isDarkMode(getApplicationContext());
        int selectedTheme = isDark ? R.style.AppThemeDark : R.style.AppTheme;
        setTheme(selectedTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliberacao_detalhe);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        qapText = (TextView)findViewById(R.id.lblQap);

        // Several helpers below take context, so it has to be set before they run.
        context = this;

        qapText.setText(AppUtils.getAppTitle(this));

        cardResumo = (CardView) findViewById(R.id.cvResumo);
        cardDelIntegra = (CardView) findViewById(R.id.cvDelIntegra);
        cardAneIntegra = (CardView) findViewById(R.id.cvAneIntegra);
        arrowResumo = (ImageView) findViewById(R.id.arrowResumo);
        resumoCardLabel = (TextView) findViewById(R.id.lblResumoCard);
        deliberacaoCardLabel = (TextView) findViewById(R.id.lblDeliberacaoCard);
        anexoCardLabel = (TextView) findViewById(R.id.lblAnexoCard);
        bannerAlerta = (RelativeLayout) findViewById(R.id.bannerAlerta);
        bannerButton = (TextView) findViewById(R.id.bannerAlertaBotao);
        bannerText = (TextView) findViewById(R.id.textBannerAlerta);

        scrollDetalhe = (ScrollView) findViewById(R.id.scrollDetalhe);

        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        tableLayout = (TableLayout) findViewById(R.id.table);
        favIcon = (ImageView) findViewById(R.id.fav);

        numeroText = (TextView) findViewById(R.id.lblNumero);
        dataPubText = (TextView) findViewById(R.id.lblDataPub);
        statusText = (TextView) findViewById(R.id.lblStatus);
        assuntoText = (TextView) findViewById(R.id.lblAssunto);
        observacaoText = (TextView) findViewById(R.id.lblObservacao);
        resumoRow = (TableRow) findViewById(R.id.txtResumo);
        observacaoLayout = (RelativeLayout) findViewById(R.id.cvObservacao);

        anotacoesLayout = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        arrowAnotacoes = (ImageView) findViewById(R.id.arrowAnotacoes);
        anotacoesLabel = (TextView) findViewById(R.id.lblMinhasAnotacoesCard);
        cardAnotacoes = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        cardTxtAnotacoes = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);

        userSession = new UserSession(context).getUser();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle params = intent.getExtras();
            SentryNavigation.reportNavigation(context,new UserSession(context).getUser().getTermNumber(),params);
            if (params != null) {
                // Bundle.getInt gives 0 for a missing key, so an absent fpa_id leaves no folder
                // locked.
                delId = params.getInt("del_id");
                fpaId = params.getInt("fpa_id");
                loadDeliberacao(delId);
                HistoryStore.saveHistory(context,new UserSession(context).getUser().getTermNumber(), "deliberacao", delId);

                // With the anotacao flag the notes card opens, and after 700 ms, which leaves time
                // for layout, the view scrolls it near the top.
                if (params.getBoolean("anotacao")){
                    cardTxtAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);
                    scrollDetalhe.postDelayed(new Runnable() { public void run() {
                        int hStatusBar = scrollDetalhe.getScrollY();
                        int local[] = new int[2];
                        cardAnotacoes.getLocationOnScreen(local);
                        // The card's screen y plus the current scroll gives its position in the
                        // content, and subtracting 100 density-scaled pixels leaves room above it.
                        scrollDetalhe.smoothScrollTo(local[0],local[1]+hStatusBar-AppUtils.scaleByDensity(100));
                    }}, 700 );
                }
            }
        }

        cardResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Summary and its arrow toggle together between visible and gone.
                if (resumoRow.getVisibility() == View.VISIBLE) {
                    resumoRow.setVisibility(View.GONE);
                    arrowResumo.setVisibility(View.GONE);
                } else {
                    resumoRow.setVisibility(View.VISIBLE);
                    arrowResumo.setVisibility(View.VISIBLE);
                }
            }
        });

        cardDelIntegra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The PDFs open only when a connection is present; offline a toast asks the user
                // to connect.
                if (new NetworkChecker(context).isConnected()) {

                    // The file name joins sequenciaDeliberacao with numeroDeliberacao padded to 3
                    // characters; both fields are set by loadDeliberacao.
                    String delFile =  "deliberacao_"+sequenciaDeliberacao+"_"+AppUtils.padLeft(numeroDeliberacao.toString(),3)+".pdf";
                    // The URL carries sha256Hex of the file name as hash and a locally stored
                    // value as v; the viewer receives both the URL and the file name.
                    String docUrl = "https://static.files.example/pdfs/deliberacoes/" + delFile + "?hash="+AppUtils.sha256Hex(delFile)+"&v="+LocalDbUtil.readDefaultValue(context);

                    Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                    Bundle params = new Bundle();
                    params.putString("pdf",docUrl);
                    params.putString("arquivo",delFile);

                    pdfIntent.putExtras(params);
                    startActivity(pdfIntent);
                } else {
                    Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                }
            }
        });

        cardAneIntegra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new NetworkChecker(context).isConnected()) {

                    // Same naming as the main PDF, with A placed before the extension.
                    String anexoFile =  "deliberacao_"+sequenciaDeliberacao+"_"+AppUtils.padLeft(numeroDeliberacao.toString(),3)+"A.pdf";

                    String anexoUrl = "https://static.files.example/pdfs/deliberacoes/" + anexoFile + "?hash="+AppUtils.sha256Hex(anexoFile)+"&v="+LocalDbUtil.readDefaultValue(context);

                    Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                    Bundle params = new Bundle();
                    params.putString("pdf",anexoUrl);
                    params.putString("arquivo",anexoFile);

                    pdfIntent.putExtras(params);
                    startActivity(pdfIntent);
                } else {
                    Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                }
            }
        });

        cardAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the notes card scrolls to it, while closing it leaves the scroll where
                // it is.
                if (cardTxtAnotacoes.getVisibility() == View.VISIBLE) {
                    cardTxtAnotacoes.setVisibility(View.GONE);
                    arrowAnotacoes.setVisibility(View.GONE);
                } else {
                    cardTxtAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);
                    // The short delay lets the card become visible before its position is
                    // measured.
                    scrollDetalhe.postDelayed(new Runnable() { public void run() {
                        int hStatusBar = scrollDetalhe.getScrollY();
                        int local[] = new int[2];
                        cardAnotacoes.getLocationOnScreen(local);
                        scrollDetalhe.smoothScrollTo(local[0],local[1]+hStatusBar-AppUtils.scaleByDensity(100));
                    }}, 100 );
                }
            }
        });

        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritoDialog();
            }
        });

        // Applied last, after every view and the toolbar's up icon exist.
        applyTheme();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the activity with no check of its id.
        finish();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Started after onCreate has set delId and bound the banner views; its result is passed to
        // showBanner.
        loadTask = SyncHelper.createAlertTask(context,"deliberacao",delId,
                alerta -> showBanner(alerta)).execute(new String[0]);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Notes are reloaded on every resume, not only at creation, so the list is refreshed
            // whenever the screen comes back.
            anotacoesAdapter.loadNotes(anotacoesLayout);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

}
