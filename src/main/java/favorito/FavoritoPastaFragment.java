/*
 * Lists the signed-in user's favorite folders and lets the user reorder them by long-press drag,
 * open one, or create a new one through a dialog. Folders are stored as Schedule rows through
 * PastaDao, with its fields reused: label holds the icon name, suffix the folder name, pageSize
 * the display position, startHour the row id, endMinute the user id and prefix the creation date.
 * onCreateView must run first to set context, userId and the views. onResume then reloads the
 * shared pastas list and rebuilds the adapter. The new-folder dialog hands off to
 * DialogShowListener and SaveClickListener, which read and write this fragment's pastas, adapter,
 * iconName and newPastaDialog fields directly.
 */
package favorito;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;

import util.AppUtils;
import app.util.IconHelper;
import app.util.UserSession;

import app.ui.RangeListener;

import gf.qapmultas.R;
import gf.qapmultas.novoLayout.favorito.FavoritoPastaActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.ui.adapter.FolderIconAdapter;
import app.ui.adapter.FavoriteFolderAdapter;

import app.model2.Schedule;

import app.db.PastaDao;

import listener.OnItemClickListener;

public class FavoritoPastaFragment extends Fragment implements OnItemClickListener{
    Context context;
    Integer userId;
    DragDropSwipeRecyclerView recyclerView;
    /**
     * Folder rows in display order. The list is replaced on resume, after a drag and before each
     * save, and insertPasta appends to it.
     */
    List pastas = new ArrayList<>();
    ImageView emptyImage;
    FavoriteFolderAdapter adapter;
    FrameLayout frame;
    ImageView newIconButton;
    /**
     * Icon for the folder being created. It is set when the dialog opens, overwritten by the icon
     * picker, and read on save.
     */
    String iconName;
    ArrayList iconPaths = null;
    FolderIconAdapter iconAdapter = null;
    /**
     * Kept in a field so DialogShowListener can fetch its positive button and SaveClickListener
     * can dismiss it.
     */
    AlertDialog newPastaDialog = null;
    /**
     * Kept in a field so the grid's click handler can close the picker.
     */
    AlertDialog iconDialog = null;

    /**
     * Opens a grid of folder icons. Tapping one shows it in the given preview, records its name in
     * iconName and closes the picker.
     */
    private void showIconPicker(final ImageView iconView) {

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.lightbox_grid_icones_pasta, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        GridView gridView = (GridView) dialogLayout.findViewById(R.id.grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    iconView.setImageDrawable(IconHelper.getFolderIcon(context, (String) iconPaths.get(position)));
                    iconName = (String) iconPaths.get(position);
                    iconDialog.dismiss();
            }
        });

        // The click handler reads iconPaths only at tap time, so filling it here, before the
        // dialog is shown, is enough.
        iconPaths = IconHelper.getFolderNames();
        iconAdapter = new FolderIconAdapter(context, iconPaths);
        gridView.setAdapter(iconAdapter);

        builder.setCancelable(true);
        iconDialog = builder.create();
        iconDialog.show();

    }

    /**
     * Reads this user's folders and toggles the empty-state image. If opening or listing throws,
     * the error goes to Sentry and the empty list is kept, so the empty image shows.
     */
    private List loadPastas() {
        List remoteItems = new ArrayList<>();
        PastaDao scheduleDao = null;
        try {
            scheduleDao = new PastaDao(context);
            scheduleDao.open();
            remoteItems = scheduleDao.listByUsuario(userId);
        }
        catch (Exception e){
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the DAO on the failure path as well.
            if(scheduleDao != null) scheduleDao.close();
        }

        if(remoteItems.size() == 0){
            emptyImage.setVisibility(View.VISIBLE);
        }
        else{
            emptyImage.setVisibility(View.GONE);
        }
        return remoteItems;
    }

    /**
     * Builds and stores a folder row, then appends it to pastas. It returns false without
     * appending if opening or inserting throws.
     */
    final Boolean insertPasta(String iconName, String pastaName){
        Boolean retorno = true;
        PastaDao scheduleDao = null;
        try {
            scheduleDao = new PastaDao(context);
            scheduleDao.open();

            Schedule schedule = new Schedule();

            schedule.setLabel(iconName);
            schedule.setStartMinute(0);

            // The position is one past the last folder's pageSize, or 1 when the list is empty.
            // For example, a last folder at 3 gives 4. This relies on pastas being in position
            // order.
            int prevSize = 1;
            if(pastas.size() > 0) {
                prevSize = prevSize + ((Schedule) pastas.get((pastas.size() - 1))).getPageSize();
            }

            schedule.setPageSize(prevSize);
            schedule.setPageNumber(0);
            schedule.setSuffix(pastaName);
            schedule.setEndHour(0);
            schedule.setEndMinute(userId);
            schedule.setPrefix(AppUtils.formatUtcDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            schedule.setSortOrder("data");

            Long id = scheduleDao.insert(schedule);
            // The row id is known only after the insert, so it is copied into startHour
            // afterwards. onItemClick sends it as the folder id.
            schedule.setStartHour(id.intValue());

            pastas.add(schedule);
        }
        catch (Exception e){
            retorno = false;
            Sentry.captureException(e);
            e.printStackTrace();
        }
        finally {
            if(scheduleDao != null) scheduleDao.close();
        }

        return retorno;
    }

    /**
     * Reloads the folders and builds a fresh adapter on each resume, then sets up reordering by
     * drag.
     */
    @Override
    public void onResume() {
        super.onResume();

        pastas = loadPastas();
        adapter = new FavoriteFolderAdapter(context, FavoriteFolderAdapter.VIEW_TYPE_LIST, pastas, emptyImage);
        adapter.setClickListener(this);

        if (adapter.getViewType() == FavoriteFolderAdapter.VIEW_TYPE_GRID) {
            recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        }
        recyclerView.setAdapter(adapter);

        recyclerView.setOrientation(DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING);

        // Both swipe directions are disabled, which leaves long-press drag as the only gesture on
        // the list.
        recyclerView.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT);
        recyclerView.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT);

        recyclerView.setLongPressToStartDragging(true);
        recyclerView.setDragListener(new RangeListener<Schedule>() {

            // Nothing is done here; only the drop callback below writes to the database.
            @Override
            public void notifyRangeChanged(int position, int size, Schedule item) {
            }

            @Override
            public void notifyRangeUpdated(int position, int toPosition, Schedule item) {
                PastaDao scheduleDao = null;
                try {
                    scheduleDao = new PastaDao(context);
                    scheduleDao.open();

                    // The adapter's reordered list becomes pastas, so later saves compute
                    // positions from the new order.
                    pastas = recyclerView.getAdapter().getDataSet();

                    // Renumbers every folder 1..n in list order and writes each row, marked to
                    // upload again. This keeps pageSize contiguous, which insertPasta relies on when
                    // it takes last + 1.
                    int size = 1;
                    for (Iterator iterator = pastas.iterator(); iterator.hasNext(); ) {
                        Schedule pasta = (Schedule) iterator.next();
                        pasta.setPageSize(size);
                        pasta.setStartMinute(0);
                        scheduleDao.update(pasta);
                        ++size;
                    }
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                } finally {
                    if (scheduleDao != null) scheduleDao.close();
                }
            }
        });
    }

    /**
     * Builds the new-folder dialog starting from the given icon. The positive button gets no
     * listener here because DialogShowListener installs SaveClickListener once the dialog is
     * shown.
     */
    public void showNewPastaDialog(final String iconName) {

        this.iconName = iconName;
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.lightbox_nova_pasta_favorito, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        final EditText editTitle = (EditText) dialogLayout.findViewById(R.id.item_text);
        final ImageView iconView = (ImageView) dialogLayout.findViewById(R.id.img_folder);
        final RelativeLayout relImagem = (RelativeLayout) dialogLayout.findViewById(R.id.relImagem);

        // Focuses the name field and forces the soft keyboard open; SaveClickListener hides it
        // again on save.
        editTitle.requestFocus();
        InputMethodManager imgr = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        relImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIconPicker(iconView);
            }
        });


        // The dialog is not cancelable, so it closes only via CANCELAR or a successful save. The
        // empty negative listener leaves closing to the dialog's default dismiss.
        builder.setCancelable(false)
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton("SALVAR", null);

        newPastaDialog = builder.create();
        newPastaDialog.setOnShowListener(new DialogShowListener(this, editTitle));

        newPastaDialog.show();

    }

    /**
     * Opens the folder screen for the tapped row and ignores taps while the adapter reports a save
     * in progress. The position indexes the adapter's current list.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {

            if(!adapter.isSaving()) {
                Intent intent = new Intent(context, FavoritoPastaActivity.class);
                Bundle bd = new Bundle();
                //o prefixo esta sendo utilizado para a data, por isso o id da pasta vem do startHour
                bd.putInt("fpa_id", ((Schedule) adapter.refreshEmptyState().get(position)).getStartHour());
                intent.putExtras(bd);
                startActivity(intent);
            }

        }
        catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_favorito, container, false);

        // Every database call and dialog in this fragment uses this context and the user id read
        // below.
        context = getContext();

        emptyImage = (ImageView) rootView.findViewById(R.id.imgFavorito);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        recyclerView = (DragDropSwipeRecyclerView) rootView.findViewById(R.id.list);
        UserSession session = new UserSession(context);
        userId = session.getUser().getId();

        newIconButton = (ImageView) rootView.findViewById(R.id.imgNovo);

        newIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New folders start with the default icon name until the user picks another.
                showNewPastaDialog("padrao");
            }
        });

        return rootView;
    }
}
