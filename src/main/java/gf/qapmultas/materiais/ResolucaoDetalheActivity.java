/*
 * Shows the detail screen for one resolution record, whose id arrives in the launching intent, and
 * lets the user open its PDFs and file it into favorite folders. onCreate binds the views, reads
 * the extras and calls loadResolucao, which fills the shared fields resolucaoDetails,
 * resolucaoNumber and resolucaoYear. The PDF openers and click listeners build file names and
 * download URLs from those fields and pass both to PDFViewActivity. The favorites flow runs from
 * showFavoritesDialog through loadFolders and the shared folders list to saveFavorites, with
 * showNewFolderDialog, showIconPicker and createFolder for adding a folder. onPostCreate starts a
 * banner fetch that reports to showBanner, and onResume reloads notes through the controller that
 * loadResolucao creates.
 */
package gf.qapmultas.materiais;

import android.app.Activity;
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
import android.widget.CheckBox;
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

import util.AppUtils;
import app.util.DocumentHelper;
import app.util.IconHelper;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.SyncHelper;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;

import org.json.JSONObject;

import app.model.DeadlineStatus;
import app.model.Term;

import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;

import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.ResolucaoDao;
import app.db.SentryNavigation;

import listener.OnItemClickListener;

import app.notes.NoteListBuilder;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

        public class ResolucaoDetalheActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate before any view work, and used for every DAO, dialog,
     * preference and intent in the class.
     */
    Context context;
    /**
     * Resolution id read from the "res_id" extra; it keys the record load, the notes, the history
     * entry, the banner request and every folder link written here.
     */
    Integer resId;
    /**
     * Current user from the session; its getTermNumber() is the owner key used when listing
     * folders, setting a new folder's owner field and saving history.
     */
    Term userData;
    AlertDialog alertDialog = null;
    CardView cardResumo, cardQap, cardDocRelacionadas, cardIntegra, cardAnexoIntegra, cardTxtDocRelacionadas, cardTxtAnexo, cardAnotacoes, cardTxtAnotacoes;
    TextView lblResumoCard, lblResolucaoQapCard, lblResolucaoCard, lblAnexoCard, lblNormasCard, lblMinhasAnotacoesCard;
    TextView numberText, dateText, statusText, subjectText, historyText;
    RelativeLayout layout, bannerLayout;
    LinearLayout layoutDocumentos, layoutAnexos, layoutAnotacoes;
    TableLayout table;
    Toolbar toolbar;
    TableRow rowResumo, rowDocumentos;
    ImageView arrowResumo, arrowDocRelacionadas, arrowAnexos, arrowAnotacoes, favoriteButton;
    /**
     * Holds the banner task started in onPostCreate; showBanner sets it back to null once a
     * response arrives.
     */
    AsyncTask bannerTask = null;
    TextView qapLabel, bannerText, bannerButton;
    ScrollView scrollView;
    /**
     * Record loaded by loadResolucao; later click handlers read its description, phase and status
     * code again, so it must be set before those cards are tapped.
     */
    DeadlineStatus resolucaoDetails;
    /**
     * resolucaoNumber comes from the record's phase and resolucaoYear is parsed from its
     * description date; both pick the PDF file names, with 1998 as the year that switches the
     * naming scheme.
     */
    Integer resolucaoNumber, resolucaoYear;
    /**
     * Dialogs are kept in fields so the anonymous listeners can reach their buttons and dismiss
     * them after creation.
     */
    AlertDialog iconPickerDialog, folderNameDialog, favoritesDialog;
    String selectedFolderIcon; // ícone escolhido para a nova pasta
    /**
     * Icon names shown in the picker grid, reloaded on each showIconPicker call and indexed by the
     * grid position on click.
     */
    ArrayList icons  = null;
    FolderIconAdapter iconsAdapter = null;
    FavoriteSelectAdapter favoritesAdapter = null;
    /**
     * Folder rows shown in the favorites dialog; loadFolders replaces it when the dialog opens and
     * saveFavorites replaces it with the adapter's current items.
     */
    List folders = new ArrayList();
    /**
     * Folder id from the "fpa_id" extra; zero means no folder is pinned, and a positive value
     * moves the matching folder to the top of the list and locks it.
     */
    Integer fpaId = 0;
    /**
     * Becomes true once the user changes any selection in the favorites dialog, and only then is
     * the SALVAR button tinted blue.
     */
    Boolean foldersChanged = false;
    /**
     * Created in loadResolucao and used in onResume, so it stays null if the record load fails
     * before it is built.
     */
    private NoteListBuilder annotationsController;

    /**
     * Opens a grid of folder icons; picking one shows it in iconTarget, stores its name in
     * selectedFolderIcon for createFolder and closes the picker.
     */
    private void showIconPicker(final ImageView iconTarget) {
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context);
        prompts.setView(lightbox);
        GridView grid = (GridView) lightbox.findViewById(R.id.grid);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The position indexes the same icons list given to the adapter, so the drawable
                // and the stored name refer to the same entry.
                iconTarget.setImageDrawable(IconHelper.getFolderIcon(context, (String) icons.get(position)));
                selectedFolderIcon = (String) icons.get(position);
                iconPickerDialog.dismiss();
            }
        });

        // The listener above only runs after the dialog is shown, by which time icons and the
        // adapter are set here.
        icons = IconHelper.getFolderNames();
        iconsAdapter = new FolderIconAdapter(context, icons);
        grid.setAdapter(iconsAdapter);

        prompts.setCancelable(true);
        iconPickerDialog = prompts.create();
        iconPickerDialog.show();

    }

    /**
     * Builds the list for the favorites dialog: the user's "resolucao" folders with flags for
     * itemId, the pinned folder moved first, and a blank editable row inserted before the first
     * folder that is neither visible nor locked.
     */
    private List loadFolders(Integer itemId) {
        PastaDao pastaDao = null;
        List listaPastas = new ArrayList();

        try {

            pastaDao = new PastaDao(context);
            pastaDao.open();

            // Any exception from here on is only logged, so the caller gets whatever list was
            // built so far, an empty list if the query itself failed.
            listaPastas = pastaDao.listWithItemFlags(userData.getTermNumber(), "resolucao", itemId);

            // Stays at -1 unless a folder's revision equals fpaId; the loop stops at the first
            // match.
            Integer selected = -1;
                    for (Snapshot pasta : (List<Snapshot>) listaPastas) {
                if (fpaId > 0) {
                    if (pasta.getRevision().equals(fpaId)) {
                        selected = listaPastas.indexOf(pasta);
                        break;
                    }
                }
            }

            // If no folder's revision equals fpaId, no folder is pinned.
            if (fpaId > 0 && selected >= 0) {
                Snapshot favoriteFolder = ((Snapshot) listaPastas.get(selected));
                // Removing and re-adding at index 0 pins the folder at the top; the locked flag
                // keeps it out of the placeholder search below.
                listaPastas.remove(favoriteFolder);
                favoriteFolder.setLocked(true);
                listaPastas.add(0, favoriteFolder);
            }

            // Zero doubles as "not found" and "found at the top", so no placeholder row is added
            // in either case.
            Integer index = 0;

            for (Snapshot pasta : (List<Snapshot>)listaPastas) {
                // Example: visible A, visible B, hidden C gives index 2, so the list becomes A, B,
                // blank row, C.
                if (!pasta.getVisible() && !pasta.getLocked()) {
                    index = listaPastas.indexOf(pasta);
                    break;
                }
            }

            // The inserted Snapshot is marked editable, which makes the adapter click handler in
            // showFavoritesDialog skip it.
            if (index > 0) {
                Snapshot newFolder = new Snapshot();
                newFolder.setEditable(true);
                listaPastas.add(index, newFolder);
            }

        }
        catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally { if (pastaDao != null) pastaDao.close(); }

        return listaPastas;
    }

    /**
     * Picks the dark or light color and border resources for the toolbar, backgrounds, texts and
     * cards; both branches style the same views and must be changed together.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            table.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable upArrow = toolbar.getNavigationIcon();
            // The navigation icon can be null, so it is tinted only when present.
            if (upArrow != null) upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            subjectText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            dateText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            historyText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            numberText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

            cardAnexoIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardQap.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtAnexo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardTxtAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            rowResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            lblResumoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblResolucaoQapCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblResolucaoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblAnexoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblNormasCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            lblMinhasAnotacoesCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            table.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            subjectText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            dateText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            historyText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            numberText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));

            cardAnexoIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardQap.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtDocRelacionadas.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtAnexo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardTxtAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            rowResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));

            lblResumoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblResolucaoQapCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblResolucaoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblAnexoCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblNormasCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            lblMinhasAnotacoesCard.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }

    }

    /**
     * Opens the full text PDF when online and shows a toast otherwise. From 1998 on the name is
     * "resolucao_" plus the number padded to three; earlier years also carry the year, so year
     * 1995 number 12 gives "resolucao_1995_" + padLeft("12", 3) + ".pdf".
     */
    public void openIntegraPdf(){

        if (new NetworkChecker(context).isConnected()) {

            // The URL appends a SHA-256 hex of the file name and a value read through LocalDbUtil
            // as query parameters, and PDFViewActivity gets both the URL and the bare file name.
            if (resolucaoYear >= 1998) {

                //Cria nome do arquivo a ser aberto
                String arquivo = "resolucao_" + AppUtils.padLeft(resolucaoNumber.toString(), 3) + ".pdf";

                //Cria URL para download do arquivo a ser aberto
                String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                //Inicia activity
                Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                Bundle b = new Bundle();
                b.putString("pdf", pdfURL);
                b.putString("arquivo", arquivo);
                pdfIntent.putExtras(b);
                startActivity(pdfIntent);

            } else {

                String resolucaoAction = resolucaoYear + "_" + AppUtils.padLeft(resolucaoNumber.toString(), 3);

                //Cria nome do arquivo a ser aberto
                String arquivo = "resolucao_" + resolucaoAction + ".pdf";

                //Cria URL para download do arquivo a ser aberto
                String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                //Inicia activity
                Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                Bundle b = new Bundle();
                b.putString("pdf", pdfURL);
                b.putString("arquivo", arquivo);
                pdfIntent.putExtras(b);
                startActivity(pdfIntent);
            }

        } else {
            Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the "resolucao_qap_" PDF with the same online check, URL format and extras as
     * openIntegraPdf.
     */
    public void openQapPdf(){

        if(new NetworkChecker(context).isConnected()){

            if (resolucaoYear >= 1998) {

                // From 1998 on, numbers above 999 are padded to four characters and the rest to
                // three, so 1000 and 42 follow different padding widths.
                if (resolucaoNumber > 999) {

                    //Cria nome do arquivo a ser aberto
                    String arquivo = "resolucao_qap_" + AppUtils.padLeft(resolucaoNumber.toString(), 4) + ".pdf";

                    //Cria URL para download do arquivo a ser aberto
                    String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                    //Inicia activity
                    Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("pdf", pdfURL);
                    b.putString("arquivo", arquivo);
                    pdfIntent.putExtras(b);
                    startActivity(pdfIntent);
                } else {
                    //Cria nome do arquivo a ser aberto
                    String arquivo = "resolucao_qap_" + AppUtils.padLeft(resolucaoNumber.toString(), 3) + ".pdf";

                    //Cria URL para download do arquivo a ser aberto
                    String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                    //Inicia activity
                    Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("pdf", pdfURL);
                    b.putString("arquivo", arquivo);
                    pdfIntent.putExtras(b);
                    startActivity(pdfIntent);
                }

            } else {

                // Before 1998 the name carries the year and a three-character number, with no
                // four-character case.
                String resolucaoAction = resolucaoYear + "_" + AppUtils.padLeft(resolucaoNumber.toString(), 3);

                //Cria nome do arquivo a ser aberto
                String arquivo = "resolucao_qap_" + resolucaoAction + ".pdf";

                //Cria URL para download do arquivo a ser aberto
                String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                //Inicia activity
                Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                Bundle b = new Bundle();
                b.putString("pdf", pdfURL);
                b.putString("arquivo", arquivo);
                pdfIntent.putExtras(b);
                startActivity(pdfIntent);
            }

        }else{
            Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Non-cancelable notice shown before opening a PDF while the "checkResolucaoQAP" preference is
     * not "ok"; file is the tag "qap" or "integra", and any other value opens nothing.
     */
    public void showOpenFileWarning(final String file){
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_nao_exibir_novamente, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context);
        prompts.setView(lightbox);
        TextView txt = (TextView) lightbox.findViewById(R.id.txt);
        final CheckBox check = (CheckBox) lightbox.findViewById(R.id.check);

        txt.setText(Html.fromHtml(getResources().getString(R.string.msgSaibaMaisResolucaoQAP)));
        check.setChecked(false);

        prompts.setCancelable(false)
                .setNegativeButton("VOLTAR", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                })
                .setPositiveButton("OK, ABRIR ARQUIVO", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // Saving "ok" makes the card listeners in onCreate skip this notice next
                        // time; an unchecked box writes an empty value, so the notice keeps
                        // showing.
                        if(check.isChecked()){
                            SettingsStore.savePreference(context, "checkResolucaoQAP", "ok");
                        }else{
                            SettingsStore.savePreference(context, "checkResolucaoQAP", "");
                        }

                        if(file.equals("qap"))
                            openQapPdf();
                        else if(file.equals("integra"))
                            openIntegraPdf();
                    }
        });
        alertDialog = prompts.create();
        // display the prompts
        alertDialog.show();
    }

    /**
     * Asks for a folder name, stores icon as the default choice, and raises the keyboard as soon
     * as the dialog is built.
     */
    public void showNewFolderDialog(String icon) {
        selectedFolderIcon = icon;
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_nova_pasta_favorito, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context);

        prompts.setView(lightbox);

        final EditText edit = (EditText) lightbox.findViewById(R.id.item_text);
        final ImageView icon_folder = (ImageView) lightbox.findViewById(R.id.img_folder);
        final RelativeLayout lightbox_folder = (RelativeLayout) lightbox.findViewById(R.id.relImagem);

        // as soon as the popup comes up, reveal the keyboard by default
        edit.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Tapping the icon area opens the picker, which updates both the preview image and
        // selectedFolderIcon, and hides the keyboard behind it.
        lightbox_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconPicker(icon_folder);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The null listeners only create the buttons; the real handlers are set in onShow, because
        // getButton returns null before the dialog is shown.
        prompts.setCancelable(false)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);

        folderNameDialog = prompts.create();

        // Replacing the button's view listener stops AlertDialog from closing on every press, so
        // the dialog stays open on validation errors and closes only through the dismiss calls
        // below.
        folderNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                folderNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                folderNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // The user's folders are read on each SALVAR press so the duplicate check
                        // and the new folder's order value use current data.
                        PastaDao pastaDao = null;
                        List pastas = null;

                        try {

                            pastaDao = new PastaDao(context);
                            pastaDao.open();

                            pastas = pastaDao.listByUsuario(userData.getTermNumber());

                        } catch (Exception exception) {
                            Sentry.captureException(exception);
                            exception.printStackTrace();
                            // If the folder query fails, the handler returns with the dialog still
                            // open.
                            return;
                        } finally {
                            if (pastaDao != null) pastaDao.close();
                        }

                        // An empty name sets an error on the field; otherwise the name is compared
                        // by exact, case-sensitive match against every existing folder name held
                        // in getSuffix.
                        if (AppUtils.isNullOrEmpty(edit.getText().toString())) {
                            edit.setError("Digite um nome para a pasta");
                        } else {
                            boolean nomeJaExiste = false;

                            for (Schedule p : (List<Schedule>) pastas) {
                                if (edit.getText().toString().equals(p.getSuffix())) {
                                    nomeJaExiste = true;
                                    break;
                                }
                            }

                            if (nomeJaExiste) {
                                edit.setError("Nome já utilizado, tente um diferente");
                            } else {
                                // The dialog closes only when createFolder reports success, so a
                                // failed insert leaves the typed name in place.
                                if(createFolder(pastas, selectedFolderIcon, edit.getText().toString())) {
                                    folderNameDialog.dismiss();
                                }
                            }
                        }
                    }
                });

                folderNameDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        folderNameDialog.dismiss();
                    }
                });
            }
        });

        // display the prompts
        folderNameDialog.show();
    }

    /**
     * Loads the record by id, fills the header texts and decides which cards appear; any exception
     * skips the remaining steps, and the DAO is closed in every case.
     */
    public void loadResolucao(Integer id){
        ResolucaoDao resolucaoDao = null;
        try {
            resolucaoDao = new ResolucaoDao(context);
            resolucaoDao.open();

            resolucaoDetails = resolucaoDao.findById(id);
            resolucaoNumber = resolucaoDetails.getPhase();

            // Uses the resId field rather than the id parameter; onCreate passes resId, so both
            // are the same there.
            annotationsController = new NoteListBuilder(context, "resolucao", resId, "Resolução " + resolucaoNumber, layout);

            // Year parsing has its own catch so a bad date still lets the texts and cards below be
            // filled.
            try {
                resolucaoYear = AppUtils.parseYearFromDate(resolucaoDetails.getDescription());
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }

            numberText.setText(AppUtils.padLeft(resolucaoDetails.getPhase().toString(), 3));
            historyText.setText(resolucaoDetails.getNoticeText());
            statusText.setText(resolucaoDetails.currentStatus());
            dateText.setText(resolucaoDetails.getDescription());
            subjectText.setText(resolucaoDetails.getLabel());
            statusText.setTextColor(AppUtils.getStatusColor(context, resolucaoDetails.currentStatus()));

            // No check date hides the attachment card, while a status code together with a check
            // date only relabels it for a list of attachments.
            if (AppUtils.isNullOrEmpty(resolucaoDetails.getCheckDate()))
                cardAnexoIntegra.setVisibility(View.GONE);

            if (!AppUtils.isNullOrEmpty(resolucaoDetails.getStatusCode()) && !AppUtils.isNullOrEmpty(resolucaoDetails.getCheckDate()))
                lblAnexoCard.setText("Anexos desta Resolução");

            // Hiding the QAP card also changes cardIntegra's click in onCreate, which shows the
            // notice only while this card is visible.
            if (AppUtils.isNullOrEmpty(resolucaoDetails.getRemark()))
                cardQap.setVisibility(View.GONE);

            if (AppUtils.isNullOrEmpty(resolucaoDetails.getReminderMessage()))
                cardDocRelacionadas.setVisibility(View.GONE);

            // The reminder message is a comma-separated document list rendered into
            // layoutDocumentos.
            DocumentHelper.populateDocuments(context, layoutDocumentos, rowDocumentos, resolucaoDetails.getReminderMessage(), ",", true);

            // The status code holds the semicolon-separated attachment names used for the buttons.
            addAttachmentButtons(resolucaoDetails.getStatusCode());

        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
        } finally {
            if (resolucaoDao != null) resolucaoDao.close();
        }
    }

    /**
     * Adds one button per attachment name into a new vertical group appended to layoutAnexos; each
     * call appends another group.
     */
    public void addAttachmentButtons(final String anexos){

        if(AppUtils.isNullOrEmpty(anexos)) return;

        try {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Example: "Anexo I; Anexo II" is split on semicolons and each part trimmed, giving
            // buttons "Anexo I" and "Anexo II".
            final ArrayList<String> anexosUrls = new ArrayList<String>(Arrays.asList(anexos.trim().split(";")));

            for (int i = 0; i < anexosUrls.size(); i++) {

                View buttonView = getLayoutInflater().inflate(R.layout.item_button, null);
                TextView btn = (TextView) buttonView.findViewById(R.id.btn);
                btn.setText(anexosUrls.get(i).trim());
                // The captured index gives each button its file suffix, A1 for the first and A2
                // for the second.
                final int position = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String arquivo = "";

                        // The year is parsed again from the description at click time, and the
                        // name follows the same 1998 switch as the full text PDF, with "A" plus
                        // the button's index added.
                        if(AppUtils.parseYearFromDate(resolucaoDetails.getDescription()) >= 1998)
                            arquivo = "resolucao_" + AppUtils.padLeft(resolucaoDetails.getPhase().toString(), 3) + "A" + (position + 1) + ".pdf";
                        else
                            arquivo = "resolucao_" + AppUtils.parseYearFromDate(resolucaoDetails.getDescription()) + "_" + AppUtils.padLeft(resolucaoDetails.getPhase().toString(), 3) + "A" + (position + 1) + ".pdf";

                        //Cria URL para download do arquivo a ser aberto
                        String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));

                        //Inicia activity
                        Intent intent = new Intent(context, PDFViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("pdf", pdfURL);
                        b.putString("arquivo", arquivo);
                        intent.putExtras(b);
                        ((Activity) context).startActivity(intent);
                    }
                });

                layout.addView(buttonView);
            }
            layoutAnexos.addView(layout);
        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Inserts a new folder for the current user and links this resolution to it at once; returns
     * true only when both inserts finish without an exception.
     */
    final Boolean createFolder(List pastas, String icon, String name) {
        Boolean created = false;
        PastaDao pastaDao = null;

        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();

            Schedule pasta = new Schedule();
            pasta.setLabel(icon);
            pasta.setStartMinute(0);
            // The order value is one more than that of the last folder in the given list, or 1
            // when the list is empty; a last folder holding 4 gives 5.
            pasta.setPageSize((pastas.size() > 0) ? ((Schedule) pastas.get(pastas.size() - 1)).getPageSize() + 1 : 1);
            pasta.setPageNumber(0);
            pasta.setSuffix(name);
            pasta.setEndHour(0);
            // The owner field holds the user's term number, the same key listByUsuario is queried
            // with.
            pasta.setEndMinute(userData.getTermNumber());
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");

            // The id returned by insert is kept in startHour and becomes the link's revision
            // below.
            pasta.setStartHour(pastaDao.insert(pasta).intValue());
            FavoritoPastaItemDao favoritoPastaItemDao = new FavoritoPastaItemDao(context);
            favoritoPastaItemDao.open();

            // A link row ties the folder id, held as revision, to the resolution id, held as
            // priority, under the "resolucao" type with a UTC timestamp.
            ResourceMetadata favoritoPasta = new ResourceMetadata();
            favoritoPasta.setSubtitle("resolucao");
            favoritoPasta.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            favoritoPasta.setRevision(pasta.getStartHour());
            favoritoPasta.setPriority(resId);

            favoritoPastaItemDao.insert(favoritoPasta);
            favoritoPastaItemDao.close();

            created = true;
        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
        } finally {
            if (pastaDao != null) {
                pastaDao.close();
            }
        }
        return created;
    }

    /**
     * Replaces all folder links for this resolution with one link per folder currently marked
     * visible in the adapter, and resets startMinute on each such folder.
     */
    private void saveFavorites() {
        FavoritoPastaItemDao favoritoPastaItemDao = null;

        // The adapter's items become the shared list, so the dialog's in-memory state is what gets
        // stored.
        this.folders = favoritesAdapter.getItems();

        try {
            favoritoPastaItemDao = new FavoritoPastaItemDao(context);
            favoritoPastaItemDao.open();

            // Deleting first makes the loop below the full set of links: folders left unchecked
            // lose the resolution.
            favoritoPastaItemDao.deleteByTipoAndTipoId("resolucao", resId);

            for (Snapshot folder : (List<Snapshot>)this.folders) {
                if (folder.getVisible()) {
                    ResourceMetadata favoritoPasta = new ResourceMetadata();
                    favoritoPasta.setSubtitle("resolucao");
                    favoritoPasta.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    favoritoPasta.setRevision(folder.getRevision());
                    favoritoPasta.setPriority(resId);
                    favoritoPastaItemDao.insert(favoritoPasta);

                    // A separate folder DAO is opened and closed for each selected folder.
                    PastaDao pastaDao = new PastaDao(context);
                    pastaDao.open();

                    Schedule pasta = pastaDao.findById(folder.getRevision());
                    pasta.setStartMinute(0);
                    pastaDao.update(pasta);
                    pastaDao.close();
                }
            }

        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
        } finally {
            if (favoritoPastaItemDao != null) {
                favoritoPastaItemDao.close();
            }
        }
    }

    /**
     * No menu is inflated here; returning true still shows the action bar menu, which holds no
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Any selected item, including the up arrow enabled in onCreate, closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Shows the banner's full "text" field as HTML in a non-cancelable dialog whose only button
     * closes it.
     */
    private void showAlertText(final JSONObject response, View v) {
        View lightbox = LayoutInflater.from(context).inflate(
                R.layout.lightbox_alert, null);

        AlertDialog.Builder prompts = new AlertDialog.Builder(context);

        prompts.setView(lightbox);

        TextView txtAlert = (TextView) lightbox.findViewById(R.id.txtTeste);
        // Cria uma mensagem com a descrição do alerta e formatação HTML
        txtAlert.setText(Html.fromHtml(response.optString("text")));

        prompts.setCancelable(false).setPositiveButton("OK, ENTENDI",
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        // Cria o lightbox
        AlertDialog alert = prompts.create();

        // Abre o lightbox
        alert.show();
    }

    /**
     * Receives the banner response; a null response hides the banner, otherwise its text, colors
     * and button come from the JSON fields.
     */
    private void showBanner(final JSONObject response) {
        bannerTask = null;

        if (response == null) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }

        bannerText.setText(Html.fromHtml(response.optString("shortText")));
        // optString returns an empty string for a missing key, and Color.parseColor throws on an
        // unparsable color string.
        bannerText.setTextColor(Color.parseColor(response.optString("fontColor")));
        bannerLayout.setBackgroundColor(Color.parseColor(response.optString("backgroundColor")));
        // An empty "textButton" falls back to "ENTENDA".
        bannerButton.setText(AppUtils.isNullOrEmpty(response.optString("textButton")) ? "ENTENDA" : response.optString("textButton"));
        bannerLayout.setVisibility(View.VISIBLE);

        // Without a full text there is nothing to open, so the button is hidden instead of wired.
        if (AppUtils.isNullOrEmpty(response.optString("text"))) {
            bannerButton.setVisibility(View.GONE);
        } else {
            bannerButton.setOnClickListener(v -> showAlertText(response, v));
        }
    }

    /**
     * Builds the folder picker for this resolution: rows from loadFolders, a deselect-all link, a
     * new-folder shortcut, and a SALVAR that calls saveFavorites.
     */
    private void showFavoritesDialog() {
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_adicionar_favorito_item, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context, R.style.AlertDialog);

        prompts.setView(lightbox);

        final ImageView shortcut = (ImageView) lightbox.findViewById(R.id.imgNovo);
        final RecyclerView rv_folders = (RecyclerView) lightbox.findViewById(R.id.rv_pasta_itens);
        final TextView deselectAll = (TextView) lightbox.findViewById(R.id.desmarcarTodos);
        rv_folders.setHasFixedSize(true);

        // Clears every folder's visible flag, refreshes the adapter, tints SALVAR only if
        // something was selected, and disables itself until a new selection.
        deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Snapshot folder : (List<Snapshot>) folders) {
                    if (folder.getVisible()) {
                        foldersChanged = true;
                    }

                    folder.setVisible(false);
                }

                favoritesAdapter.setItems(folders);

                if(foldersChanged) {
                    favoritesDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                }

                deselectAll.setEnabled(false);
            }
        });

        // Current selections are saved before the new-folder dialog opens, so they are not lost
        // when this dialog is dismissed.
        shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorites();
                showNewFolderDialog("padrao");
                favoritesDialog.dismiss();
            }
        });

        LinearLayoutManager llm3 = new LinearLayoutManager(context);
        llm3.setOrientation(LinearLayoutManager.VERTICAL);
        rv_folders.setLayoutManager(llm3);

        // Folders are reloaded on each open, so changes left unsaved by CANCELAR are dropped the
        // next time.
        folders = loadFolders(resId);

        // Deselect-all is enabled here only when at least one folder is already visible.
        for (Snapshot folder : (List<Snapshot>) folders) {
            if (folder.getVisible()) {
                deselectAll.setEnabled(true);
                break;
            }
        }

        // Reset after loading so the new dialog starts with SALVAR untinted.
        foldersChanged = false;

        favoritesAdapter = new FavoriteSelectAdapter(context, folders);

        favoritesAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Editable rows, the blank placeholder from loadFolders, do not count as a
                // selection change.
                if (!((Snapshot) folders.get(position)).getEditable()) {
                    foldersChanged = true;

                    // The tint needs a showing dialog, since getButton returns null before show.
                    if (favoritesDialog != null && favoritesDialog.isShowing()) {
                        favoritesDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                    }

                    deselectAll.setEnabled(true);
                }
            }
        });

        rv_folders.setAdapter(favoritesAdapter);

        // CANCELAR only closes the dialog; flags already changed in memory are discarded by the
        // reload on the next open.
        prompts.setCancelable(false)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                })
                .setPositiveButton("SALVAR", null);

        favoritesDialog = prompts.create();

        // SALVAR is wired after show for the same reason as in showNewFolderDialog: the default
        // button would close the dialog before saveFavorites runs.
        favoritesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (foldersChanged) {
                    favoritesDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
                }

                favoritesDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveFavorites();
                        favoritesDialog.dismiss();
                    }
                });
            }
        });

        favoritesDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick up the dark or light style.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolucao_detalhe);

        // find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.toolbar);
        // set the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // context must be set before the views are used, since applyTheme, loadResolucao and the
        // listeners all go through it.
        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        scrollView = (ScrollView) findViewById(R.id.scrollDetalhe);
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerAlerta);
        bannerButton = (TextView) findViewById(R.id.bannerAlertaBotao);
        bannerText = (TextView) findViewById(R.id.textBannerAlerta);
        cardResumo = (CardView) findViewById(R.id.cvResumo);
        cardQap = (CardView) findViewById(R.id.cvResQAP);
        cardDocRelacionadas = (CardView) findViewById(R.id.cvDocRelacionadas);
        cardIntegra = (CardView) findViewById(R.id.cvResIntegra);
        cardAnexoIntegra = (CardView) findViewById(R.id.cvAneIntegra);
        rowDocumentos = (TableRow) findViewById(R.id.rowDocumentos);
        lblResumoCard = (TextView) findViewById(R.id.lblResumoCard);
        lblResolucaoQapCard = (TextView) findViewById(R.id.lblResolucaoQAPCard);
        lblResolucaoCard = (TextView) findViewById(R.id.lblResolucaoCard);
        lblAnexoCard = (TextView) findViewById(R.id.lblAnexoCard);
        lblNormasCard = (TextView) findViewById(R.id.lblNormasCard);
        arrowResumo = (ImageView) findViewById(R.id.arrowResumo);
        arrowDocRelacionadas = (ImageView) findViewById(R.id.arrowDocRelacionadas);
        arrowAnexos = (ImageView) findViewById(R.id.arrowAnexos);
        layout = (RelativeLayout) findViewById(R.id.layout);
        table = (TableLayout) findViewById(R.id.table);
        favoriteButton = (ImageView) findViewById(R.id.fav);
        numberText = (TextView) findViewById(R.id.lblNumero);
        dateText = (TextView) findViewById(R.id.lblDataPub);
        statusText = (TextView) findViewById(R.id.lblStatus);
        subjectText = (TextView) findViewById(R.id.lblAssunto);
        historyText = (TextView) findViewById(R.id.lblHistorico);
        rowResumo = (TableRow) findViewById(R.id.txtResumo);
        cardTxtDocRelacionadas = (CardView) findViewById(R.id.cvtxtDocRelacionadas);
        cardTxtAnexo = (CardView) findViewById(R.id.cvtxtAnexo);
        layoutDocumentos = (LinearLayout) findViewById(R.id.layoutDocumentos);
        layoutAnexos = (LinearLayout) findViewById(R.id.layoutAnexos);
        layoutAnotacoes = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        arrowAnotacoes = (ImageView) findViewById(R.id.arrowAnotacoes);
        lblMinhasAnotacoesCard = (TextView) findViewById(R.id.lblMinhasAnotacoesCard);
        cardAnotacoes = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        cardTxtAnotacoes = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);

        userData = new UserSession(context).getUser();

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = this.getIntent().getExtras();
            // Navigation is reported with the raw extras before they are checked for null.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), bundle);

            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so a missing "fpa_id" means no pinned
                // folder.
                resId = bundle.getInt("res_id");
                fpaId = bundle.getInt("fpa_id");
                loadResolucao(resId);

                HistoryStore.saveHistory(context, new UserSession(context).getUser().getTermNumber(), "resolucao", resId);

                // When opened for its notes, the notes card is expanded and the view scrolls to
                // it.
                if (bundle.getBoolean("anotacao")) {
                    cardTxtAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);

                    // The 700 ms delay lets the layout settle before the card's screen position is
                    // read.
                    scrollView.postDelayed(new Runnable() {
                        public void run() {

                            int scrollY = scrollView.getScrollY(); // For ScrollView
                            int[] xy = new int[2];
                            cardAnotacoes.getLocationOnScreen(xy);

                            // Target y is the card's screen y plus the current scroll minus a
                            // density-scaled 100; a card at 1500 with scroll 200 scrolls to 1700
                            // minus that offset.
                            scrollView.smoothScrollTo(xy[0], xy[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 700);
                }
            }
        }

        // Tapping the summary card toggles the summary row and its arrow together.
        cardResumo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowResumo.getVisibility() == View.VISIBLE) {
                    rowResumo.setVisibility(View.GONE);
                    arrowResumo.setVisibility(View.GONE);
                }else{
                    rowResumo.setVisibility(View.VISIBLE);
                    arrowResumo.setVisibility(View.VISIBLE);
                }
            }
        });

        cardQap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice appears until the user chooses to stop it; with the preference at
                // "ok" the QAP PDF opens at once.
                if(!SettingsStore.readPreference(context, "checkResolucaoQAP").equals("ok")) {
                    showOpenFileWarning("qap");
                }else{
                    openQapPdf();
                }
            }
        });

        cardDocRelacionadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtDocRelacionadas.getVisibility() == View.VISIBLE) {
                    cardTxtDocRelacionadas.setVisibility(View.GONE);
                    arrowDocRelacionadas.setVisibility(View.GONE);
                }else{
                    cardTxtDocRelacionadas.setVisibility(View.VISIBLE);
                    arrowDocRelacionadas.setVisibility(View.VISIBLE);
                }
            }
        });

        cardIntegra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice before the full text appears only while the QAP card is visible,
                // which loadResolucao decides from the record's remark.
                if (cardQap.getVisibility() == View.VISIBLE) {
                    if(!SettingsStore.readPreference(context, "checkResolucaoQAP").equals("ok")) {
                        showOpenFileWarning("integra");
                    }else{
                        openIntegraPdf();
                    }
                }else{
                    openIntegraPdf();
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritesDialog();
            }
        });

        cardAnexoIntegra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an attachment list the card opens a single "A.pdf" file directly; with
                // one it toggles the buttons from addAttachmentButtons.
                if(AppUtils.isNullOrEmpty(resolucaoDetails.getStatusCode())) {
                    if(new NetworkChecker(context).isConnected()) {
                        // Example: year 2005 and number 42 give "resolucao_" + padLeft("42", 3) +
                        // "A.pdf"; a year before 1998 adds the year and an underscore after the
                        // prefix.
                        String arquivo = (resolucaoYear >= 1998 ? "resolucao_" : "resolucao_" + resolucaoYear + "_") + AppUtils.padLeft(resolucaoNumber.toString(), 3) + "A.pdf";
                        String pdfURL = "https://static.docs-host.example/pdfs/resolucoes/" + arquivo + "?hash=" + AppUtils.sha256Hex(arquivo) + "&v=" + (LocalDbUtil.readDefaultValue(context));
                        Intent pdfIntent = new Intent(context, PDFViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("pdf", pdfURL);
                        b.putString("arquivo", arquivo);
                        pdfIntent.putExtras(b);
                        startActivity(pdfIntent);
                    }else{
                        Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if(cardTxtAnexo.getVisibility()==View.VISIBLE){
                        cardTxtAnexo.setVisibility(View.GONE);
                        arrowAnexos.setVisibility(View.GONE);
                    }else{
                        cardTxtAnexo.setVisibility(View.VISIBLE);
                        arrowAnexos.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Toggles the notes card; when opening it, it scrolls there after 100 ms with the same
        // offset as the launch scroll.
        cardAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cardTxtAnotacoes.getVisibility()==View.VISIBLE){
                    cardTxtAnotacoes.setVisibility(View.GONE);
                    arrowAnotacoes.setVisibility(View.GONE);
                }else{
                    cardTxtAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);

                    scrollView.postDelayed(new Runnable() {
                        public void run() {

                            int scrollY = scrollView.getScrollY(); // For ScrollView
                            int[] xy = new int[2];
                            cardAnotacoes.getLocationOnScreen(xy);

                            scrollView.smoothScrollTo(xy[0], xy[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 100);
                }
            }
        });

        // Runs last because it styles views bound above and cards whose visibility loadResolucao
        // may have changed.
        applyTheme();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The banner request is keyed by "resolucao" and resId, so it needs the extras read in
        // onCreate; its response goes to showBanner.
        bannerTask = SyncHelper.createAlertTask(context, "resolucao", resId, response ->  showBanner(response)).execute(new String[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Notes reload on every resume, so edits made in another screen show on return; a
            // missing controller raises an exception that the catch logs.
            annotationsController.loadNotes(layoutAnotacoes);
        } catch (Exception exception) {
            Sentry.captureException(exception);
            exception.printStackTrace();
        }
    }
}
