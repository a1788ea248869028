// A small stand-in for the DragDropSwipeRecyclerView library's list view (the library is not served),
// written from the app's calls: a RecyclerView whose DragDropSwipeAdapter items can be reordered by
// dragging (androidx ItemTouchHelper) and swiped away in the directions its orientation allows, telling
// the drag listener of each move and of the drop.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.RangeListener;

public class DragDropSwipeRecyclerView extends RecyclerView {

    /**
     * This stub has a single orientation, a grid that drags in all four directions and swipes
     * sideways, while the library offers several list and grid orientations.
     */
    public enum ListOrientation {
        GRID_LIST_WITH_HORIZONTAL_SWIPING(
                DirectionFlag.UP.value | DirectionFlag.DOWN.value | DirectionFlag.LEFT.value
                        | DirectionFlag.RIGHT.value,
                DirectionFlag.LEFT.value | DirectionFlag.RIGHT.value);

        public enum DirectionFlag {
            UP(ItemTouchHelper.UP), DOWN(ItemTouchHelper.DOWN),
            LEFT(ItemTouchHelper.LEFT), RIGHT(ItemTouchHelper.RIGHT);

            final int value;

            DirectionFlag(int value) {
                this.value = value;
            }
        }

        final int dragFlags;
        final int swipeFlags;

        ListOrientation(int dragFlags, int swipeFlags) {
            this.dragFlags = dragFlags;
            this.swipeFlags = swipeFlags;
        }
    }

    private ListOrientation orientation;
    private int disabledSwipeFlags = 0;
    boolean longPressToStartDragging = false;
    /**
     * The listener here is the app's RangeListener, told of each move through notifyRangeChanged
     * and of the drop through notifyRangeUpdated; the library takes its own drag listener type.
     */
    private RangeListener dragListener;
    private final ItemTouchHelper itemTouchHelper;

    public DragDropSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public DragDropSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDropSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragDropSwipeAdapter) {
            ((DragDropSwipeAdapter) adapter).recyclerView = this;
        }
    }

    @Override
    public DragDropSwipeAdapter<?, ?> getAdapter() {
        return (DragDropSwipeAdapter<?, ?>) super.getAdapter();
    }

    public void setOrientation(ListOrientation orientation) {
        this.orientation = orientation;
    }

    public void disableSwipeDirection(ListOrientation.DirectionFlag direction) {
        disabledSwipeFlags |= direction.value;
    }

    public void setLongPressToStartDragging(boolean longPressToStartDragging) {
        this.longPressToStartDragging = longPressToStartDragging;
    }

    public void setDragListener(RangeListener dragListener) {
        this.dragListener = dragListener;
    }

    void startDragging(ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    private class DragSwipeCallback extends ItemTouchHelper.Callback {
        private ViewHolder dragged;
        private int dragStart;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
            if (orientation == null) return 0;
            return makeMovementFlags(orientation.dragFlags, orientation.swipeFlags & ~disabledSwipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // drags start from the view the adapter names, not from the whole item
            return false;
        }

        @Override
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            DragDropSwipeAdapter adapter = getAdapter();
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null && adapter != null) {
                int position = holder.getAdapterPosition();
                if (position == NO_POSITION) return;
                dragged = holder;
                dragStart = position;
                adapter.onDragStarted(adapter.getDataSet().get(position), (DragDropSwipeAdapter.ViewHolder) holder);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source,
                              ViewHolder target) {
            DragDropSwipeAdapter adapter = getAdapter();
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION) return false;
            adapter.moveItem(from, to);
            if (dragListener != null) {
                dragListener.notifyRangeChanged(from, to, adapter.getDataSet().get(to));
            }
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder holder) {
            super.clearView(recyclerView, holder);
            DragDropSwipeAdapter adapter = getAdapter();
            if (holder != dragged || adapter == null) return;
            dragged = null;
            int position = holder.getAdapterPosition();
            if (position == NO_POSITION) return;
            Object item = adapter.getDataSet().get(position);
            adapter.onDragFinished(item, (DragDropSwipeAdapter.ViewHolder) holder);
            if (dragListener != null) {
                dragListener.notifyRangeUpdated(dragStart, position, item);
            }
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
            DragDropSwipeAdapter adapter = getAdapter();
            int position = holder.getAdapterPosition();
            if (adapter != null && position != NO_POSITION) adapter.removeItem(position);
        }
    }
}
