// A small stand-in for the DragDropSwipeRecyclerView library's DragDropSwipeAdapter (the library is not
// served), written from the app's calls: it holds the items in a mutable list, binds them through
// onBindViewHolder(item, holder, position) and starts a drag from the view that
// getViewToTouchToStartDraggingItem returns (on a long press or on touch, as the list asks).
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DragDropSwipeAdapter<T, VH extends DragDropSwipeAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<T> dataSet = new ArrayList<>();
    DragDropSwipeRecyclerView recyclerView;

    public DragDropSwipeAdapter() {
    }

    /** The adapter's own list: changes made to it are the list's content. */
    public List<T> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<T> dataSet) {
        this.dataSet = new ArrayList<>(dataSet);
        notifyDataSetChanged();
    }

    protected abstract View getViewToTouchToStartDraggingItem(T item, VH viewHolder, int position);

    protected abstract void onBindViewHolder(T item, VH viewHolder, int position);

    protected void onDragStarted(T item, VH viewHolder) {
    }

    protected void onDragFinished(T item, VH viewHolder) {
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        T item = dataSet.get(position);
        onBindViewHolder(item, holder, position);

        View handle = getViewToTouchToStartDraggingItem(item, holder, position);
        if (handle == null) return;
        handle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (recyclerView == null || !recyclerView.longPressToStartDragging) return false;
                recyclerView.startDragging(holder);
                return true;
            }
        });
        handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recyclerView != null && !recyclerView.longPressToStartDragging
                        && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    recyclerView.startDragging(holder);
                }
                return false;
            }
        });
    }

    void moveItem(int from, int to) {
        dataSet.add(to, dataSet.remove(from));
        notifyItemMoved(from, to);
    }

    void removeItem(int position) {
        dataSet.remove(position);
        notifyItemRemoved(position);
    }
}
