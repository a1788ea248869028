/*
 * Shows Entry items as draggable rows or grid cells, each with the Entry's label and the drawable
 * resource whose id is getLevel(). The whole row is both the drag handle and the tap target. Taps
 * reach the adapter's clickListener through the back reference that each holder receives in
 * onCreateViewHolder. While a holder is being dragged its selected flag is set, which blocks its
 * taps, and the start and end of a drag each play an animation whose end state stays on the row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import listener.OnItemClickListener;
import app.model.Entry;

import gf.qapmultas.R;

import java.util.List;

public class MaterialIconAdapter extends com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter {

    /**
     * Only VIEW_TYPE_GRID is tested; any other viewType passed to the constructor selects the list
     * layout.
     */
    public static int VIEW_TYPE_GRID = 2;
    private int viewType;
    private LayoutInflater inflater;
    OnItemClickListener clickListener;

    Context context;

    public MaterialIconAdapter(Context context, int viewType, List entries) {

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setDataSet(entries);
        this.viewType = viewType;
    }

    public int getViewType(){
        return viewType;
    }

    /**
     * Returns the data set list as currently held by the base adapter.
     */
    public List getItems(){
        return getDataSet();
    }

    @Override
    protected View getViewToTouchToStartDraggingItem(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder, int position) {

        return getItemView((Entry) item, (MaterialIconViewHolder) holder, position);
    }

    @Override
    protected void onBindViewHolder(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder, int position) {
        bindItem((Entry) item, (MaterialIconViewHolder) holder, position);
    }

    protected View getItemView(Entry item, MaterialIconViewHolder holder, int position) {
        return holder.root;
    }

    //compatibilidade com drag and drop
    protected void bindItem(final Entry entry, final MaterialIconViewHolder holder, final int position) {
        holder.title.setText(entry.getLabel());
        // setImageResource treats getLevel() as a drawable resource id, so each Entry has to carry
        // a valid one.
        holder.icon.setImageResource(entry.getLevel());
    }

    @Override
    public MaterialIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (this.viewType == VIEW_TYPE_GRID) {
            view = inflater.inflate(R.layout.list_item_new_material_grid, parent, false);
        }  else{
            view = inflater.inflate(R.layout.list_item_new_material_list, parent, false);
        }

        MaterialIconViewHolder holder = new MaterialIconViewHolder(view);
        // The holder class is static, so it gets this reference to reach clickListener. The field
        // is read at tap time, so setClickListener calls made later still take effect.
        holder.adapter = this;
        return holder;
    }

    public static class MaterialIconViewHolder extends com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;
        View root;

        Boolean selected = false;
        MaterialIconAdapter adapter;

        public MaterialIconViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.lblGridItem);
            icon = view.findViewById(R.id.imgGrid);
            root = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // selected is true between onItemDragStarted and onItemDragEnded, so no tap is
            // forwarded during a drag.
            if(adapter != null && adapter.clickListener != null && !selected)
                adapter.clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * clickListener belongs to this adapter and is shared by every MaterialIconViewHolder it creates.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The typed drag helpers run the base implementation through super and then animate the row
     * with fillAfter, so the end state of each animation stays on the row.
     */
    @Override
    protected void onDragFinished(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder) {
        onItemDragEnded((Entry) item, (MaterialIconViewHolder) holder);
    }

    @Override
    protected void onDragStarted(Object item, com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter.ViewHolder holder) {
        onItemDragStarted((Entry) item, (MaterialIconViewHolder) holder);
    }

    protected void onItemDragEnded(Entry item, MaterialIconViewHolder holder) {
        super.onDragFinished(item, holder);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.drag_selected_finished);
        anim.setFillAfter(true);
        holder.root.startAnimation(anim);
        holder.selected = false;
    }

    protected void onItemDragStarted(Entry item, MaterialIconViewHolder holder) {
        super.onDragStarted(item, holder);

        // selected is set before the animation starts, so taps are blocked from the first moment
        // of the drag.
        holder.selected = true;

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.drag_selected_started);
        anim.setFillAfter(true);
        holder.root.startAnimation(anim);
    }
}
