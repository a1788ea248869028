/*
 * Shows one portaria record, loaded from the local database by the por_id extra. It fills the
 * labels, hides the cards that have nothing to open, opens the full text or annex as a PDF, files
 * the record into favourite folders and shows the user's notes. onCreate binds the views and then
 * calls loadPortaria, which also builds the NoteListBuilder that onResume uses to reload notes.
 * The favourite flow runs showFavoritoDialog, which gets its checklist from loadFavoritoItens and
 * saves through saveFavoritoItens; showNovaPastaDialog, showIconPicker and
 * CreatePastaDialogListener handle a new folder. These steps share favoritoItens,
 * favoritosAdapter, changed, iconName and the dialog fields. onPostCreate starts an alert task
 * whose result goes to showBanner, and onDestroy cancels that task if it is still pending.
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

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.PortariaDao;
import app.db.SentryNavigation;
import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;
import listener.OnItemClickListener;
import app.model.Appeal;
import app.model.Term;
import app.notes.NoteListBuilder;
import util.AppUtils;
import app.util.IconHelper;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.SyncHelper;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PortariaDetalheActivity extends AppCompatActivity {

    /**
     * Assigned to the activity itself in onCreate; every DAO, dialog, toast and resource lookup
     * below goes through it, so none of them may run before that assignment.
     */
    Context context;
    Toolbar toolbar;
    TextView qapLabel, numeroLabel, dataPubLabel, statusLabel, assuntoLabel, observacaoLabel;
    TextView resumoCardLabel, portariaCardLabel, anexoCardLabel, minhasAnotacoesLabel;
    /**
     * portariaId and pastaId come from the launch extras, and a pastaId of 0 or less pins no
     * folder in the favourite list. portariaNumero and portariaAno are filled by loadPortaria and
     * form the PDF file names.
     */
    Integer portariaId, pastaId = 0, portariaNumero, portariaAno;
    private NoteListBuilder noteListBuilder;
    ImageView favButton;
    Term user;
    /**
     * Snapshot rows backing the open favourite dialog: folders whose getVisible flag means
     * checked, plus at most one placeholder marked editable by loadFavoritoItens.
     */
    List favoritoItens = new ArrayList();
    FavoriteSelectAdapter favoritosAdapter;
    /**
     * Held as fields so the anonymous listeners and CreatePastaDialogListener can reach each live
     * dialog and its buttons after show().
     */
    AlertDialog favoritoDialog, novaPastaDialog, iconePastaDialog;
    /**
     * Set when the user alters the checklist; it is what turns SALVAR blue. showFavoritoDialog
     * resets it to false on every build.
     */
    Boolean changed = false;
    /**
     * Filled by showIconPicker; the grid click handler reads the picked name from it by position.
     */
    ArrayList icons = null;
    FolderIconAdapter iconesAdapter = null;
    String iconName;
    TableLayout table;
    RelativeLayout rootLayout;
    CardView cardResumo, cardPorIntegra, cardAneIntegra, cardMinhasAnotacoes, cardMinhasAnotacoesTexto;
    TableRow resumoRow;
    RelativeLayout observacaoLayout, bannerAlertaLayout;
    ImageView arrowResumo, arrowAnotacoes;
    TextView bannerAlertaButton, bannerAlertaText;
    ScrollView scrollDetalhe;
    LinearLayout anotacoesLayout;
    /**
     * Alert task started in onPostCreate; showBanner clears it when the result arrives and
     * onDestroy cancels it while it is still set.
     */
    AsyncTask loadTask = null;

    /**
     * Reads the portaria by id through PortariaDao, keeps its number and year, creates the notes
     * builder, then fills the detail labels and shows or hides cards. Any exception is reported to
     * Sentry and printed, which leaves the remaining views as they were. The DAO is closed in the
     * finally block on every path.
     */
    public void loadPortaria(Integer portariaId) {
        PortariaDao portariaDao = null;
        try {
            portariaDao = new PortariaDao(context);
            portariaDao.open();

            Appeal portaria = portariaDao.findById(portariaId);

            // These two values become the number and year parts of both PDF file names built in
            // the card click handlers.
            portariaNumero = portaria.getCount();
            portariaAno = portaria.getPriority();

            // Passes the field this.portariaId rather than the parameter; the two match because
            // onCreate calls this with the field. The builder must exist before onResume calls
            // loadNotes.
            noteListBuilder = new NoteListBuilder(context, "portaria", this.portariaId, "Portaria " + portariaNumero, rootLayout);

            // As PortariaDao fills Appeal: reason = por_publicacao, judge = por_observacao,
            // result = por_status, decision = por_assunto, justification = por_anexo.
            // The number is padded on the left to a width of 4 characters.
            numeroLabel.setText(AppUtils.padLeft(portaria.getCount().toString(), 4));
            observacaoLabel.setText(portaria.getJudge());
            statusLabel.setText(portaria.getResult());
            dataPubLabel.setText(portaria.getReason());
            assuntoLabel.setText(portaria.getDecision());

            // Case-insensitive comparison, so "Publicada" and "PUBLICADA" both turn green; any
            // other status, including an empty one, turns red.
            if(portaria.getResult().toUpperCase().equals("PUBLICADA")){
                statusLabel.setTextColor(getResources().getColor(R.color.verde));
            }
            else {
                statusLabel.setTextColor(getResources().getColor(R.color.vermelho));
            }

            // Three independent checks can hide the full-text card: a cancelled status, or a
            // subject or observation that starts with the unavailability notice. Any one of them
            // is enough.
            if(portaria.getResult().toUpperCase().equals("CANCELADA")){
                cardPorIntegra.setVisibility(View.GONE);
            }

            if(portaria.getDecision().startsWith("O acesso ao conteúdo desta portaria está indisponível")){
                cardPorIntegra.setVisibility(View.GONE);
            }

            if(portaria.getJudge().startsWith("O acesso ao conteúdo desta portaria está indisponível")){
                cardPorIntegra.setVisibility(View.GONE);
            }

            // Only an exactly empty annex field hides the annex card; a blank made of spaces still
            // shows it.
            if(portaria.getJustification().equals("")){
                cardAneIntegra.setVisibility(View.GONE);
            }

            // An empty observation hides both its label and the layout around it, so no empty box
            // is left.
            if(portaria.getJudge().equals("")){
                observacaoLabel.setVisibility(View.GONE);
                observacaoLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (portariaDao != null)
                portariaDao.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        if(AppUtils.isDarkMode(getApplicationContext())) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portaria_detalhe);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // From here on, context is usable by the helpers and listeners below.
        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        cardResumo = (CardView) findViewById(R.id.cvResumo);
        cardPorIntegra = (CardView) findViewById(R.id.cvPorIntegra);
        cardAneIntegra = (CardView) findViewById(R.id.cvAneIntegra);
        arrowResumo = (ImageView) findViewById(R.id.arrowResumo);
        scrollDetalhe = (ScrollView) findViewById(R.id.scrollDetalhe);
        bannerAlertaLayout = (RelativeLayout) findViewById(R.id.bannerAlerta);
        bannerAlertaButton = (TextView) findViewById(R.id.bannerAlertaBotao);
        bannerAlertaText = (TextView) findViewById(R.id.textBannerAlerta);

        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        table = (TableLayout) findViewById(R.id.table);

        favButton = (ImageView) findViewById(R.id.fav);

        resumoCardLabel = (TextView) findViewById(R.id.lblResumoCard);
        portariaCardLabel = (TextView) findViewById(R.id.lblPortariaCard);
        anexoCardLabel = (TextView) findViewById(R.id.lblAnexoCard);

        bannerAlertaLayout = (RelativeLayout) findViewById(R.id.bannerAlerta);
        bannerAlertaButton = (TextView) findViewById(R.id.bannerAlertaBotao);
        bannerAlertaText = (TextView) findViewById(R.id.textBannerAlerta);

        numeroLabel = (TextView) findViewById(R.id.lblNumero);
        dataPubLabel = (TextView) findViewById(R.id.lblDataPub);
        statusLabel = (TextView) findViewById(R.id.lblStatus);
        assuntoLabel = (TextView) findViewById(R.id.lblAssunto);
        observacaoLabel = (TextView) findViewById(R.id.lblObservacao);
        resumoRow = (TableRow) findViewById(R.id.txtResumo);
        observacaoLayout = (RelativeLayout) findViewById(R.id.cvObservacao);
        anotacoesLayout = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        arrowAnotacoes = (ImageView) findViewById(R.id.arrowAnotacoes);
        minhasAnotacoesLabel = (TextView) findViewById(R.id.lblMinhasAnotacoesCard);

        cardMinhasAnotacoes = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        cardMinhasAnotacoesTexto = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);

        // Signed-in user; loadFavoritoItens and createPasta use its term number to scope folders.
        user = new UserSession(context).getUser();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Runs whenever an intent exists, even when its extras are null, so navigation is
            // reported before the null check.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), extras);
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key, so a missing fpa_id leaves pastaId at
                // 0 and loadFavoritoItens pins nothing.
                portariaId = extras.getInt("por_id");
                pastaId = extras.getInt("fpa_id");
                // Must run before any card click, since the PDF handlers read portariaNumero and
                // portariaAno set by this call.
                loadPortaria(portariaId);

                HistoryStore.saveHistory(context, new UserSession(context).getUser().getTermNumber(), "portaria", portariaId);

                // When launched with anotacao set to true, the notes card starts expanded and the
                // view scrolls to it after a 700 ms delay.
                if(extras.getBoolean("anotacao")) {
                    cardMinhasAnotacoesTexto.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);

                    scrollDetalhe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int scrollY = scrollDetalhe.getScrollY();

                            int[] notaOficiosLocation = new int[2];
                            cardMinhasAnotacoes.getLocationOnScreen(notaOficiosLocation);

                            // getLocationOnScreen gives the card's position on screen; adding the
                            // current scroll offset turns it into a position inside the scroll
                            // content, and subtracting the scaled 100 leaves a margin above the
                            // card. Example: the card is at y 900 on screen, scrollY is 200 and
                            // scaleByDensity(100) returns 300, so the target is 900 + 200 - 300 =
                            // 800.
                            scrollDetalhe.smoothScrollTo(notaOficiosLocation[0], notaOficiosLocation[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 700);
                }
            }
        }

            cardResumo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Toggles the summary row and its arrow together, so both are always shown or
                    // hidden as a pair.
                    if(resumoRow.getVisibility() == View.VISIBLE){
                        resumoRow.setVisibility(View.GONE);
                        arrowResumo.setVisibility(View.GONE);
                    } else {
                        resumoRow.setVisibility(View.VISIBLE);
                        arrowResumo.setVisibility(View.VISIBLE);
                    }
                }
            });

            cardPorIntegra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Needs a connection; when offline the tap only shows a toast and nothing
                    // opens.
                    if(new NetworkChecker(context).isConnected()) {
                        // Year 2021 and number 7 give portaria_2021_, then "7" left-padded to four
                        // characters, then .pdf.
                        String filename = "portaria_" + portariaAno + "_" + AppUtils.padLeft(portariaNumero.toString(),4) + ".pdf";
                        Intent pdfView = new Intent(context, PDFViewActivity.class);
                        Bundle bundle = new Bundle();
                        String appdate = LocalDbUtil.readDefaultValue(context);
                        // The query holds the SHA-256 hex of the file name and the value read from
                        // the local database, so the URL changes whenever that stored value
                        // changes.
                        String hash = "?hash=" + AppUtils.sha256Hex(filename) + "&v=" + appdate;
                        String url = "https://static.example/pdfs/portarias/" + filename + hash;
                        // PDFViewActivity gets the full URL under "pdf" and the bare file name
                        // under "arquivo".
                        bundle.putString("pdf", url);
                        bundle.putString("arquivo", filename);
                        pdfView.putExtras(bundle);
                        startActivity(pdfView);
                    }
                    else {
                        Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        cardAneIntegra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(new NetworkChecker(context).isConnected()) {
                    // Same flow as the full-text card; only the "A" before .pdf differs, so year
                    // 2021 and number 7 give the padded number followed by A.pdf.
                    String filename = "portaria_" + portariaAno + "_" + AppUtils.padLeft(portariaNumero.toString(),4) + "A" + ".pdf";
                    Intent pdfView = new Intent(context, PDFViewActivity.class);
                    Bundle bundle = new Bundle();
                    String appdate = LocalDbUtil.readDefaultValue(context);
                    String hash = "?hash=" + AppUtils.sha256Hex(filename) + "&v=" + appdate;
                    String url = "https://static.example/pdfs/portarias/" + filename + hash;
                    bundle.putString("pdf", url);
                    bundle.putString("arquivo", filename);
                    pdfView.putExtras(bundle);
                    startActivity(pdfView);
                }
                else {
                    Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                }
            }
        });

           favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a fresh dialog, and its checklist is reloaded from the
                    // database.
                    showFavoritoDialog();
                }
            });

        cardMinhasAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collapsing hides the notes text and its arrow; expanding shows both and scrolls
                // the card into view.
                if(cardMinhasAnotacoesTexto.getVisibility() == View.VISIBLE){
                    cardMinhasAnotacoesTexto.setVisibility(View.GONE);
                    arrowAnotacoes.setVisibility(View.GONE);
                } else {
                    cardMinhasAnotacoesTexto.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);

                    // Same scroll formula as the launch case in onCreate, but with a 100 ms delay
                    // instead of 700.
                    scrollDetalhe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int scrollY = scrollDetalhe.getScrollY();

                            int[] notaOficiosLocation = new int[2];
                            cardMinhasAnotacoes.getLocationOnScreen(notaOficiosLocation);

                            scrollDetalhe.smoothScrollTo(notaOficiosLocation[0], notaOficiosLocation[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 100);
                }
            }
        });

        applyTheme();
    }

    /**
     * Builds and shows a checklist of the user's folders for this portaria. Edits live only in the
     * adapter until SALVAR calls saveFavoritoItens. CANCELAR closes the dialog without writing
     * anything, and the next open reloads from the database.
     */
    private void showFavoritoDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_adicionar_favorito_item, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
        alertBuilder.setView(view);

        ImageView imgNovo = (ImageView) view.findViewById(R.id.imgNovo);
        RecyclerView recyclerViewItens = (RecyclerView) view.findViewById(R.id.rv_pasta_itens);
        TextView desmarcarTodos = (TextView) view.findViewById(R.id.desmarcarTodos);

        recyclerViewItens.setHasFixedSize(true);

        desmarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unchecks every item. changed becomes true only if at least one item was checked,
                // so SALVAR is highlighted only after a real change.
                for (Snapshot item: (List<Snapshot>)favoritoItens) {
                    if(item.getVisible())
                        changed = true;

                    item.setVisible(false);
                }

                // Hands the altered list back to the adapter so the RecyclerView redraws the
                // cleared checkboxes.
                favoritosAdapter.setItems(favoritoItens);

                if(changed)
                    favoritoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));

                // Disabled after use; a later tap on a folder item enables it again.
                desmarcarTodos.setEnabled(false);
            }
        });

        imgNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current checks are saved first because this dialog is dismissed next, and
                // reopening it would reload from the database and drop any unsaved taps. The new
                // folder dialog starts with the icon name "padrao".
                saveFavoritoItens();
                showNovaPastaDialog("padrao");
                favoritoDialog.dismiss();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewItens.setLayoutManager(mLayoutManager);

        // Has to load before the enable scan and the adapter below, since both read favoritoItens.
        favoritoItens = loadFavoritoItens(portariaId);

        // desmarcarTodos is enabled only when at least one folder is already checked; the loop
        // stops at the first one.
        for (Snapshot item: (List<Snapshot>)favoritoItens) {
            if(item.getVisible()) {
                desmarcarTodos.setEnabled(true);
                break;
            }
        }

        // Reset for each new dialog so a change left over from an earlier dialog does not
        // highlight SALVAR.
        changed = false;
        favoritosAdapter = new FavoriteSelectAdapter(context, favoritoItens);

        favoritosAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {

                // A tap on the editable placeholder does not count as a change. Any other tap
                // marks the list changed, turns SALVAR blue if the dialog is showing, and enables
                // desmarcarTodos.
                if(!( (Snapshot)favoritoItens.get(i)).getEditable()) {
                    changed = true;
                    if(favoritoDialog != null && favoritoDialog.isShowing())
                        favoritoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));

                    desmarcarTodos.setEnabled(true);
                }
            }
        });

        recyclerViewItens.setAdapter(favoritosAdapter);
        // setCancelable(false) stops back presses and outside taps from closing the dialog; only
        // the buttons close it.
        alertBuilder.setCancelable(false).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton("SALVAR", null);
        // getButton returns the buttons only after the dialog is shown, so SALVAR gets its colour
        // and handler in onShow. Replacing the handler there skips AlertDialog's automatic
        // dismiss, which is why that handler calls dismiss itself.
        favoritoDialog = alertBuilder.create();

        favoritoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                if(changed)
                    favoritoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));

                favoritoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveFavoritoItens();
                        favoritoDialog.dismiss();
                    }
                });
            }
        });

        favoritoDialog.show();
    }

    /**
     * Replaces this portaria's favourite rows with the adapter's current state. It deletes every
     * row for the portaria, then inserts one row per checked folder stamped with the current UTC
     * time, and resets startMinute to 0 on each of those folders. Errors are reported to Sentry
     * and end the loop early, and favoritoItemDao is closed in finally.
     */
    private void saveFavoritoItens() {

        FavoritoPastaItemDao favoritoItemDao = null;

        // Taken from the adapter so the taps made in the dialog are included.
        favoritoItens = favoritosAdapter.getItems();
        try {
            favoritoItemDao = new FavoritoPastaItemDao(context);
            favoritoItemDao.open();

            // Because every row is deleted and then rewritten, unchecked folders lose their row
            // without any item-by-item comparison.
            favoritoItemDao.deleteByTipoAndTipoId("portaria", portariaId);

            for (Snapshot item: (List<Snapshot>)favoritoItens) {
                if(item.getVisible()) {
                    ResourceMetadata favoritoItem = new ResourceMetadata();
                    // Subtitle holds the type, title the timestamp, revision the folder id and
                    // priority the portaria id; createPasta uses the same layout.
                    favoritoItem.setSubtitle("portaria");
                    favoritoItem.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    favoritoItem.setRevision(item.getRevision());
                    favoritoItem.setPriority(portariaId);

                    favoritoItemDao.insert(favoritoItem);

                    PastaDao pastaDao = new PastaDao(context);
                    pastaDao.open();

                    // The item's revision is the folder id, so each checked folder is reloaded,
                    // updated and closed through its own PastaDao.
                    Schedule pasta = pastaDao.findById(item.getRevision());
                    pasta.setStartMinute(0);
                    pastaDao.update(pasta);
                    pastaDao.close();
                }
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (favoritoItemDao != null)
                favoritoItemDao.close();
        }

    }

    /**
     * Lists the user's folders with flags for this portaria, pins the launch folder at the top and
     * may insert one editable placeholder. On any exception it returns the list as it stood at
     * that point, which may be the empty list created first.
     */
    private List loadFavoritoItens(Integer opnId) {
        List pastaItens = new ArrayList();
        PastaDao pastaDao = null;

        try {

            pastaDao = new PastaDao(context);
            pastaDao.open();

            pastaItens = pastaDao.listWithItemFlags(user.getTermNumber(), "portaria", opnId);

            // the folder passed as fpa_id is moved to the top and locked
            int pastaPadrao = -1;
            // Because pastaId > 0 is part of the test, a launch without fpa_id never matches; only
            // the first matching folder counts.
            for (Snapshot item: (List<Snapshot>)pastaItens) {
                if(pastaId > 0 && item.getRevision().equals(pastaId)){
                    pastaPadrao = pastaItens.indexOf(item);
                    break;
                }
            }

            // Nothing is moved when the list does not hold that folder, an empty list included.
            if(pastaPadrao >= 0) {
                // Example: folders [A, B, C] with fpa_id equal to C's id become [C locked, A, B].
                Snapshot item = (Snapshot) pastaItens.get(pastaPadrao);
                pastaItens.remove(item);
                item.setLocked(true);
                pastaItens.add(0, item);
            }

            // an editable item goes before the first folder that is neither checked nor locked
            int index=0;
            for (Snapshot item: (List<Snapshot>)pastaItens) {
                if(!item.getVisible() && !item.getLocked()){
                    index = pastaItens.indexOf(item);
                    break;
                }
            }

            // index stays 0 when the first unchecked, unlocked folder is at position 0 or there is
            // none, and then no placeholder is added. Example: [C locked, A checked, B] gives
            // index 2 and becomes [C, A, placeholder, B].
            if(index > 0) {
                Snapshot novoPastaItem = new Snapshot();
                novoPastaItem.setEditable(true);

                pastaItens.add(index, novoPastaItem);
            }

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (pastaDao != null)
                pastaDao.close();
        }

        return pastaItens;
    }

    /**
     * Opens the new-folder dialog with the given icon name already chosen and the keyboard forced
     * open on the name field. Buttons get no listeners here; CreatePastaDialogListener attaches
     * them once the dialog is shown.
     */
    public void showNovaPastaDialog(String padrao) {

        this.iconName = padrao;

        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_nova_pasta_favorito, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(view);
        EditText nomeInput = (EditText) view.findViewById(R.id.item_text);
        ImageView icon = (ImageView) view.findViewById(R.id.img_folder);
        RelativeLayout imagem = (RelativeLayout) view.findViewById(R.id.relImagem);

        nomeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the icon-area tap
        // below does.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        imagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the preview ImageView so that the picked icon appears in this dialog.
                showIconPicker(icon);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });

        alertBuilder.setCancelable(false).setNegativeButton("CANCELAR", null).setPositiveButton("SALVAR", null);

        // Must be assigned before show(), because CreatePastaDialogListener reaches the buttons
        // through this field in onShow.
        novaPastaDialog = alertBuilder.create();

        novaPastaDialog.setOnShowListener(new CreatePastaDialogListener(this, nomeInput));

        novaPastaDialog.show();
    }

    /**
     * Inserts a new folder for the current user, then a favourite row that links this portaria to
     * it. It returns false if either insert or anything between them throws, and true otherwise.
     */
    final Boolean createPasta(List favoritoCapas, String icon, String nome) {

        Boolean retorno = true;
        PastaDao pastaDao = null;
        FavoritoPastaItemDao favoritoItemDao = null;
        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();

            Schedule pasta = new Schedule();
            pasta.setLabel(icon);
            pasta.setStartMinute(0);

            // The new folder's pageSize is one more than that of the last entry in favoritoCapas
            // (not the largest), or 1 when the list is empty. Example: a last pageSize of 4 gives
            // 5.
            if(favoritoCapas.size() > 0)
                pasta.setPageSize(((Schedule)favoritoCapas.get(favoritoCapas.size() - 1)).getPageSize() + 1);
            else
                pasta.setPageSize(1);

            pasta.setPageNumber(0);
            pasta.setSuffix(nome);
            pasta.setEndHour(0);
            // Holds the user's term number, the same value loadFavoritoItens passes to
            // listWithItemFlags.
            pasta.setEndMinute(user.getTermNumber());
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");

            pasta.setStartHour(pastaDao.insert(pasta).intValue()); // keeps the generated id

            //insert favorito item;

            favoritoItemDao = new FavoritoPastaItemDao(context);
            favoritoItemDao.open();

            ResourceMetadata favoritoItem = new ResourceMetadata();
            favoritoItem.setSubtitle("portaria");
            favoritoItem.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // Links the favourite row to the id kept in startHour, so the folder insert above has
            // to finish first.
            favoritoItem.setRevision(pasta.getStartHour());
            favoritoItem.setPriority(portariaId);

            favoritoItemDao.insert(favoritoItem);

            favoritoItemDao.close();

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            retorno = false;
        } finally {
            if (pastaDao != null)
                pastaDao.close();
        }

        return retorno;

    }

    /**
     * Picks a folder icon from IconHelper. A tap updates the preview and iconName, which
     * createPasta reads on save.
     */
    private void showIconPicker(ImageView icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(view);

        GridView grid = (GridView) view.findViewById(R.id.grid);
        // The handler reads icons only when a tap happens, and by then the field has been filled
        // below.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
                // position indexes the same icons list that the adapter displays, so the picked
                // drawable and the stored name always match.
                icon.setImageDrawable(IconHelper.getFolderIcon(context, (String) icons.get(position)));

                iconName = (String) icons.get(position);

                // Reached through the field, which is assigned below before the dialog can take
                // any tap.
                iconePastaDialog.dismiss();
            }
        });

        icons = IconHelper.getFolderNames();

        iconesAdapter = new FolderIconAdapter(context, icons);

        grid.setAdapter(iconesAdapter);

        // A back press or outside tap closes the picker and leaves iconName and the preview
        // unchanged.
        alertBuilder.setCancelable(true);
        iconePastaDialog = alertBuilder.create();
        iconePastaDialog.show();
    }

    /**
     * Recolours the toolbar, backgrounds, labels and card borders for dark or light mode; both
     * branches touch the same views and differ only in resources. statusLabel is left alone, so
     * the green or red colour set by loadPortaria stays.
     */
    private void applyTheme() {

        if(AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            table.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            // The tint is applied only when the toolbar has a navigation icon.
            Drawable up = toolbar.getNavigationIcon();
            if (up != null)
                up.setColorFilter(
                        context.getResources().getColor(R.color.colorToolbarIconDark),
                        PorterDuff.Mode.SRC_IN);

            assuntoLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            dataPubLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            observacaoLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            numeroLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));

            cardAneIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardMinhasAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardPorIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            resumoRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            cardMinhasAnotacoesTexto.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));

            resumoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            portariaCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            anexoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            minhasAnotacoesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            table.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            Drawable up = toolbar.getNavigationIcon();
            if (up != null)
                up.setColorFilter(
                        context.getResources().getColor(R.color.colorToolbarIcon),
                        PorterDuff.Mode.SRC_IN);

            assuntoLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            dataPubLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            observacaoLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            numeroLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));

            cardAneIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardResumo.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardMinhasAnotacoes.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardPorIntegra.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            resumoRow.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            cardMinhasAnotacoesTexto.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));

            resumoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            portariaCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            anexoCardLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            minhasAnotacoesLabel.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; returning true only lets the options menu be displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Every item, including the toolbar's up arrow, simply finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Shows the alert's full "text" field, rendered as HTML, in a dialog that only its button can
     * close.
     */
    private void showInfoAlert(JSONObject alert, View button) {
        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(view);

        TextView dialogMessage = (TextView) view.findViewById(R.id.txtTeste);
        dialogMessage.setText(Html.fromHtml(alert.optString("text")));

        alertBuilder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DismissClickListener(this));

        alertBuilder.create().show();
    }

    /**
     * Callback for the alert task. It clears loadTask first so onDestroy does not cancel a
     * finished task. A null alert hides the banner; otherwise the banner shows shortText in the
     * given colours, and its button is labelled with textButton or, when that is empty, ENTENDA.
     */
    private void showBanner(JSONObject alert) {
        loadTask = null;
        if (alert == null) {
            bannerAlertaLayout.setVisibility(View.GONE);
        } else {
            bannerAlertaText.setText(Html.fromHtml(alert.optString("shortText")));
            // fontColor and backgroundColor must be strings that Color.parseColor accepts, such as
            // #RRGGBB.
            bannerAlertaText.setTextColor(Color.parseColor(alert.optString("fontColor")));
            bannerAlertaLayout.setBackgroundColor(Color.parseColor(alert.optString("backgroundColor")));
            bannerAlertaButton.setText(AppUtils.isNullOrEmpty(alert.optString("textButton")) ? "ENTENDA" : alert.optString("textButton"));

            bannerAlertaLayout.setVisibility(View.VISIBLE);

            // With no full text, the button is hidden and given no listener; otherwise a tap opens
            // showInfoAlert with the same alert.
            if (AppUtils.isNullOrEmpty(alert.optString("text")))
                bannerAlertaButton.setVisibility(View.GONE);
            else
                bannerAlertaButton.setOnClickListener(view -> showInfoAlert(alert, view));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so portariaId already holds the extra; the lambda routes the task
        // result to showBanner.
        loadTask = SyncHelper.createAlertTask(context, "portaria", portariaId, alert -> showBanner(alert)).execute(new String[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads the notes every time the screen resumes. If loadPortaria never created the
            // builder, this call throws and is reported like any other error.
            noteListBuilder.loadNotes(anotacoesLayout);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the alert task only if showBanner has not yet cleared it; passing true also
        // interrupts a running worker.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

}
