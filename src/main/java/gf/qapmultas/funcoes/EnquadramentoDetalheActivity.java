/*
 * Shows one infraction, chosen by the intent's "enq_id", and lets the user attach it to favorite
 * folders. onCreate reads the extras and calls carregarEnquadramento, which loads the record,
 * hands its code to EnquadramentoLayoutBuilder, appends titled rows through mostrarCampos and
 * builds the notes list that onResume reloads. The star icon opens the folder dialog:
 * carregarPastas fills the adapter, salvarFavoritos rewrites the links from its checked rows, and
 * the new-folder shortcut saves first and then opens a name dialog. The icon picker inside that
 * dialog writes nomeIcone, which the folder-creation path passes on to criarPastaFavorito.
 */
package gf.qapmultas.funcoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AppUtils;
import app.util.EnquadramentoLayoutBuilder;
import app.util.IconHelper;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;

import app.model.Infraction;
import app.model.VideoRelacionado;
import app.model.Term;

import app.model2.AdministrativeMeasure;
import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;

import app.db.EnquadramentoDao;
import app.db.EnquadramentoEstadoDao;
import app.db.MeasureDao;
import app.db.VideoRelacionadoDao;
import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.SentryNavigation;

import listener.OnItemClickListener;

import app.notes.NoteListBuilder;

import gf.qapmultas.R;
import gf.qapmultas.VideoActivity;

/**
 * Detalhe de um enquadramento (infração), aberto com o extra int "enq_id". Opcionais: "fpa_id",
 * a pasta de favoritos de onde veio (fica fixada no topo do diálogo de pastas), e "anotacao", que
 * abre o cartão de anotações. Registra a visita no histórico, oferece anotações e "adicionar à
 * pasta".
 */
public class EnquadramentoDetalheActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; every DAO, inflater and created view below uses it.
     */
    Context context;
    /**
     * The term number keys the history entry, the navigation report and the folder queries, and
     * the UF selects the state-specific field values.
     */
    Term usuario;
    /**
     * Stays 0 when the intent has no extras; in that case nothing is loaded and anotacoes is never
     * built.
     */
    Integer enqId = 0;
    /** 0: nenhuma pasta fixada. */
    Integer fpaId = 0;
    /**
     * Null until carregarEnquadramento runs; mostrarCampos reads it without a check because it is
     * only reached after the guard there.
     */
    Infraction enquadramento;

    Toolbar toolbar;
    TextView lblQap;
    RelativeLayout layout;
    ScrollView scrollView;
    /**
     * layoutEnquadramento receives the builder's views first and then the rows added by
     * adicionarCampo, in that order; layoutAnotacoes is filled by the notes list.
     */
    LinearLayout layoutEnquadramento, layoutAnotacoes;
    /**
     * cardAnotacoes is the tappable header that shows or hides cardTxtAnotacoes, and it is also
     * the scroll target.
     */
    CardView cardAnotacoes, cardTxtAnotacoes;
    ImageView arrowAnotacoes, imgFavorito;
    private NoteListBuilder anotacoes;

    // Diálogos de pasta: lido pelos listeners FolderDialogShowListener/CreateFolderClickListener.
    AlertDialog dialogNovaPasta, dialogIcones, dialogFavoritos;
    /** Ícone escolhido para a nova pasta; criarPastaFavorito o grava. */
    String nomeIcone;
    /**
     * Refilled each time the icon picker opens; the grid click reads it by position.
     */
    ArrayList icones = null;
    /**
     * Built by showFavoritosDialog; salvarFavoritos reads its items, so it only runs after that
     * dialog exists.
     */
    FavoriteSelectAdapter adapterFavoritos = null;
    /**
     * Folder snapshots shared by the dialog's handlers; the uncheck-all click changes them in
     * place and then pushes them back to the adapter.
     */
    List pastas = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // O tema vem antes de super.onCreate e setContentView, para as views infladas o usarem.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquadramento_detalhe);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        lblQap = (TextView) findViewById(R.id.lblQap);
        lblQap.setText(AppUtils.getAppTitle(context));

        layout = (RelativeLayout) findViewById(R.id.layout);
        scrollView = (ScrollView) findViewById(R.id.scrollDetalhe);
        layoutEnquadramento = (LinearLayout) findViewById(R.id.layoutEnquadramento);
        layoutAnotacoes = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        cardAnotacoes = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        cardTxtAnotacoes = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);
        arrowAnotacoes = (ImageView) findViewById(R.id.arrowAnotacoes);
        imgFavorito = (ImageView) findViewById(R.id.fav);

        // Read before the extras are handled because the navigation report and the history entry
        // both need the term number.
        usuario = new UserSession(context).getUser();

        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        // The bundle may be null here; the report receives it as it is.
        SentryNavigation.reportNavigation(context, usuario.getTermNumber(), bundle);

        if (bundle != null) {
            // Bundle.getInt dá 0 para chave ausente; para fpa_id isso é "nenhuma pasta fixada".
            enqId = bundle.getInt("enq_id");
            fpaId = bundle.getInt("fpa_id");

            // The history entry below is saved even if the id is not found, because
            // carregarEnquadramento only returns early and does not stop onCreate.
            carregarEnquadramento(enqId);

            HistoryStore.saveHistory(context, usuario.getTermNumber(), "enquadramento", enqId);

            // getBoolean gives false for a missing key. The longer 700 ms delay lets the content
            // built in onCreate be laid out before the scroll position is read.
            if (bundle.getBoolean("anotacao")) {
                cardTxtAnotacoes.setVisibility(View.VISIBLE);
                arrowAnotacoes.setVisibility(View.VISIBLE);
                rolarParaAnotacoes(700);
            }
        }

        // Each tap toggles the body and arrow together; only expanding scrolls, with a shorter
        // delay because the screen is already laid out.
        cardAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardTxtAnotacoes.getVisibility() == View.VISIBLE) {
                    cardTxtAnotacoes.setVisibility(View.GONE);
                    arrowAnotacoes.setVisibility(View.GONE);
                } else {
                    cardTxtAnotacoes.setVisibility(View.VISIBLE);
                    arrowAnotacoes.setVisibility(View.VISIBLE);
                    rolarParaAnotacoes(100);
                }
            }
        });

        imgFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritosDialog();
            }
        });
    }

    /**
     * Mostra o enquadramento como o EnquadramentoLayoutBuilder o dispõe, a partir do seu código.
     */
    private void carregarEnquadramento(Integer id) {
        // Starts as null so the finally block closes the DAO only if it was constructed.
        EnquadramentoDao enqDao = null;
        try {
            enqDao = new EnquadramentoDao(context);
            enqDao.open();
            // If this throws, enquadramento stays null and the guard below returns, leaving the
            // content area empty.
            enquadramento = enqDao.getById(id);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (enqDao != null) enqDao.close();
        }

        // getById devolve um enquadramento vazio quando o id não existe.
        if (enquadramento == null || enquadramento.getPlate() == null) return;

        // getPlate() é o enq_codigo.
        EnquadramentoLayoutBuilder.populateEnquadramentos(context, layoutEnquadramento, enquadramento.getPlate());
        // Runs after the builder, so these rows are added below its views.
        mostrarCampos(id);

        // Notes are keyed by type "enquadramento" and enqId, which onCreate set to the same value
        // as id; the title uses the infraction code.
        anotacoes = new NoteListBuilder(context, "enquadramento", enqId, "Enquadramento " + enquadramento.getPlate(), layout);
    }

    /**
     * Campos do enquadramento (colunas de mapFullRow), medidas administrativas (ids em
     * enq_medidaAdministrativaDetalhe) e vídeos relacionados. Um campo com linha em
     * EnquadramentoEstado para a UF do usuário mostra o valor do estado.
     */
    private void mostrarCampos(Integer id) {
        // Empty defaults. The queries run one after another in a single try, so a failure at the
        // state lookup also skips the measures and videos, and they stay empty.
        HashMap estado = new HashMap();
        List medidas = new ArrayList(), videos = new ArrayList();
        try {
            EnquadramentoEstadoDao estadoDao = new EnquadramentoEstadoDao(context);
            estadoDao.open();
            estado = estadoDao.getMapByEnqAndUf(id, usuario.getUf());
            estadoDao.close();
            // The measures are fetched only when getRenavam holds ids; otherwise no measure rows
            // appear.
            if (!AppUtils.isNullOrEmpty(enquadramento.getRenavam())) {
                MeasureDao medidaDao = new MeasureDao(context);
                medidaDao.open();
                medidas = medidaDao.findByIds(enquadramento.getRenavam());
                medidaDao.close();
            }
            VideoRelacionadoDao videoDao = new VideoRelacionadoDao(context);
            videoDao.open();
            videos = videoDao.listByEnquadramento(id);
            videoDao.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
        Infraction e = enquadramento;
        // Each row is column key, label and default value. For example, a measure of "130,16"
        // gives "R$ 130,16", while an empty one stays empty so the row is hidden. For crime, an
        // article of "S" with an empty reason gives "Sim", and any other article gives "", which
        // hides the row.
        String[][] campos = {
                {"enq_tipificacaoResumidaAberta", "Tipificação", e.getColor()},
                {"enq_amparoLegal", "Amparo legal", e.getLocation() + (AppUtils.isNullOrEmpty(e.getDate()) ? "" : " " + e.getDate())},
                {"enq_natureza", "Natureza", e.getRemark()},
                {"enq_penalidade", "Penalidade", e.getDescription()},
                {"enq_pontuacao", "Pontuação", e.getOfficer()},
                {"enq_valor", "Valor", AppUtils.isNullOrEmpty(e.getMeasure()) ? "" : "R$ " + e.getMeasure()},
                {"enq_infrator", "Infrator", e.getOwner()},
                {"enq_organizacaoCompetente", "Competência", e.getDriverName()},
                {"enq_crimeDetalhe", "Crime", "S".equals(e.getArticle()) ? (AppUtils.isNullOrEmpty(e.getReason()) ? "Sim" : e.getReason()) : ""},
                {"enq_quandoAutuar", "Quando autuar", e.getAddress()},
                {"enq_quandoNaoAutuar", "Quando não autuar", e.getObservation()},
                {"enq_procedimentos", "Procedimentos", e.getLegalBasis()},
                {"enq_observacoes", "Observações", e.getSignature()}};
        // The state value wins whenever the map has the key, even if it is empty. For example, a
        // state entry "enq_valor" = "" hides the Valor row even though the infraction has a
        // measure.
        for (String[] campo : campos) {
            adicionarCampo(campo[1], estado.containsKey(campo[0]) ? (String) estado.get(campo[0]) : campo[2]);
        }
        // Measure rows come after the fixed fields and are titled by each measure's own title.
        for (Object medida : medidas) {
            AdministrativeMeasure m = (AdministrativeMeasure) medida;
            adicionarCampo(m.getTitle(), m.getSummary());
        }
        // v is final so the click listener can capture it. If a video has no title, adicionarCampo
        // returns a view that is never attached, so that listener is never reachable.
        for (Object video : videos) {
            final VideoRelacionado v = (VideoRelacionado) video;
            adicionarCampo("Vídeo", v.getTitle()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, VideoActivity.class).putExtra("videoId", v.getId()));
                }
            });
        }
    }

    /** Título em negrito e valor; valores vazios não aparecem. Devolve a linha do valor. */
    private TextView adicionarCampo(String titulo, String valor) {
        // Created before the empty check so callers always get a non-null view and can chain
        // setOnClickListener on it.
        TextView texto = new TextView(context);
        if (AppUtils.isNullOrEmpty(valor)) return texto;
        TextView rotulo = new TextView(context);
        rotulo.setText(titulo);
        rotulo.setTypeface(null, Typeface.BOLD);
        // The label has 16 dp side padding and 8 dp top padding, and the value has no top padding,
        // so each value sits directly under its label.
        rotulo.setPadding(AppUtils.dpToPx(context, 16), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 16), 0);
        texto.setText(valor);
        texto.setPadding(AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16), 0);
        layoutEnquadramento.addView(rotulo);
        layoutEnquadramento.addView(texto);
        return texto;
    }

    private void rolarParaAnotacoes(long atraso) {
        // O atraso deixa o layout se ajustar à mudança de visibilidade antes de ler a posição.
        scrollView.postDelayed(new Runnable() {
            public void run() {
                // Target = card's screen y + current scroll − scaled 100. For example, with
                // scrollY 200, card at screen y 900 and an offset of 100, the scroll goes to 1000,
                // which places the card about that offset below where it appeared.
                int scrollY = scrollView.getScrollY();
                int[] xy = new int[2];
                cardAnotacoes.getLocationOnScreen(xy);
                scrollView.smoothScrollTo(xy[0], xy[1] + scrollY - AppUtils.scaleByDensity(100));
            }
        }, atraso);
    }

    /**
     * Pastas do usuário marcadas para este enquadramento. Com fpaId > 0, a pasta correspondente vai
     * para o topo, travada.
     */
    private List carregarPastas() {
        // Starts as null so the finally block closes the DAO only if it was opened.
        PastaDao pastaDao = null;
        List lista = new ArrayList();
        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();
            // getVisible on each snapshot is treated as the checked state by salvarFavoritos and
            // by the uncheck-all handler.
            lista = pastaDao.listWithItemFlags(usuario.getTermNumber(), "enquadramento", enqId);

            if (fpaId > 0) {
                for (Snapshot pasta : (List<Snapshot>) lista) {
                    // For example, with fpaId 7, the folder whose revision is 7 is moved to index
                    // 0 and locked. The break right after remove stops the loop before the
                    // iterator is used again on the changed list.
                    if (pasta.getRevision().equals(fpaId)) {
                        lista.remove(pasta);
                        pasta.setLocked(true);
                        lista.add(0, pasta);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (pastaDao != null) pastaDao.close();
        }
        // On failure this returns whatever was assigned: an empty list, or the full list if the
        // error came after the query.
        return lista;
    }

    /**
     * Substitui os vínculos deste enquadramento pelas pastas marcadas no diálogo.
     */
    private void salvarFavoritos() {
        FavoritoPastaItemDao itemDao = null;
        // Takes the adapter's current rows, including the user's checks, before anything is
        // written.
        pastas = adapterFavoritos.getItems();
        try {
            itemDao = new FavoritoPastaItemDao(context);
            itemDao.open();
            // All existing links for this infraction are deleted first, so unchecked folders lose
            // it. An exception partway through leaves only the links inserted before it.
            itemDao.deleteByTipoAndTipoId("enquadramento", enqId);

            for (Snapshot pasta : (List<Snapshot>) pastas) {
                if (pasta.getVisible()) {
                    ResourceMetadata item = new ResourceMetadata();
                    item.setSubtitle("enquadramento");
                    // The timestamp is formatted in UTC.
                    item.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    item.setRevision(pasta.getRevision());
                    item.setPriority(enqId);
                    itemDao.insert(item);

                    // A pasta que recebe o item volta a "não enviada" (startMinute 0), para a sincronização.
                    PastaDao pastaDao = new PastaDao(context);
                    pastaDao.open();
                    Schedule pastaAlterada = pastaDao.findById(pasta.getRevision());
                    pastaAlterada.setStartMinute(0);
                    pastaDao.update(pastaAlterada);
                    pastaDao.close();
                }
            }
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (itemDao != null) itemDao.close();
        }
    }

    /**
     * Cria a pasta e já coloca este enquadramento nela. true só se as duas inserções concluírem.
     */
    final boolean criarPastaFavorito(List<Schedule> lista, String icone, String nome) {
        // Becomes true only after both the folder insert and the item insert return, so any
        // exception leaves it false.
        boolean criada = false;
        PastaDao pastaDao = null;
        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();

            Schedule pasta = new Schedule();
            pasta.setLabel(icone);
            pasta.setStartMinute(0);
            // One past the page size of the list's last entry, or 1 when the list is empty. For
            // example, if the last entry has 4, the new folder gets 5.
            pasta.setPageSize((lista.size() > 0) ? lista.get(lista.size() - 1).getPageSize() + 1 : 1);
            pasta.setPageNumber(0);
            pasta.setSuffix(nome);
            pasta.setEndHour(0);
            pasta.setEndMinute(usuario.getTermNumber());
            pasta.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            pasta.setSortOrder("data");
            // The insert's returned id is stored in startHour and then used below as the item's
            // revision, so the item must be inserted after the folder.
            pasta.setStartHour(pastaDao.insert(pasta).intValue());

            FavoritoPastaItemDao itemDao = new FavoritoPastaItemDao(context);
            itemDao.open();
            ResourceMetadata item = new ResourceMetadata();
            item.setSubtitle("enquadramento");
            item.setTitle(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            item.setRevision(pasta.getStartHour());
            item.setPriority(enqId);
            itemDao.insert(item);
            itemDao.close();

            criada = true;
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            if (pastaDao != null) pastaDao.close();
        }
        return criada;
    }

    private void showIconesDialog(final ImageView imgPasta) {
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context);
        prompts.setView(lightbox);
        GridView grid = (GridView) lightbox.findViewById(R.id.grid);

        // Reloaded on every open, so position lookups in the click handler match the grid's
        // current adapter.
        icones = IconHelper.getFolderNames();
        grid.setAdapter(new FolderIconAdapter(context, icones));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imgPasta.setImageDrawable(IconHelper.getFolderIcon(context, (String) icones.get(position)));
                nomeIcone = (String) icones.get(position);
                // The listener can use dialogIcones because the field is assigned below, before
                // any item can be tapped.
                dialogIcones.dismiss();
            }
        });

        prompts.setCancelable(true);
        dialogIcones = prompts.create();
        dialogIcones.show();
    }

    /**
     * Os botões são trocados em FolderDialogShowListener, para que um nome inválido mantenha o
     * diálogo aberto.
     */
    void showNovaPastaDialog(String icone) {
        // Resets the chosen icon so that a pick from an earlier dialog does not carry over; the
        // favorites shortcut passes "padrao".
        nomeIcone = icone;
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_nova_pasta_favorito, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context);
        prompts.setView(lightbox);

        final EditText edt = (EditText) lightbox.findViewById(R.id.item_text);
        final ImageView imgPasta = (ImageView) lightbox.findViewById(R.id.img_folder);
        RelativeLayout relImagem = (RelativeLayout) lightbox.findViewById(R.id.relImagem);

        // Focuses the name field and forces the keyboard open.
        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        relImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the icon picker also hides the keyboard.
                showIconesDialog(imgPasta);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Not cancelable, so only the buttons close it; both start with EmptyDialogClickListener.
        prompts.setCancelable(false)
                .setNegativeButton("CANCELAR", new EmptyDialogClickListener(this))
                .setPositiveButton("SALVAR", new EmptyDialogClickListener(this));

        dialogNovaPasta = prompts.create();
        // The show listener receives the activity and the name field, so it can read the typed
        // name.
        dialogNovaPasta.setOnShowListener(new FolderDialogShowListener(this, edt));
        dialogNovaPasta.show();
    }

    /**
     * Lista as pastas com marcação; SALVAR grava as marcadas, o atalho "nova pasta" grava e abre o
     * diálogo de nova pasta.
     */
    private void showFavoritosDialog() {
        View lightbox = LayoutInflater.from(context).inflate(R.layout.lightbox_adicionar_favorito_item, null);
        AlertDialog.Builder prompts = new AlertDialog.Builder(context, R.style.AlertDialog);
        prompts.setView(lightbox);

        ImageView imgNovo = (ImageView) lightbox.findViewById(R.id.imgNovo);
        RecyclerView rvPastas = (RecyclerView) lightbox.findViewById(R.id.rv_pasta_itens);
        final TextView desmarcarTodos = (TextView) lightbox.findViewById(R.id.desmarcarTodos);

        // Rebuilt on every open so the pinned folder and the checked flags reflect what is stored
        // now.
        pastas = carregarPastas();
        adapterFavoritos = new FavoriteSelectAdapter(context, pastas);
        adapterFavoritos.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any row tap re-enables "uncheck all", which disables itself after use.
                desmarcarTodos.setEnabled(true);
            }
        });
        rvPastas.setLayoutManager(new LinearLayoutManager(context));
        rvPastas.setAdapter(adapterFavoritos);

        desmarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory flags change here; nothing is written until SALVAR or the
                // new-folder shortcut calls salvarFavoritos.
                for (Snapshot pasta : (List<Snapshot>) pastas) {
                    pasta.setVisible(false);
                }
                adapterFavoritos.setItems(pastas);
                desmarcarTodos.setEnabled(false);
            }
        });

        imgNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current checks are saved before this dialog is dismissed, so they are not
                // lost when the user switches to creating a folder.
                salvarFavoritos();
                showNovaPastaDialog("padrao");
                dialogFavoritos.dismiss();
            }
        });

        // Not cancelable, so only the buttons close it; only SALVAR writes the links.
        prompts.setCancelable(false)
                .setNegativeButton("CANCELAR", new EmptyDialogClickListener(this))
                .setPositiveButton("SALVAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        salvarFavoritos();
                    }
                });

        dialogFavoritos = prompts.create();
        dialogFavoritos.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only after the dialog is shown, which is why the
                // color is set in onShow.
                dialogFavoritos.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.azul));
            }
        });
        dialogFavoritos.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recarregadas a cada retorno, para mostrar anotações feitas em outra tela.
        try {
            // onResume also runs right after onCreate, so this is the first load too. If onCreate
            // had no extras, anotacoes is null and the failure is captured here.
            anotacoes.loadNotes(layoutAnotacoes);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no items; returning true still shows the menu, so the toolbar keeps only the up
        // arrow.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow, simply closes the screen.
        finish();
        return true;
    }
}
