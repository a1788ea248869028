/*
 * Shows the items saved in one favorites folder and lets the user open, add or remove them, and it
 * keeps the folder's sort order. onCreate reads the folder id from the fpa_id extra, loads the
 * folder row through PastaDao for its name and sort order, and wires the toolbar icons. onResume
 * then loads the items through FavoritoPastaItemDao and builds a fresh adapter each time the
 * screen comes to the front. The filter icon opens a config popup that switches between "az" and
 * "data" order or enters selection mode, and closing that popup applies the order and reloads the
 * list. In selection mode, row taps only recolor the delete icon, and the delete icon leads
 * through a confirmation dialog to deleteSelectedItems.
 */
package gf.qapmultas.novoLayout.favorito;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserSession;
import util.AppUtils;

import gf.qapmultas.R;
import gf.qapmultas.funcoes.EnquadramentoDetalheActivity;
import gf.qapmultas.materiais.CategoriaActivity;
import gf.qapmultas.materiais.CategoriaDetalheActivity;
import gf.qapmultas.materiais.DeliberacaoDetalheActivity;
import gf.qapmultas.materiais.DeliberacaoListaActivity;
import gf.qapmultas.materiais.EquipamentoDetalheActivity;
import gf.qapmultas.materiais.EquipamentoListaActivity;
import gf.qapmultas.materiais.PortariaDetalheActivity;
import gf.qapmultas.materiais.PortariaListaActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.materiais.ResolucaoListaActivity;
import gf.qapmultas.materiais.RestricoesDetalheActivity;
import gf.qapmultas.materiais.RestricoesListaActivity;
import gf.qapmultas.materiais.SinalizacaoDetalheActivity;
import gf.qapmultas.materiais.SinalizacaoGridActivity;
import gf.qapmultas.novoLayout.welvinia.ArtigoActivity;

import io.sentry.Sentry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.ui.adapter.FavoritePastaAdapter;

import app.model2.Schedule;
import app.model2.ResourceMetadata;

import app.db.SentryNavigation;
import app.db.PastaDao;
import app.db.FavoritoPastaItemDao;

import listener.OnItemClickListener;

/**
 * Registered as the adapter's click listener, so onItemClick receives row taps. The fields below
 * are shared by the popups, dialogs, delayed handlers and lifecycle callbacks, all of which run on
 * the main looper.
 */
public class FavoritoPastaActivity extends AppCompatActivity implements OnItemClickListener {

    /**
     * Set to this activity in onCreate and used for DAOs, resources, dialogs and intents, so none
     * of those may run before onCreate.
     */
    Context context;

    TextView qapLabel;
    TextView trackerLabel;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    RecyclerView recyclerView;

    Integer accountId;
    /**
     * Folder whose items are shown. It is 0 until onCreate reads the fpa_id extra, and
     * Bundle.getInt also yields 0 when that extra is absent.
     */
    Integer folderId;

    /**
     * The list as last loaded or read back from the adapter. onItemClick indexes it by adapter
     * position, so it has to stay the list last handed to the adapter.
     */
    List<ResourceMetadata> folderItems = new ArrayList<>();

    ImageView opsIcon;
    ImageView filterIcon;
    ImageView addIcon;
    ImageView deleteIcon;
    TextView cancelDeleteText;
    TextView folderNameText;

    AlertDialog noItemDialog;
    AlertDialog confirmDeleteDialog;

    /**
     * Holds whichever popup was built last, and the click and dismiss handlers of both popups act
     * through this field.
     */
    PopupWindow popupWindow;

    /**
     * Either "az" (sorted by token) or "data". onCreate sets it from the folder row, using "data"
     * when the row has none, and the config popup overwrites it each time it closes.
     */
    String sortOrder;

    /**
     * Keeps the filter icon from reopening the config popup. It is reset to false 500 ms after
     * either popup is dismissed.
     */
    Boolean popupShowing = false;
    /**
     * True while the user is marking items for removal. It changes what onItemClick does and is
     * passed to the adapter on every load.
     */
    Boolean selectionMode = false;
    /**
     * Set by any control in the config popup. It tells the dismiss listener to write the sort
     * order back to the folder row, and it is cleared there before the write.
     */
    Boolean configChanged = false;

    FavoritePastaAdapter adapter;

    /**
     * Mirrors the config switch through its checked-change listener, and the dismiss listener
     * turns it into sortOrder. It keeps its value between popups, which is what keeps it in step
     * with sortOrder.
     */
    Boolean sortAzChecked = false;

    /**
     * Starting at 0 means folderId is never null before onCreate assigns it.
     */
    public FavoritoPastaActivity() {
        folderId = 0;
    }

    /**
     * Asks before removing the marked items, and only the SIM button acts. That button leaves
     * selection mode and reloads only when deleteSelectedItems reports success, so after a failure
     * the screen stays in selection mode.
     */
    private void showDeleteConfirm() {

        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTeste);
        ImageView img = (ImageView) view.findViewById(R.id.iconLightBox);
        img.setImageResource(R.drawable.warning);

        txtTitle.setText("Tem certeza que deseja remover esses itens desta pasta?");

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so a
        // button must be chosen. The empty listener still closes it, because AlertDialog buttons
        // dismiss by default.
        builder.setCancelable(false).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // These steps undo what the config popup's excluir entry set up: the cancel text and
        // delete icon are hidden, and the filter and add icons return.
        builder.setCancelable(false).setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (deleteSelectedItems()) {
                    selectionMode = false;
                    cancelDeleteText.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.GONE);
                    filterIcon.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    refreshList();
                }

            }
        });

        // The dialog is kept in a field, but every call builds and shows a new one.
        confirmDeleteDialog = builder.create();
        confirmDeleteDialog.show();

    }

    /**
     * Shown by the delete icon when no item is marked. It is informational only, and its single
     * button just closes it.
     */
    private void showNoSelectionDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTeste);
        ImageView img = (ImageView) view.findViewById(R.id.iconLightBox);
        img.setImageResource(R.drawable.warning);

        txtTitle.setText("Nenhum item selecionado!");

        builder.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        noItemDialog = builder.create();
        noItemDialog.show();

    }

    /**
     * Removes every item flagged through getDeleted, passing each item's getVersion as the key to
     * deleteById. It then updates the folder row: startMinute becomes 0 and prefix becomes the
     * current UTC time as yyyy-MM-dd HH:mm:ss. Returns true only if all of this ran without an
     * exception; any exception goes to Sentry and yields false, and deletes issued before it are
     * not rolled back here.
     */
    private boolean deleteSelectedItems() {

        // Reads the list back from the adapter, because the deletion flags are read from the items
        // it holds.
        folderItems = adapter.getItems();

        FavoritoPastaItemDao favoritoPastaItemDao = null;
        PastaDao pastaDao = null;

        try {

            favoritoPastaItemDao = new FavoritoPastaItemDao(context);
            favoritoPastaItemDao.open();

            for (ResourceMetadata item : folderItems) {
                if (item.getDeleted()) {
                    favoritoPastaItemDao.deleteById(item.getVersion());
                }
            }

            pastaDao = new PastaDao(context);
            pastaDao.open();

            // The folder row is updated without checking how many items were removed. The only
            // caller reaches this method after the delete icon has confirmed that at least one
            // item is flagged.
            Schedule schedule = pastaDao.findById(folderId);
            schedule.setStartMinute(0);
            schedule.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

            pastaDao.update(schedule);

            return true;

        } catch (Exception e) {

            Sentry.captureException(e);
            e.printStackTrace();

            return false;

        } finally {

            // Both DAOs are closed in finally, each only if it was created, so a failure while
            // creating or opening the second one still closes the first.
            if (favoritoPastaItemDao != null) {
                favoritoPastaItemDao.close();
            }

            if (pastaDao != null) {
                pastaDao.close();
            }

        }

    }

    /**
     * Reads the folder's items, shows the empty-state icon when there are none, and sorts them
     * when sortOrder is "az"; otherwise the DAO's order is kept. If listByPasta throws, the
     * exception goes to Sentry and the empty list created above is returned, which also shows the
     * empty-state icon. It touches views, so it must run after onCreate has bound them.
     */
    private List loadItems() {

        FavoritoPastaItemDao favoritoPastaItemDao = null;

        List folderItems = new ArrayList<ResourceMetadata>();

        try {

            favoritoPastaItemDao = new FavoritoPastaItemDao(context);
            favoritoPastaItemDao.open();

            folderItems = favoritoPastaItemDao.listByPasta(folderId);

        } catch (Exception e) {

            Sentry.captureException(e);
            e.printStackTrace();

        } finally {

            if (favoritoPastaItemDao != null) {
                favoritoPastaItemDao.close();
            }

        }

        if (folderItems.size() == 0) {
            opsIcon.setVisibility(View.VISIBLE);
        } else {
            opsIcon.setVisibility(View.GONE);
        }

        // sortOrder has to be set before this runs, and onCreate sets it from the folder row.
        if (sortOrder.equals("az")) {

            Collections.sort(folderItems, new Comparator<ResourceMetadata>() {

                @Override
                public int compare(ResourceMetadata left, ResourceMetadata right) {

                    String str1 = left.getToken();
                    String str2 = right.getToken();

                    // NFD splits an accented letter into its base letter plus a combining mark, so
                    // "Évora" compares by 'E' first and sorts next to other E words rather than
                    // after "Zebra". compareTo is still case-sensitive, so uppercase initials all
                    // come before lowercase ones.
                    str1 = Normalizer.normalize(str1, Normalizer.Form.NFD);
                    str2 = Normalizer.normalize(str2, Normalizer.Form.NFD);

                    return str1.compareTo(str2);

                }

            });

        }

        return folderItems;

    }

    /**
     * Colors the toolbar, the background and the up arrow for dark or light mode. It is called at
     * the end of onCreate, after setDisplayHomeAsUpEnabled has given the toolbar its navigation
     * icon. SRC_IN keeps the icon's shape and replaces its color, and the null checks cover a
     * toolbar with no icon.
     */
    private void applyTheme() {

        if (AppUtils.isDarkMode(context)) {

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            Drawable btnIcon = toolbar.getNavigationIcon();
            if (btnIcon != null) {
                btnIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }

        } else {

            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            Drawable btnIcon = toolbar.getNavigationIcon();
            if (btnIcon != null) {
                btnIcon.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }

        }

    }

    /**
     * Builds a new popup on every call, with one entry per kind of material. Each entry closes the
     * popup and opens that kind's list screen, passing this folder's id under fpa_id.
     */
    private void showAddPopup(View anchor) {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_window_favorito_adicionar, null);

        // Stored in the shared popupWindow field, replacing any reference to a config popup, and
        // the handlers below dismiss through that field.
        popupWindow = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        RelativeLayout enquadramentoButton = (RelativeLayout) customView.findViewById(R.id.relEnquadramento);
        RelativeLayout resolucaoButton = (RelativeLayout) customView.findViewById(R.id.relResolucao);
        RelativeLayout portariaButton = (RelativeLayout) customView.findViewById(R.id.relPortaria);
        RelativeLayout deliberacaoButton = (RelativeLayout) customView.findViewById(R.id.relDeliberacao);
        RelativeLayout categoriaHabilitacaoButton = (RelativeLayout) customView.findViewById(R.id.relCategoriaHabilitacao);
        RelativeLayout cursoHabilitacaoButton = (RelativeLayout) customView.findViewById(R.id.relCursoHabilitacao);
        RelativeLayout restricaoButton = (RelativeLayout) customView.findViewById(R.id.relRestHabilitacao);
        RelativeLayout advertenciaButton = (RelativeLayout) customView.findViewById(R.id.relSinAdvertencia);
        RelativeLayout regulamentacaoButton = (RelativeLayout) customView.findViewById(R.id.relSinRegulamentacao);
        RelativeLayout equipamentoButton = (RelativeLayout) customView.findViewById(R.id.relEquipamento);

        equipamentoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), EquipamentoListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        // Both signage entries open the same grid screen, and only the tipo extra, advertencia or
        // regulamentacao, tells them apart.
        advertenciaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), SinalizacaoGridActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);
                params.putString("tipo", "advertencia");

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        regulamentacaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), SinalizacaoGridActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);
                params.putString("tipo", "regulamentacao");

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        // Restrictions and courses also share one list screen, told apart by tipo restricao or
        // curso.
        restricaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), RestricoesListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);
                params.putString("tipo", "restricao");

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        cursoHabilitacaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), RestricoesListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);
                params.putString("tipo", "curso");

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        categoriaHabilitacaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), CategoriaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        deliberacaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), DeliberacaoListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        portariaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), PortariaListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        resolucaoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), ResolucaoListaActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        // The enquadramento entry opens ArtigoActivity instead of a list screen.
        enquadramentoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

                Intent intent = new Intent(getBaseContext(), ArtigoActivity.class);

                Bundle params = new Bundle();
                params.putInt("fpa_id", folderId);

                intent.putExtras(params);

                startActivity(intent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

            }

        });

        // A background drawable is needed on older platform versions before setOutsideTouchable
        // can close the popup on a touch outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Resets popupShowing after 500 ms, as the config popup does, although this popup never
        // sets that flag to true itself.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupShowing = false;
                    }
                }, 500);

            }

        });

        // Shifts the popup left so that its right edge sits leftDiff past the anchor's right edge,
        // assuming the popup is widthNumber wide. At a scale factor of 1 with a 48-pixel icon,
        // xOffset = -(250 - 48 - 30) = -172. The popup then spans from 172 pixels left of the
        // anchor's left edge to 78 pixels right of it, which is 30 pixels past the anchor's right
        // edge.
        int widthNumber = AppUtils.scaleByDensity(250);
        int anchorWidth = anchor.getWidth();
        int leftDiff = AppUtils.scaleByDensity(30);
        int xOffset = -(widthNumber - anchorWidth - leftDiff);

        popupWindow.showAsDropDown(anchor, xOffset, 0);

    }

    /**
     * Builds the config popup with an alphabetical switch and an excluir entry. Each control sets
     * configChanged and closes the popup 500 ms later, so the switch change can be seen before it
     * goes. The dismiss listener then applies the order, saves it when configChanged is set, and
     * reloads the list.
     */
    private void showConfigPopup(View anchor) {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.popup_window_favorito_config, null);

        popupWindow = new PopupWindow(customView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        RelativeLayout excluirButton = (RelativeLayout) customView.findViewById(R.id.relExcluir);

        RelativeLayout relSwitch = (RelativeLayout) customView.findViewById(R.id.relSwitch);
        final SwitchCompat switchSortAz = (SwitchCompat) customView.findViewById(R.id.switchOrdemAz);

        // A tap on the row around the switch flips the switch in code, and the switch's
        // checked-change listener then records the new value.
        relSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                configChanged = true;

                switchSortAz.setChecked(!switchSortAz.isChecked());

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 500);

            }
        });

        // A tap on the switch itself already toggles it, so this handler only marks the change and
        // schedules the close.
        switchSortAz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                configChanged = true;

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 500);

            }
        });

        // Registered before the initial setChecked below, so sortAzChecked follows when the switch
        // starts out checked. When sortOrder is "data" the switch stays unchecked and the listener
        // does not fire. sortAzChecked then keeps its earlier value, which the last dismiss made
        // agree with sortOrder.
        switchSortAz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sortAzChecked = b;
            }

        });

        switchSortAz.setChecked(sortOrder.equals("az"));

        // selectionMode is set before dismiss, so the reload run from the dismiss listener already
        // passes selection mode to the adapter. The delete icon starts gray and turns red in
        // onItemClick once an item is marked.
        excluirButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                configChanged = true;

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectionMode = true;
                        popupWindow.dismiss();
                        cancelDeleteText.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteIcon.setColorFilter(context.getResources().getColor(R.color.cinza));
                        filterIcon.setVisibility(View.GONE);
                        addIcon.setVisibility(View.GONE);
                    }
                }, 500);

            }

        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Runs on every close, including outside taps. sortOrder is always rederived from
        // sortAzChecked, but the folder row is written and the list reloaded only when a control
        // in the popup was used.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                sortOrder = sortAzChecked ? "az" : "data";

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupShowing = false;
                    }
                }, 500);

                // configChanged is cleared before the write, so a failed write is not retried on
                // the next close. The list is reloaded in the new in-memory order even when the
                // write threw.
                if (configChanged) {

                    configChanged = false;

                    PastaDao pastaDao = null;

                    try {

                        pastaDao = new PastaDao(context);
                        pastaDao.open();

                        Schedule schedule = pastaDao.findById(folderId);
                        // startMinute is reset to 0 along with the order, as deleteSelectedItems
                        // also does after removing items.
                        schedule.setSortOrder(sortOrder);
                        schedule.setStartMinute(0);

                        pastaDao.update(schedule);

                    } catch (Exception e) {

                        Sentry.captureException(e);
                        e.printStackTrace();

                    } finally {

                        if (pastaDao != null) {
                            pastaDao.close();
                        }

                    }

                    refreshList();

                }
            }

        });

        int widthNumber = AppUtils.scaleByDensity(250);
        int anchorWidth = anchor.getWidth();
        int leftDiff = AppUtils.scaleByDensity(30);
        int xOffset = -(widthNumber - anchorWidth - leftDiff);

        popupWindow.showAsDropDown(anchor, xOffset, 0);

    }

    /**
     * Reloads the items in the current sortOrder and passes them to the existing adapter with
     * animation and the current selectionMode. It relies on onResume having created the adapter.
     * The filter icon ends up hidden for an empty folder and visible otherwise.
     */
    public void refreshList() {

        filterIcon.setVisibility(View.VISIBLE);

        folderItems = loadItems();

        adapter.setAnimateItems(true);
        adapter.setSelectionMode(selectionMode);
        adapter.updateItems(folderItems);

        if (folderItems.size() == 0) {
            filterIcon.setVisibility(View.GONE);
        } else {
            filterIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles row taps from the adapter. In selection mode a tap only recolors the delete icon.
     * Otherwise the row's getSubtitle picks the detail screen, getPriority supplies the record id
     * under that screen's own key, and getRevision goes out as fpa_id. A subtitle that matches no
     * case does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {

        if (selectionMode) {

            // Gray is set first and turns red as soon as any item reports getDeleted, so the icon
            // returns to gray once no item is marked.
            deleteIcon.setColorFilter(context.getResources().getColor(R.color.cinza));

            for (ResourceMetadata item : folderItems) {
                if (item.getDeleted()) {
                    deleteIcon.setColorFilter(context.getResources().getColor(R.color.vermelho));
                    break;
                }
            }

            return;

        }

        // position must index folderItems, which is the list last handed to the adapter by
        // onResume or refreshList.
        ResourceMetadata item = folderItems.get(position);

        String itemType = item.getSubtitle();

        switch (itemType) {

            case "deliberacao":

                Intent deliberacaoIntent = new Intent(context, DeliberacaoDetalheActivity.class);

                Bundle deliberacaoBundle = new Bundle();
                deliberacaoBundle.putInt("del_id", item.getPriority());
                deliberacaoBundle.putInt("fpa_id", item.getRevision());

                deliberacaoIntent.putExtras(deliberacaoBundle);

                startActivity(deliberacaoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "portaria":

                Intent portariaIntent = new Intent(context, PortariaDetalheActivity.class);

                Bundle portariaBundle = new Bundle();
                portariaBundle.putInt("por_id", item.getPriority());
                portariaBundle.putInt("fpa_id", item.getRevision());

                portariaIntent.putExtras(portariaBundle);

                startActivity(portariaIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "resolucao":

                Intent resolucaoIntent = new Intent(context, ResolucaoDetalheActivity.class);

                Bundle resolucaoBundle = new Bundle();
                resolucaoBundle.putInt("res_id", item.getPriority());
			    resolucaoBundle.putInt("fpa_id", item.getRevision());

                resolucaoIntent.putExtras(resolucaoBundle);

                startActivity(resolucaoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "enquadramento":

                Intent enquadramentoIntent = new Intent(context, EnquadramentoDetalheActivity.class);

                Bundle enquadramentoBundle = new Bundle();
                enquadramentoBundle.putInt("enq_id", item.getPriority());
                enquadramentoBundle.putInt("fpa_id", item.getRevision());

                enquadramentoIntent.putExtras(enquadramentoBundle);

                startActivity(enquadramentoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            // Both signage kinds share one detail screen keyed by pla_id.
            case "sinalizacao_advertencia":
            case "sinalizacao_regulamentacao":

                Intent sinalizacaoIntent = new Intent(context, SinalizacaoDetalheActivity.class);

                Bundle sinalizacaoBundle = new Bundle();
                sinalizacaoBundle.putInt("pla_id", item.getPriority());
                sinalizacaoBundle.putInt("fpa_id", item.getRevision());

                sinalizacaoIntent.putExtras(sinalizacaoBundle);

                startActivity(sinalizacaoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            // The two equipment kinds open the same detail screen and differ only in ane_tipo, A
            // or B.
            case "equipamento_a":

                Intent equipamentoAIntent = new Intent(context, EquipamentoDetalheActivity.class);

                Bundle equipamentoABundle = new Bundle();
                equipamentoABundle.putInt("ane_id", item.getPriority());
                equipamentoABundle.putInt("fpa_id", item.getRevision());
                equipamentoABundle.putString("ane_tipo", "A");

                equipamentoAIntent.putExtras(equipamentoABundle);

                startActivity(equipamentoAIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "equipamento_b":

                Intent equipamentoBIntent = new Intent(context, EquipamentoDetalheActivity.class);

                Bundle equipamentoBBundle = new Bundle();
                equipamentoBBundle.putInt("ane_id", item.getPriority());
                equipamentoBBundle.putInt("fpa_id", item.getRevision());
                equipamentoBBundle.putString("ane_tipo", "B");

                equipamentoBIntent.putExtras(equipamentoBBundle);

                startActivity(equipamentoBIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            // Restrictions and courses share a detail screen: the id goes under codigo and tipo
            // tells them apart.
            case "restricao":

                Intent restricaoIntent = new Intent(context, RestricoesDetalheActivity.class);

                Bundle restricaoBundle = new Bundle();
                restricaoBundle.putInt("codigo", item.getPriority());
                restricaoBundle.putString("tipo", "restricao");
			    restricaoBundle.putInt("fpa_id", item.getRevision());

                restricaoIntent.putExtras(restricaoBundle);

                startActivity(restricaoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "curso":

                Intent cursoIntent = new Intent(context, RestricoesDetalheActivity.class);

                Bundle cursoBundle = new Bundle();
                cursoBundle.putInt("codigo", item.getPriority());
                cursoBundle.putString("tipo", "curso");
                cursoBundle.putInt("fpa_id", item.getRevision());

                cursoIntent.putExtras(cursoBundle);

                startActivity(cursoIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

            case "categoria":

                Intent categoriaIntent = new Intent(context, CategoriaDetalheActivity.class);

                Bundle categoriaBundle = new Bundle();
                categoriaBundle.putInt("categoria", item.getPriority());
                categoriaBundle.putInt("fpa_id", item.getRevision());

                categoriaIntent.putExtras(categoriaBundle);

                startActivity(categoriaIntent);

                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

                break;

        }

    }

    /**
     * Sets the theme before super.onCreate so the layout is inflated with it. It then binds views
     * and reads the folder row for its name and stored sort order. If reading the folder throws,
     * the error goes to Sentry and the activity finishes. Items are not loaded here; onResume
     * loads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (AppUtils.isDarkMode(getApplicationContext())) {
            this.setTheme(R.style.AppThemeDark);
        } else {
            this.setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorito_pasta);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        trackerLabel = (TextView) findViewById(R.id.lblTracker);
        folderNameText = findViewById(R.id.txtPasta);

        filterIcon = findViewById(R.id.imgFilter);
        addIcon = findViewById(R.id.imgAdicionar);
        deleteIcon = findViewById(R.id.imgExcluir);
        cancelDeleteText = findViewById(R.id.txtCancelarExclusao);

        rootLayout = (RelativeLayout) findViewById(R.id.layout);

        qapLabel.setText(AppUtils.getAppTitle(context));

        opsIcon = (ImageView) findViewById(R.id.imgOps);

        recyclerView = (RecyclerView) findViewById(R.id.rv_pasta_itens);

        accountId = new UserSession(context).getUser().getId();

        Intent intent = getIntent();
        if (intent != null) {

            Bundle params = intent.getExtras();
            if (params != null) {

                // Reports the incoming extras to SentryNavigation together with the session user's
                // id.
                SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getId(), params);

                folderId = params.getInt("fpa_id");

                PastaDao pastaDao = null;

                try {

                    pastaDao = new PastaDao(context);
                    pastaDao.open();

                    Schedule schedule = pastaDao.findById(folderId);

                    // Fills the label's format placeholder with an empty string. String.format
                    // ignores the extra argument if the text has no placeholder.
                    trackerLabel.setText(String.format(trackerLabel.getText().toString(), ""));

                    folderNameText.setText(schedule.getSuffix());

                    // A folder with no stored order falls back to "data", so loadItems keeps the
                    // DAO's order.
                    sortOrder = schedule.getSortOrder() == null ? "data" : schedule.getSortOrder();

                } catch (Exception e) {

                    Sentry.captureException(e);
                    e.printStackTrace();

                    finish();

                } finally {

                    if (pastaDao != null) {
                        pastaDao.close();
                    }

                }

            }

        }

        // The flag flips on every tap. A tap while it is false opens the popup and sets it, and a
        // tap while it is true opens nothing and clears it. Dismissal clears the flag only 500 ms
        // later, so a tap on the icon that also closes the popup still sees true and does not
        // reopen it at once.
        filterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!popupShowing) {
                    showConfigPopup(view);
                }

                popupShowing = !popupShowing;

            }

        });

        // Unlike the filter icon there is no guard here, so every tap builds and shows a new add
        // popup.
        addIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAddPopup(view);
            }

        });

        // Leaves selection mode without deleting anything, and the reload passes selectionMode
        // false to the adapter again.
        cancelDeleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectionMode = false;
                cancelDeleteText.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                filterIcon.setVisibility(View.VISIBLE);
                addIcon.setVisibility(View.VISIBLE);
                refreshList();
            }

        });

        // Reads the list back from the adapter and looks for any item flagged through getDeleted.
        // If at least one is flagged the confirmation dialog opens; otherwise a notice says
        // nothing is selected.
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                folderItems = adapter.getItems();

                Boolean exists = false;
                for (ResourceMetadata item : folderItems) {
                    if (item.getDeleted()) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    showDeleteConfirm();
                } else {
                    showNoSelectionDialog();
                }

            }

        });

        // The adapter is attached later, in onResume.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        applyTheme();

    }

    /**
     * Returning true lets the options menu be shown; nothing is inflated into it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        return true;

    }

    /**
     * Any selection closes the activity. onCreateOptionsMenu adds no items of its own, so the
     * toolbar's up arrow is the usual source.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return true;

    }

    /**
     * Loads the items and builds a new adapter every time the activity comes to the front, so the
     * list reflects changes made while another screen was in front. The current selectionMode is
     * passed to the new adapter, and the filter icon is hidden when the folder is empty.
     */
    @Override
    protected void onResume() {

        super.onResume();

        folderItems = loadItems();

        adapter = new FavoritePastaAdapter(context, folderItems, selectionMode);
        adapter.setClickListener(this);

        recyclerView.setAdapter(adapter);

        if (folderItems.size() == 0) {
            filterIcon.setVisibility(View.GONE);
        } else {
            filterIcon.setVisibility(View.VISIBLE);
        }

    }

}
