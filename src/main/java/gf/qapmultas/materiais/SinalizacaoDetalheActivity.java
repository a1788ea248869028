/*
 * Shows one sign record, loaded by id through PlacaDao, as collapsible cards, with example image
 * grids and PDF buttons built from comma-separated fields and a notes panel. onCreate binds views,
 * reads pla_id, fpa_id and anotacao, calls loadSinalizacao, records history, wires the toggles and
 * hides cards whose field is empty; onResume then loads the notes. The favorite flow runs
 * showFavoriteDialog, loadFavoriteItems and saveFavorites. showNewFolderDialog and showIconPicker
 * set selectedIcon for createFolder, which SaveFolderClickListener calls. Shared state lives in
 * fields: sinalizacaoData, placaId, favoriteFolderId, favoriteItems, favoritesChanged,
 * selectedIcon and the dialogs.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.FavoritoPastaItemDao;
import app.db.HistoryStore;
import app.db.PastaDao;
import app.db.PlacaDao;
import app.db.SentryNavigation;

import app.model.Notification;
import app.model.Term;

import app.model2.ResourceMetadata;
import app.model2.Schedule;
import app.model2.Snapshot;

import app.notes.NoteListBuilder;

import app.ui.adapter.FavoriteSelectAdapter;
import app.ui.adapter.FolderIconAdapter;

import util.AppUtils;
import app.util.EnquadramentoLayoutBuilder;
import app.util.IconHelper;
import app.util.LocalDbUtil;
import app.util.NetworkChecker;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import listener.OnItemClickListener;

public class SinalizacaoDetalheActivity extends AppCompatActivity {
    ImageView placaImage;
    TextView resumoTitle;
    TextView welviniaTitle;
    TextView exemploTitle;
    TextView codigoLabel;
    TextView sinalLabel;
    TextView qapLabel;
    TextView significadoLabel;
    TextView principiosText;
    TextView posicionamentoText;
    TextView sinalizacoesText;
    TextView exemplosText;
    TextView informacaoText;
    CardView resumoCard;
    CardView resumoTextCard;
    CardView principiosCard;
    CardView posicionamentoCard;
    CardView sinalizacoesCard;
    CardView exemplosCard;
    CardView informacaoCard;
    CardView infracoesCard;
    CardView principiosTextCard;
    CardView posicionamentoTextCard;
    CardView sinalizacoesTextCard;
    CardView exemplosTextCard;
    CardView informacaoTextCard;
    CardView infracoesTextCard;
    ImageView resumoArrow;
    ImageView principiosArrow;
    ImageView posicionamentoArrow;
    ListView enquadramentoList;
    ImageView sinalizacoesArrow;
    ImageView exemplosArrow;
    ImageView informacaoArrow;
    ImageView infracoesArrow;
    LinearLayout infracoesLayout;
    LinearLayout principioLayout;
    LinearLayout posicionamentoLayout;
    LinearLayout exemplosLayout;
    LinearLayout diagramLayout;
    private NoteListBuilder notesPanel;
    CardView notesCard;
    CardView notesTextCard;
    ImageView notesArrow;
    LinearLayout notesLayout;
    TextView notesTitleText;
    TableLayout tableLayout;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    ImageView favButton;
    /**
     * Record on screen, set only by loadSinalizacao. Its title's first letter picks the type
     * string used by favorites, folder listing, history and notes.
     */
    Notification sinalizacaoData;
    ScrollView scrollView;
    CardView diagramaCard;
    CardView diagramaTextCard;
    ImageView diagramaArrow;

    Context context;
    /**
     * Last example-image dialog opened from any grid; each tap replaces it.
     */
    AlertDialog catExampleDialog = null;
    /**
     * Sign id from the pla_id extra. It is the item id written into favorite rows and history, and
     * it is passed to loadFavoriteItems.
     */
    Integer placaId;
    /**
     * Folder the screen was opened from, read from the fpa_id extra. Any value of 0 or less turns
     * off the locking and reordering in loadFavoriteItems.
     */
    Integer favoriteFolderId = 0;
    /**
     * Current user; its getTermNumber scopes folder queries, history entries and the owner of new
     * folders.
     */
    Term userSession;
    /**
     * Rows of the favorite dialog. loadFavoriteItems replaces them on each opening, and
     * saveFavorites replaces them with the adapter's items.
     */
    List favoriteItems = new ArrayList<>();
    /**
     * Becomes true once the user changes a check in the open favorite dialog; while true, the
     * SALVAR button is colored blue.
     */
    Boolean favoritesChanged = false;
    /**
     * Icon names from IconHelper. The picker's click listener indexes this by grid position, so it
     * must be the same list the adapter shows.
     */
    ArrayList iconNames = null;
    FolderIconAdapter iconAdapter = null;
    FavoriteSelectAdapter favoriteAdapter;
    AlertDialog favoriteDialog;
    /**
     * New-folder dialog; the save and cancel listeners reach it through
     * FolderDialogListener.sinalizacaoActivity in order to dismiss it.
     */
    AlertDialog newFolderDialog;
    AlertDialog iconPickerDialog;
    /**
     * Opens a grid of folder icons. Picking one sets that drawable on the given ImageView, stores
     * its name in selectedIcon for createFolder and closes the picker. The listener reads
     * iconNames at tap time, so it may be registered before the field is assigned below.
     */
    private void showIconPicker(final ImageView icon){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        GridView grid = view.findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, android.view.View v, int position, long id) {
                // The position indexes iconNames, the list the adapter was built from.
                icon.setImageDrawable(IconHelper.getFolderIcon(context, (String) iconNames.get(position)));
                selectedIcon = (String) iconNames.get(position);
                iconPickerDialog.dismiss();

            }
        });
        iconNames = IconHelper.getFolderNames();
        iconAdapter = new FolderIconAdapter(context, iconNames);
        grid.setAdapter(iconAdapter);
        builder.setCancelable(true);
        iconPickerDialog = builder.create();
        iconPickerDialog.show();
    }
    /**
     * Returns the user's folders for this sign type as the favorite dialog's rows, reordered in
     * two steps. The folder equal to favoriteFolderId moves to the front and is locked; then a
     * blank editable Snapshot is inserted before the first folder that is neither visible nor
     * locked. Example: [A visible, B hidden, C visible with id favoriteFolderId] becomes [C
     * locked, A, B], then [C, A, separator, B]. On a database error the exception is reported and
     * the list as it stands is returned, possibly empty.
     */
    private List loadFavoriteItems(Integer favId){
        List<Snapshot> folders = new ArrayList<>();
        PastaDao pastaDao = null;
        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();
            // A title starting with "R" selects "sinalizacao_regulamentacao" and any other title
            // selects "sinalizacao_advertencia". saveFavorites, createFolder, loadSinalizacao and
            // onCreate repeat this rule, so they must change together.
            if (sinalizacaoData.getTitle().startsWith("R")) {
                folders = pastaDao.listWithItemFlags(userSession.getTermNumber(), "sinalizacao_regulamentacao", favId);
            } else {
                folders= pastaDao.listWithItemFlags(userSession.getTermNumber(), "sinalizacao_advertencia", favId);
            }
            // -1 means the originating folder is not in the list. A firstNotVisibleIndex of 0
            // means no separator, both when no hidden folder exists and when the first hidden one
            // is already at the top.
            int lockedIndex = -1;
            int firstNotVisibleIndex = 0;
            for (Snapshot pasta : folders) {
                // Integer.equals compares values; the > 0 test skips the search when no folder was
                // given.
                if (favoriteFolderId > 0 && pasta.getRevision().equals(favoriteFolderId)) {
                    lockedIndex = folders.indexOf(pasta);
                    break;
                }
            }
            // the folder the screen was opened from goes first and stays locked
            if (favoriteFolderId > 0 && lockedIndex >= 0) {
                Snapshot pasta = folders.get(lockedIndex);
                // Removing the folder and re-adding it at index 0 shifts the others down by one
                // and keeps their relative order.
                folders.remove(pasta);
                // The locked flag keeps this folder out of the hidden-folder search below, so it
                // always stays above the separator.
                pasta.setLocked(true);
                folders.add(0, pasta);
            }
            for (Snapshot pasta : folders) {
                if (pasta.getVisible() == false && pasta.getLocked() == false) {
                    firstNotVisibleIndex = folders.indexOf(pasta);
                    break;
                }
            }
            // separator entry before the first unchecked folder
            if (firstNotVisibleIndex > 0) {
                // The separator is a fresh Snapshot marked editable; showFavoriteDialog does not
                // count taps on editable rows as changes.
                Snapshot snapshot = new Snapshot();
                snapshot.setEditable(true);
                folders.add(firstNotVisibleIndex, snapshot);
            }
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
        finally {
            if (pastaDao != null) {
                // Closed on every path, including after a failed query.
                pastaDao.close();
            }
        }
        return folders;
    }
    /**
     * Adds one button per comma-separated name in pdfs to diagramLayout; an empty string adds
     * nothing. The label is the name with underscores turned into spaces and upper-cased, and a
     * tap reverses this to get the file name. For "placa_r1", the label is "PLACA R1" and the file
     * is "placa_r1.pdf". The round trip returns the original name only for lower-case names
     * without spaces.
     */
    private void addPdfButtons(String pdfs){
        if (!pdfs.equals("")) {
            try {
                LinearLayout rows = new LinearLayout(context);
                rows.setOrientation(LinearLayout.VERTICAL);
                final ArrayList arr = new ArrayList(Arrays.asList(pdfs.split(",")));
                int size = arr.size();
                // Buttons collect in rows, which is attached only after the loop, so an exception
                // partway through shows none of them.
                for (int i = 0; i < size; i++) {
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.item_button, null);
                    rows.addView(v);
                    final TextView label = (TextView) v.findViewById(R.id.btn);
                    label.setText(arr.get(i).toString().replace("_", " ").toUpperCase());
                    label.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            NetworkChecker checker = new NetworkChecker(context);
                            // When offline, a toast asks for a connection and nothing opens.
                            if (checker.isOnline()) {
                                String fileName = label.getText().toString().replace(" ", "_").toLowerCase() + ".pdf";
                                // The query carries the SHA-256 hex of the file name and, as v,
                                // the value returned by LocalDbUtil.readDefaultValue.
                                String hash = AppUtils.sha256Hex(fileName);
                                String pdfQuery = "?hash=" + hash + "&v=" + LocalDbUtil.readDefaultValue(context);
                                Intent intent = new Intent(context, PDFViewActivity.class);
                                Bundle pars = new Bundle();
                                // PDFViewActivity gets the full address under "pdf" and the bare
                                // file name under "arquivo".
                                pars.putString("pdf", "https://static.app.example/pdfs/placas/" + fileName + pdfQuery);
                                pars.putString("arquivo", fileName);
                                intent.putExtras(pars);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
                // Buttons go into the diagram section, which onCreate hides when this field is
                // empty.
                diagramLayout.addView(rows);
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
            }
        }

    }
    /**
     * Lays out comma-separated image names three per row in exemplosLayout; an empty string adds
     * nothing. The row count is the ceiling of size / 3. For "a,b,c,d", size 4 gives 4 / 3 = 1,
     * plus 1 for remainder 1, so 2 rows: the first shows a, b and c, and the second shows only d
     * with two slots GONE. Names resolve to mipmaps through AppUtils.getMipmapId. Tapping an image
     * opens it in a dialog that only its OK button closes.
     */
    private void addExampleGridToExemplos(String codes){
        if (!codes.equals("")) {

            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            final ArrayList arr = new ArrayList(Arrays.asList(codes.split(",")));
            int size = arr.size();
            int mod = size % 3;
            int lineSize = size / 3;
            if (mod > 0) {
                lineSize += 1;
            }
            for (int i = 0; i < lineSize; i++) {
                // Per-row copy of the names shown in this row, captured by its three tap
                // listeners, because arr is consumed as rows are built.
                final ArrayList images = new ArrayList();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.item_image3_placa, null);
                row.addView(v);
                ImageView img1 = (ImageView) row.findViewById(R.id.imgGrid1);
                ImageView img2 = (ImageView) row.findViewById(R.id.imgGrid2);
                ImageView img3 = (ImageView) row.findViewById(R.id.imgGrid3);
                // Each branch fills as many slots as names remain, removes those names from the
                // front of arr and hides the unused slots.
                if (arr.size() >= 3) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.VISIBLE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    img3.setImageResource(AppUtils.getMipmapId(context, arr.get(2).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());
                    images.add(arr.get(2).toString());

                    arr.remove(0);
                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 2) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());

                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 1) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    images.add(arr.get(0).toString());

                    arr.remove(0);
                } else {
                    img1.setVisibility(android.view.View.GONE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img3.setImageResource(AppUtils.getMipmapId(context, codes.split(",")[0].toString()));
                }
                // All three slots get a listener, but a GONE slot cannot be tapped, so images.get
                // never reaches past the names this row holds.
                img1.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(0).toString()));
                        tv.setText("");
                        // setCancelable(false) ignores back presses and outside taps. The empty OK
                        // handler still closes the dialog, because AlertDialog buttons dismiss it
                        // by default.
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        // Overwrites catExampleDialog with the dialog now shown.
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img2.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(1).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img3.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(2).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                rows.addView(row);

            }
            // All rows are attached in one step after the loop.
            exemplosLayout.addView(rows);
        }
    }
    /**
     * Same three-per-row grid as addExampleGridToExemplos, placed in posicionamentoLayout, with an
     * "EXEMPLOS:" heading first appended to posicionamentoText.
     */
    private void addExampleGridToPosicionamento(String codes){
        if (!codes.equals("")) {
            // Appends to the current text, so loadSinalizacao must set posicionamentoText before
            // calling this; setting it afterwards would erase the heading.
            posicionamentoText.setText(posicionamentoText.getText() + "\n\nEXEMPLOS:");
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            final ArrayList arr = new ArrayList(Arrays.asList(codes.split(",")));
            int size = arr.size();
            int mod = size % 3;
            int lineSize = size / 3;
            // Example with 7 names: 7 % 3 = 1 and 7 / 3 = 2, so 3 rows holding 3, 3 and 1 images.
            if (mod > 0) {
                lineSize += 1;
            }
            for (int i = 0; i < lineSize; i++) {
                final ArrayList images = new ArrayList();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.item_image3_placa, null);
                row.addView(v);
                ImageView img1 = (ImageView) row.findViewById(R.id.imgGrid1);
                ImageView img2 = (ImageView) row.findViewById(R.id.imgGrid2);
                ImageView img3 = (ImageView) row.findViewById(R.id.imgGrid3);
                if (arr.size() >= 3) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.VISIBLE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    img3.setImageResource(AppUtils.getMipmapId(context, arr.get(2).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());
                    images.add(arr.get(2).toString());

                    arr.remove(0);
                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 2) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());

                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 1) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    images.add(arr.get(0).toString());

                    arr.remove(0);
                } else {
                    img1.setVisibility(android.view.View.GONE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img3.setImageResource(AppUtils.getMipmapId(context, codes.split(",")[0].toString()));
                }
                img1.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(0).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img2.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(1).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img3.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(2).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                rows.addView(row);

            }
            // The grid goes below the positioning text inside the same section.
            posicionamentoLayout.addView(rows);
        }
    }
    /**
     * Same grid as addExampleGridToExemplos, placed in principioLayout, with the "EXEMPLOS:"
     * heading appended to principiosText.
     */
    private void addExampleGridToPrincipios(String codes){
        if (!codes.equals("")) {
            // Relies on principiosText already holding the record's text; loadSinalizacao sets it
            // before calling this.
            principiosText.setText(principiosText.getText() + "\n\nEXEMPLOS:");
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            final ArrayList arr = new ArrayList(Arrays.asList(codes.split(",")));
            int size = arr.size();
            int mod = size % 3;
            int lineSize = size / 3;
            // With exactly 3 names the remainder is 0, so one full row and no extra row.
            if (mod > 0) {
                lineSize += 1;
            }
            for (int i = 0; i < lineSize; i++) {
                final ArrayList images = new ArrayList();
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.item_image3_placa, null);
                row.addView(v);
                ImageView img1 = (ImageView) row.findViewById(R.id.imgGrid1);
                ImageView img2 = (ImageView) row.findViewById(R.id.imgGrid2);
                ImageView img3 = (ImageView) row.findViewById(R.id.imgGrid3);
                if (arr.size() >= 3) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.VISIBLE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    img3.setImageResource(AppUtils.getMipmapId(context, arr.get(2).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());
                    images.add(arr.get(2).toString());

                    arr.remove(0);
                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 2) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.VISIBLE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    img2.setImageResource(AppUtils.getMipmapId(context, arr.get(1).toString()));
                    images.add(arr.get(0).toString());
                    images.add(arr.get(1).toString());

                    arr.remove(0);
                    arr.remove(0);
                } else if (arr.size() == 1) {
                    img1.setVisibility(android.view.View.VISIBLE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img1.setImageResource(AppUtils.getMipmapId(context, arr.get(0).toString()));
                    images.add(arr.get(0).toString());

                    arr.remove(0);
                } else {
                    img1.setVisibility(android.view.View.GONE);
                    img2.setVisibility(android.view.View.GONE);
                    img3.setVisibility(android.view.View.GONE);
                    img3.setImageResource(AppUtils.getMipmapId(context, codes.split(",")[0].toString()));
                }
                img1.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(0).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img2.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(1).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                img3.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.lightbox_cat_exemplo, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(view);
                        ImageView iv = (ImageView) view.findViewById(R.id.imgExemplo);
                        TextView tv = (TextView) view.findViewById(R.id.textExemplo);
                        iv.setImageResource(AppUtils.getMipmapId(context, images.get(2).toString()));
                        tv.setText("");
                        builder.setCancelable(false)
                                .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        catExampleDialog = builder.create();
                        catExampleDialog.show();
                    }
                });
                rows.addView(row);

            }
            // The grid goes below the principles text in the same section.
            principioLayout.addView(rows);
        }
    }
    /**
     * Opens the folder checklist for this sign. It reloads favoriteItems through
     * loadFavoriteItems, resets favoritesChanged and binds the rows to a FavoriteSelectAdapter.
     * SALVAR writes the checks through saveFavorites, and CANCELAR closes without writing. The add
     * icon saves the checks and then switches to the new-folder dialog. SALVAR turns blue once any
     * check changes.
     */
    private void showFavoriteDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lightbox_adicionar_favorito_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setView(view);
        ImageView add = (ImageView) view.findViewById(R.id.imgNovo);
        RecyclerView favs = (RecyclerView)view.findViewById(R.id.rv_pasta_itens);
        // Enabled further down only when some loaded folder is already checked; any counted row
        // tap enables it again.
        final TextView clearAll = (TextView)view.findViewById(R.id.desmarcarTodos);
        favs.setHasFixedSize(true);
        clearAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Unchecks every row, and marks a change only if at least one row was checked
                // before.
                for(Snapshot fav : (List<Snapshot>) favoriteItems){
                    if(fav.getVisible()){
                        favoritesChanged = true;
                    }
                    fav.setVisible(false);
                }
                // Hands the updated list back so the rows redraw without their checks.
                favoriteAdapter.setItems(favoriteItems);
                if (favoritesChanged) {
                    favoriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.azul));
                }
                // Nothing is left to clear, so the link stays disabled until a row is tapped.
                clearAll.setEnabled(false);

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current checks first; the next opening reloads from the database, so
                // skipping this would drop them. The new folder starts with the "padrao" icon
                // until the user picks another.
                saveFavorites();
                showNewFolderDialog("padrao");
                favoriteDialog.dismiss();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        favs.setLayoutManager(layoutManager);
        // Reloaded on every opening, so checks left unsaved by an earlier CANCELAR are discarded.
        favoriteItems = loadFavoriteItems(placaId);
        for(Snapshot fav : (List<Snapshot>) favoriteItems){
            if(fav.getVisible()){
                clearAll.setEnabled(true);
                break;
            }
        }
        // Reset for each opening; only the listeners below set it again.
        favoritesChanged = false;
        favoriteAdapter = new FavoriteSelectAdapter(context, favoriteItems);
        favoriteAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View v, int position) {
                // Editable rows, such as the separator from loadFavoriteItems, do not count as
                // changes.
                if (!((Snapshot) favoriteItems.get(position)).getEditable()) {
                    favoritesChanged = true;
                    // getButton returns a button only after the dialog has been shown, hence the
                    // isShowing check.
                    if (favoriteDialog != null && favoriteDialog.isShowing()) {
                        favoriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                ContextCompat.getColor(context, R.color.azul));
                    }
                    clearAll.setEnabled(true);
                }
            }
        });
        favs.setAdapter(favoriteAdapter);
        // CANCELAR's empty handler lets the default dismissal close the dialog. SALVAR gets a null
        // listener here and its real one in onShow.
        builder.setCancelable(false)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("SALVAR", null);
        //create
        favoriteDialog = builder.create();
        // Buttons exist only once the dialog is shown, so the color and the SALVAR listener are
        // applied here.
        favoriteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (favoritesChanged) {
                    favoriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                            ContextCompat.getColor(context, R.color.azul));
                }
                // Replacing the button's own listener means the dialog closes only through the
                // explicit dismiss after saving.
                favoriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        saveFavorites();
                        favoriteDialog.dismiss();
                    }
                });
            }
        });
        favoriteDialog.show();
    }
    /**
     * Rewrites this sign's favorite rows from the dialog state. Every existing row for the sign
     * type and placaId is deleted, then one row is inserted per checked folder, so unchecking a
     * folder removes the sign from it. Each row carries the type as subtitle, a UTC timestamp as
     * title, the folder id from getRevision and placaId as priority. The folder's startMinute is
     * also reset to 0. An exception is reported and ends the loop, keeping whatever was already
     * written.
     */
    private void saveFavorites(){
        // The adapter's items carry the check state the user set.
        favoriteItems = favoriteAdapter.getItems();
        FavoritoPastaItemDao favoriteDao = null;
        try {
            PastaDao pastaDao = null;
            favoriteDao = new FavoritoPastaItemDao(context);
            favoriteDao.open();
            if(sinalizacaoData.getTitle().startsWith("R")){
                // The delete comes before any insert, so checked folders are written afresh and
                // unchecked ones end up without a row.
                favoriteDao.deleteByTipoAndTipoId("sinalizacao_regulamentacao", placaId);
            }
            else{
                favoriteDao.deleteByTipoAndTipoId("sinalizacao_advertencia", placaId);
            }
            for (Snapshot pasta : (List<Snapshot>) favoriteItems) {
                if (pasta.getVisible()) {
                    ResourceMetadata favoriteItem = new ResourceMetadata();
                    if (sinalizacaoData.getTitle().startsWith("R")) {
                        favoriteItem.setSubtitle("sinalizacao_regulamentacao");
                    } else {
                        favoriteItem.setSubtitle("sinalizacao_advertencia");
                    }
                    favoriteItem.setTitle(AppUtils.formatUtcDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
                    favoriteItem.setRevision(pasta.getRevision());
                    favoriteItem.setPriority(placaId);
                    favoriteDao.insert(favoriteItem);
                    // A separate PastaDao is opened and closed for each checked folder to update
                    // that folder's record.
                    pastaDao = new PastaDao(context);
                    pastaDao.open();
                    Schedule favoritofolder = pastaDao.findById(pasta.getRevision());
                    favoritofolder.setStartMinute(0);
                    pastaDao.update(favoritofolder);
                    pastaDao.close();
                }
            }
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
        finally {
            if(favoriteDao!=null){
                favoriteDao.close();
            }

        }
    }
    /**
     * Inserts a folder called name with icon icon for the current user and files this sign in it.
     * It returns true on success and false after reporting any exception. SaveFolderClickListener
     * passes the folder list it has just read and dismisses the dialog only on true.
     */
    final Boolean createFolder(List folders, String icon, String name){
        PastaDao pastaDao = null;
        try {
            pastaDao = new PastaDao(context);
            pastaDao.open();
            Schedule folder = new Schedule();
            folder.setLabel(icon);
            folder.setStartMinute(0);
            // Position after the last entry of folders: if that entry has pageSize 4, the new
            // folder gets 5, and an empty list starts at 1. The last element is used, not the
            // largest value.
            folder.setPageSize((folders.size() > 0) ? (((Schedule) folders.get(folders.size() - 1)).getPageSize() + 1) : 1);
            folder.setPageNumber(0);
            folder.setSuffix(name);
            folder.setEndHour(0);
            // Owner is the user's term number, the same value SaveFolderClickListener passes to
            // listByUsuario.
            folder.setEndMinute(userSession.getTermNumber());
            folder.setPrefix(AppUtils.formatUtcDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
            folder.setSortOrder("data");
            // The generated id is kept in startHour and becomes the favorite row's folder
            // reference below.
            long pastaId = pastaDao.insert(folder);
            folder.setStartHour((int) pastaId);
            FavoritoPastaItemDao favoriteDao = new FavoritoPastaItemDao(context);
            favoriteDao.open();
            // Same row layout saveFavorites writes, pointing at the newly inserted folder.
            ResourceMetadata favoriteItem = new ResourceMetadata();
            if (sinalizacaoData.getTitle().startsWith("R")) {
                favoriteItem.setSubtitle("sinalizacao_regulamentacao");
            } else {
                favoriteItem.setSubtitle("sinalizacao_advertencia");
            }
            favoriteItem.setTitle(AppUtils.formatUtcDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
            favoriteItem.setRevision(folder.getStartHour());
            favoriteItem.setPriority(placaId);
            favoriteDao.insert(favoriteItem);
            favoriteDao.close();
            return true;
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            if(pastaDao!=null){
                pastaDao.close();
            }

        }

    }
    /**
     * Colors the toolbar, backgrounds, up arrow, card borders and section titles for dark or light
     * mode, as reported by AppUtils.isDarkMode. Both branches touch the same views, so a view
     * added to one branch needs its counterpart in the other.
     */
    private void applyThemeColors() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
            // The navigation icon may be absent, so the tint is applied only when one exists.
            android.graphics.drawable.Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            resumoCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            infracoesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            exemplosCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            resumoTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            exemplosTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            infracoesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            notesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            notesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento_dark));
            welviniaTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            exemploTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            resumoTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
            notesTitleText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalheDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            tableLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
            android.graphics.drawable.Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            resumoCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            infracoesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            exemplosCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            resumoTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            exemplosTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            infracoesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            notesTextCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            notesCard.setBackground(context.getResources().getDrawable(R.drawable.border_card_enquadramento));
            welviniaTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            exemploTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            resumoTitle.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
            notesTitleText.setTextColor(context.getResources().getColor(R.color.textEnquadramentoDetalhe));
        }
    }
    /**
     * Icon name for the folder being created. showNewFolderDialog sets it, showIconPicker changes
     * it, and SaveFolderClickListener passes it to createFolder.
     */
    String selectedIcon;
    /**
     * Opens the new-folder dialog with icon preselected, focuses the name field and forces the
     * keyboard open. Both buttons get null listeners here. The dialog's FolderDialogListener,
     * built from this activity and the EditText, is what the save and cancel listeners use to
     * reach input, createFolder and newFolderDialog.
     */
    public void showNewFolderDialog(String icon) {
        selectedIcon = icon;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.lightbox_nova_pasta_favorito, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final EditText input = view.findViewById(R.id.item_text);
        final ImageView folderIcon = view.findViewById(R.id.img_folder);
        final RelativeLayout relImagem = view.findViewById(R.id.relImagem);
        input.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the icon tap and
        // the save and cancel listeners do.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        relImagem.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The picker updates folderIcon and selectedIcon; the keyboard is hidden so it
                // does not cover the grid.
                showIconPicker(folderIcon);
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        builder.setCancelable(false)
                .setNegativeButton("CANCELAR", null)
                .setPositiveButton("SALVAR", null);

        newFolderDialog = builder.create();
        newFolderDialog.setOnShowListener(new FolderDialogListener(this, input));
        newFolderDialog.show();
    }
    /**
     * Loads the record for id through PlacaDao into sinalizacaoData. It then fills the header and
     * section texts, the infractions list via EnquadramentoLayoutBuilder, the three example grids,
     * the PDF buttons and the notes panel. A load failure is reported to Sentry and filling goes
     * on with whatever sinalizacaoData holds.
     */
    public void loadSinalizacao(Integer id) {
        try {
            PlacaDao sinalizacaoDao = new PlacaDao(context);
            sinalizacaoDao.open();
            sinalizacaoData = sinalizacaoDao.findById(id);
            sinalizacaoDao.close();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
        codigoLabel.setText(sinalizacaoData.getTitle());
        sinalLabel.setText(sinalizacaoData.getCode());
        // The image name is the title without hyphens, lower-cased: "R-1" gives "r1".
        placaImage.setImageResource(AppUtils.getMipmapId(
                context,
                sinalizacaoData.getTitle().replace("-", "").toLowerCase()));
        significadoLabel.setText(sinalizacaoData.getOwner());
        // Texts are set before the grids below, because two grid methods append a heading to
        // principiosText and posicionamentoText.
        principiosText.setText(sinalizacaoData.getPlate());
        posicionamentoText.setText(sinalizacaoData.getPlace());
        sinalizacoesText.setText(sinalizacaoData.getModel());
        informacaoText.setText(sinalizacaoData.getFine());
        // The infractions section is built from the city field, which onCreate also uses to decide
        // whether to hide that card.
        EnquadramentoLayoutBuilder.populateEnquadramentos(context, infracoesLayout, sinalizacaoData.getCity());
        addExampleGridToPrincipios(sinalizacaoData.getVehicle());
        addExampleGridToPosicionamento(sinalizacaoData.getStreet());
        addExampleGridToExemplos(sinalizacaoData.getNote());
        addPdfButtons(sinalizacaoData.getOfficer());
        // Notes are keyed by sign type and getNumber (pla_id); onResume loads them into notesLayout.
        if (sinalizacaoData.getTitle().startsWith("R")) {
            notesPanel = new NoteListBuilder(context,"sinalizacao_regulamentacao", sinalizacaoData.getNumber(), "Sinalização "
                    + sinalizacaoData.getTitle(), rootLayout);
        } else {
            notesPanel = new NoteListBuilder(context,"sinalizacao_advertencia", sinalizacaoData.getNumber(), "Sinalização "
                    + sinalizacaoData.getTitle(), rootLayout);
        }

    }
    /**
     * Builds the screen in a fixed order: theme, view lookups, record load from the extras,
     * listeners, visibility rules that read sinalizacaoData, and finally theme colors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated layout
        // to use it.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinalizacao_detalhe);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Every helper reads context, so it is set before any of them runs.
        context = this;
        resumoCard = (CardView) findViewById(R.id.cvResumo);
        principiosCard = (CardView) findViewById(R.id.cvPrincipios);
        posicionamentoCard = (CardView) findViewById(R.id.cvPosicionamento);
        sinalizacoesCard = (CardView) findViewById((R.id.cvSinalizacoes));
        exemplosCard = (CardView) findViewById(R.id.cvExemplos);
        informacaoCard = (CardView) findViewById(R.id.cvInformacao);
        diagramaCard = (CardView) findViewById(R.id.cvDiagrama);
        infracoesCard = (CardView) findViewById(R.id.cvInfracoes);
        principiosTextCard = (CardView) findViewById(R.id.cvtxtPrincipios);
        posicionamentoTextCard = (CardView) findViewById(R.id.cvtxtPosicionamento);
        sinalizacoesTextCard = (CardView) findViewById((R.id.cvtxtSinalizacoes));
        exemplosTextCard = (CardView) findViewById(R.id.cvtxtExemplos);
        informacaoTextCard = (CardView) findViewById(R.id.cvtxtInformacao);
        diagramaTextCard = (CardView) findViewById(R.id.cvtxtDiagrama);
        infracoesTextCard = (CardView) findViewById(R.id.cvtxtInfracoes);
        principiosText = (TextView) findViewById(R.id.txtPrincipios);
        posicionamentoText = (TextView) findViewById(R.id.txtPosicionamento);
        sinalizacoesText = (TextView) findViewById(R.id.txtSinalizacoes);
        exemplosText = (TextView) findViewById((R.id.txtExemplos));
        informacaoText = (TextView) findViewById(R.id.txtInformacao);
        enquadramentoList = (ListView) findViewById(R.id.listEnquadramento);
        codigoLabel = (TextView) findViewById(R.id.lblCodigo);
        sinalLabel = (TextView) findViewById((R.id.lblSinal));
        placaImage = (ImageView) findViewById(R.id.imgPlaca);
        significadoLabel = (TextView) findViewById(R.id.lblSignificado);
        resumoTextCard = (CardView) findViewById(R.id.txtResumo);
        notesCard = (CardView) findViewById(R.id.cvMinhasAnotacoes);
        notesTextCard = (CardView) findViewById(R.id.cvtxtMinhasAnotacoes);
        notesArrow = (ImageView) findViewById((R.id.arrowAnotacoes));
        notesLayout = (LinearLayout) findViewById(R.id.layoutAnotacoes);
        notesTitleText = (TextView) findViewById(R.id.lblMinhasAnotacoesCard);
        tableLayout = (TableLayout) findViewById((R.id.table));
        rootLayout = (RelativeLayout) findViewById((R.id.layout));
        favButton = (ImageView) findViewById((R.id.fav));
        resumoTitle = (TextView) findViewById((R.id.lblResumoCard));
        exemploTitle = (TextView) findViewById((R.id.lblExemploCard));
        welviniaTitle = (TextView) findViewById((R.id.lblWelviniaCard));
        resumoArrow = (ImageView) findViewById(R.id.arrowResumo);
        principiosArrow = (ImageView) findViewById(R.id.arrowPrincipios);
        posicionamentoArrow = (ImageView) findViewById(R.id.arrowPosicionamento);
        sinalizacoesArrow = (ImageView) findViewById(R.id.arrowSinalizacoes);
        exemplosArrow = (ImageView) findViewById(R.id.arrowExemplos);
        informacaoArrow = (ImageView) findViewById(R.id.arrowInformacao);
        infracoesArrow = (ImageView) findViewById(R.id.arrowInfracoes);
        diagramaArrow =(ImageView)findViewById(R.id.arrowDiagrama);
        infracoesLayout = (LinearLayout) findViewById(R.id.layoutInfracoes);
        principioLayout = (LinearLayout) findViewById(R.id.layoutPrincipio);
        posicionamentoLayout = (LinearLayout) findViewById(R.id.layoutPosicionamento);
        exemplosLayout = (LinearLayout) findViewById(R.id.layoutExemplos);
        diagramLayout = (LinearLayout) findViewById(R.id.layoutDiagrama);
        scrollView = (ScrollView)findViewById(R.id.scrollDetalhe);
        qapLabel= (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));
        // The user is cached here for folder queries and folder creation.
        userSession = new UserSession(context).getUser();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle params = intent.getExtras();
            // Receives the extras before they are null-checked.
            SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), params);
            if (params != null) {
                // Bundle.getInt returns 0 for a missing key, so without fpa_id there is no
                // originating folder.
                placaId = params.getInt("pla_id");
                favoriteFolderId = params.getInt("fpa_id");
                loadSinalizacao(placaId);
                // Records the visit under the sign type and placaId.
                HistoryStore.saveHistory(
                        context,
                        new UserSession(context).getUser().getTermNumber(),
                        sinalizacaoData.getTitle().startsWith("R") ? "sinalizacao_regulamentacao" : "sinalizacao_advertencia",
                        placaId);
                // When opened with anotacao, the notes card starts expanded and the view scrolls
                // to it.
                Boolean goAnotacao = params.getBoolean("anotacao");
                if(goAnotacao) {
                    notesTextCard.setVisibility(View.VISIBLE);
                    notesArrow.setVisibility((View.VISIBLE));
                    // The 700 ms delay lets the expanded card be laid out before its position is
                    // read.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int scrollY = scrollView.getScrollY();
                            int[] locs = new int[2];
                            notesCard.getLocationOnScreen(locs);
                            // Target = current scroll + the card's on-screen Y −
                            // AppUtils.scaleByDensity(100). With scrollY 0, the card at screen Y
                            // 1500 and scaleByDensity returning 300, the target is 1200.
                            scrollView.smoothScrollTo(locs[0], locs[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 700L);
                }
            }
        }
        // Each header card toggles its text card and arrow together, so both always share one
        // visibility.
        resumoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (resumoTextCard.getVisibility() == android.view.View.VISIBLE) {
                    resumoTextCard.setVisibility(android.view.View.GONE);
                    resumoArrow.setVisibility(android.view.View.GONE);
                } else {
                    resumoTextCard.setVisibility(android.view.View.VISIBLE);
                    resumoArrow.setVisibility(android.view.View.VISIBLE);
                }
            }
        });
        infracoesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (infracoesTextCard.getVisibility() == android.view.View.VISIBLE) {
                    infracoesTextCard.setVisibility(android.view.View.GONE);
                    infracoesArrow.setVisibility(android.view.View.GONE);

                } else {
                    infracoesTextCard.setVisibility(android.view.View.VISIBLE);
                    infracoesArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });
        principiosCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (principiosTextCard.getVisibility() == android.view.View.VISIBLE) {
                    principiosTextCard.setVisibility(android.view.View.GONE);
                    principiosArrow.setVisibility(android.view.View.GONE);

                } else {
                    principiosTextCard.setVisibility(android.view.View.VISIBLE);
                    principiosArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });

        posicionamentoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (posicionamentoTextCard.getVisibility() == android.view.View.VISIBLE) {
                    posicionamentoTextCard.setVisibility(android.view.View.GONE);
                    posicionamentoArrow.setVisibility(android.view.View.GONE);

                } else {
                    posicionamentoTextCard.setVisibility(android.view.View.VISIBLE);
                    posicionamentoArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });
        sinalizacoesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (sinalizacoesTextCard.getVisibility() == android.view.View.VISIBLE) {
                    sinalizacoesTextCard.setVisibility(android.view.View.GONE);
                    sinalizacoesArrow.setVisibility(android.view.View.GONE);

                } else {
                    sinalizacoesTextCard.setVisibility(android.view.View.VISIBLE);
                    sinalizacoesArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });
        informacaoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (informacaoTextCard.getVisibility() == android.view.View.VISIBLE) {
                    informacaoTextCard.setVisibility(android.view.View.GONE);
                    informacaoArrow.setVisibility(android.view.View.GONE);

                } else {
                    informacaoTextCard.setVisibility(android.view.View.VISIBLE);
                    informacaoArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });
        exemplosCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (exemplosTextCard.getVisibility() == android.view.View.VISIBLE) {
                    exemplosTextCard.setVisibility(android.view.View.GONE);
                    exemplosArrow.setVisibility(android.view.View.GONE);

                } else {
                    exemplosTextCard.setVisibility(android.view.View.VISIBLE);
                    exemplosArrow.setVisibility(android.view.View.VISIBLE);

                }
            }
        });
        diagramaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (diagramaTextCard.getVisibility() == android.view.View.VISIBLE) {
                    diagramaTextCard.setVisibility(android.view.View.GONE);
                    diagramaArrow.setVisibility(android.view.View.GONE);
                } else {
                    diagramaTextCard.setVisibility(android.view.View.VISIBLE);
                    diagramaArrow.setVisibility(android.view.View.VISIBLE);
                    // Posted so the scroll runs after the newly visible diagram is laid out,
                    // bringing it into view at the bottom.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        // Sections whose source field is null or empty are hidden: officer (pla_diagrama) for diagram, city for
        // infractions, fine for information, note for examples, model for signs, place for
        // positioning, plate (pla_utilizacao) for principles. These read sinalizacaoData, which is loaded only
        // when extras were present.
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getOfficer()) ) {
            diagramaCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getCity()) ) {
            infracoesCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getFine()) ) {
            informacaoCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getNote()) ) {
            exemplosCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getModel()) ) {
            sinalizacoesCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getPlace()) ) {
            posicionamentoCard.setVisibility(android.view.View.GONE);
        }
        if ( AppUtils.isNullOrEmpty(sinalizacaoData.getPlate()) ) {
            principiosCard.setVisibility(android.view.View.GONE);
        }
        // Notes are never hidden by the field checks above; this card only toggles.
        notesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (notesTextCard.getVisibility() == android.view.View.VISIBLE) {
                    notesTextCard.setVisibility(android.view.View.GONE);
                    notesArrow.setVisibility(android.view.View.GONE);
                } else {
                    notesTextCard.setVisibility(android.view.View.VISIBLE);
                    notesArrow.setVisibility((android.view.View.VISIBLE));
                    // Same scroll as the anotacao case, with a shorter 100 ms delay because the
                    // screen is already laid out.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int scrollY = scrollView.getScrollY();
                            int[] locs = new int[2];
                            notesCard.getLocationOnScreen(locs);
                            scrollView.smoothScrollTo(locs[0], locs[1] + scrollY - AppUtils.scaleByDensity(100));
                        }
                    }, 100L);
                }
            }
        });
        favButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Each press rebuilds the dialog and reloads the folders.
                showFavoriteDialog();
            }
        });
        // Applied last, after every card and title it colors has been looked up.
        applyThemeColors();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be displayed.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the Up arrow enabled in onCreate, closes the screen.
        finish();
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on each resume, including right after onCreate, so notes changed elsewhere are
            // reloaded. notesPanel exists only once loadSinalizacao has run, and any exception
            // here is reported to Sentry.
            notesPanel.loadNotes(notesLayout);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }
}
