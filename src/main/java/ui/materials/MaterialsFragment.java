/*
 * Shows a grid of material entries that each open their own activity, and lets the user reorder
 * them by long-press drag, keeping that order across visits. onCreateView builds the entry list
 * once, adding one more entry for certain users when a local store holds data. onResume sorts that
 * list by a comma-separated code string kept under the "materialOrdem" parameter and hands it to a
 * new adapter. Each finished drag writes the adapter's current order back to the same parameter,
 * and clicks read from the adapter's list, so what is shown, saved and launched all follow the
 * dragged order.
 */
package ui.materials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;

import app.ui.RangeListener;
import app.ui.adapter.MaterialIconAdapter;
import app.util.UserSession;
import app.model.Entry;
import app.model.Term;
import app.model2.Parameter;
import app.db.ItemStore;
import app.db.ParameterDao;

import gf.qapmultas.R;
import gf.qapmultas.materiais.AcordosActivity;
import gf.qapmultas.materiais.AlcoolemiaActivity;
import gf.qapmultas.materiais.AnotacoesActivity;
import gf.qapmultas.materiais.EquipamentoActivity;
import gf.qapmultas.materiais.HabilitacaoActivity;
import gf.qapmultas.materiais.MbftActivity;
import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.materiais.PolicialMilitarActivity;
import gf.qapmultas.materiais.SinalizacaoActivity;
import gf.qapmultas.materiais.SinistroActivity;
import gf.qapmultas.materiais.VelocidadeActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import listener.OnItemClickListener;

public class MaterialsFragment extends Fragment implements OnItemClickListener {

    /**
     * Set in onCreateView and reused by onResume, the drag listener and onItemClick, so those
     * assume the view was created first.
     */
    Context context;

    Term userProfile;

    /**
     * Rebuilt on every onResume, and onItemClick reads entries from it rather than from
     * materialItems.
     */
    MaterialIconAdapter adapter;

    DragDropSwipeRecyclerView recyclerView;

    FrameLayout frameLayout;

    /**
     * The entry list in its default order; onCreateView replaces it, and loadMaterialOrder builds
     * sorted lists from it without reordering it.
     */
    private List materialItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_new_materiais, viewGroup, false);
        context = getContext();
        frameLayout = (FrameLayout) inflate.findViewById(R.id.frame);
        UserSession session = new UserSession(context);
        userProfile = session.getUser();
        recyclerView = (DragDropSwipeRecyclerView) inflate.findViewById(R.id.list);
        // Wrapping in a LinkedList matters because Arrays.asList is fixed-size, so adding the
        // extra entry below would throw UnsupportedOperationException.
        materialItems = new LinkedList(Arrays.asList(
                new Entry(2, "NORMAS", R.drawable.denatran, NormasActivity.class),
                new Entry(3, "ACORDOS", R.drawable.ic_world, AcordosActivity.class),
                new Entry(4, "MBFT", R.drawable.mbft, MbftActivity.class),
                new Entry(5, "HABILITAÇÃO", R.drawable.cnh, HabilitacaoActivity.class),
                new Entry(6, "ALCOOLEMIA", R.drawable.etilometro, AlcoolemiaActivity.class),
                new Entry(7, "EQUIPAMENTOS", R.drawable.eqpto, EquipamentoActivity.class),
                new Entry(8, "VELOCIDADE", R.drawable.velocidade, VelocidadeActivity.class),
                new Entry(9, "SINALIZAÇÃO", R.drawable.sinalizacao, SinalizacaoActivity.class),
                new Entry(10, "SINISTROS", R.drawable.acidente, SinistroActivity.class),
                new Entry(11, "ANOTAÇÕES", R.drawable.notes, AnotacoesActivity.class)));
        // Military police users in SP get an extra entry when the store has data
        if (userProfile.getClosingNote().equals("SP") && (userProfile.getStatusText().equals("PM") || userProfile.getStatusText().equals("PMRv") || userProfile.getStatusText().contains("POLICIAL MILITAR"))) {
            // Starts null so the finally block closes the store only if its constructor succeeded.
            ItemStore db = null;
            try {
                db = new ItemStore(MaterialsFragment.this.context);
                db.open();
                if (db.hasAny()) {
                    this.materialItems.add(new Entry(12, "POLICIAL MILITAR", R.mipmap.pmesp, PolicialMilitarActivity.class));
                }
            } catch (Exception e) {
                // A failure here is reported and logged, and the list keeps only its ten default
                // entries.
                Sentry.captureException(e);
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        }
        return inflate;
    }

    // Orders the items by the saved comma-separated codes; items not listed are appended
    private List loadMaterialOrder() {
        ParameterDao db = null;

        try {
            db = new ParameterDao(context);
            db.open();
            Parameter parameter = db.findByKey("materialOrdem");

            // First run: the default order is saved so later drag updates have a row to update,
            // and the list is returned unchanged.
            if (parameter == null) {
                db.insert("materialOrdem", toCommaString(materialItems));
                return materialItems;
            } else {
                List sortedList = new ArrayList();
                List itemsTemp = new ArrayList();
                List itemsTemp2 = new ArrayList(materialItems);

                // Example: saved "4,2,99" with codes 2 to 11 gives 4, then 2, nothing for 99, then
                // 3, 5, 6 through 11 appended in default order; a code added later, such as 12,
                // also lands at the end.
                String[] orders = parameter.getValue().split(",");

                for (String order : orders) {
                    Entry material = null;

                    try {
                        for (int i = 0; i < materialItems.size(); i++) {
                            // A token that is not an integer throws NumberFormatException, which
                            // the inner catch does not take, so the outer catch returns the
                            // unsorted default list.
                            if (((Entry) materialItems.get(i)).getCode() == Integer.parseInt(order)) {
                                material = ((Entry) materialItems.get(i));

                                break;
                            }
                        }

                        if (material != null) {
                            sortedList.add(material);
                            // Removing the match from the copy leaves only the entries not named
                            // in the saved string to append afterwards.
                            itemsTemp2.remove(material);
                        }
                    } catch (IndexOutOfBoundsException ex) {
                    }
                }

                sortedList.addAll(itemsTemp2);

                return sortedList;
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();

            return materialItems;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Builds the stored string from List.toString: if the elements print as 2 and 3, "[2, 3]"
     * loses its brackets and spaces to become "2,3". Spaces inside an element's own text are
     * dropped too.
     */
    private String toCommaString(List list) {
        return list.toString().
                replaceAll("\\[(.*?)\\]", "$1").
                replaceAll(" ", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building the adapter here from the saved order means that returning from a material
        // activity shows the latest stored order.
        adapter = new MaterialIconAdapter(context, MaterialIconAdapter.VIEW_TYPE_GRID, loadMaterialOrder());
        adapter.setClickListener(this);
        // The adapter is requested as a grid, which gives two columns; the linear branch applies
        // only if the adapter reports another view type.
        if (adapter.getViewType() == MaterialIconAdapter.VIEW_TYPE_GRID)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        recyclerView.setOrientation(DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING);

        // With both swipe directions disabled, items can only be moved by the long-press drag
        // enabled next, never swiped away.
        recyclerView.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT);
        recyclerView.disableSwipeDirection(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.LEFT);

        recyclerView.setLongPressToStartDragging(true);

        recyclerView.setDragListener(new RangeListener() {
            // Left empty, so moves in progress are not persisted; only the finished-drag callback
            // below saves.
            public void onEntryChanged(int fromPosition, int toPosition, Entry movedItem) {
            }

            // Writes the adapter's whole list, already in its dragged order, over the stored code
            // string; the positions and moved item go unused.
            public void saveMaterialOrder(int fromPosition, int toPosition, Entry movedItem) {
                List entries = adapter.getItems();
                ParameterDao db = null;

                try {
                    db = new ParameterDao(context);
                    db.open();
                    db.update("materialOrdem", toCommaString(entries));
                } catch (Exception ex) {
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }

            @Override
            public void notifyRangeChanged(int positionStart, int itemCount, Object itemMoved) {
                // Passes positionStart and itemCount as the from and to positions, which the
                // receiving method ignores.
                onEntryChanged(positionStart, itemCount, (Entry) itemMoved);
            }

            @Override
            public void notifyRangeUpdated(int positionStart, int itemCount, Object itemMoved) {
                // Delegates to saveMaterialOrder, so the order is saved each time this callback
                // fires.
                saveMaterialOrder(positionStart, itemCount, (Entry) itemMoved);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Indexes the adapter's list, not materialItems, so the position matches the dragged order
        // on screen.
        Entry entry = (Entry) adapter.getItems().get(position);

        // Opens the activity class held by the entry.
        startActivity(new Intent(context, entry.getType()));
    }
}
