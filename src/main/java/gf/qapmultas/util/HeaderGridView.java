/*
 * Wraps the caller's adapter in HeaderViewGridAdapter, which puts headerViews.size() × numColumns
 * positions in front of the items. For each header row, getView returns the header's
 * FullWidthLayout in the first cell and invisible fillers in the others, and shifts every later
 * position back to the wrapped adapter. The outer and inner classes share headerViews and the
 * column count. setAdapter seeds that count and each measure refreshes it, because the grid
 * resolves its columns only when measured. The wrapper relays its adapter's change events and is
 * unregistered when replaced.
 */
package gf.qapmultas.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views each take a whole row at the top. A header row counts as
 * numColumns grid positions (the header, then empty cells), so with 3 columns and one header the
 * adapter's first item is at grid position 3.
 */
public class HeaderGridView extends GridView {

    /**
     * Each header is stored inside its FullWidthLayout, and its index in this list is its row,
     * which getView reads as position / numColumns.
     */
    private final List<View> headerViews = new ArrayList<>();
    private HeaderViewGridAdapter headerAdapter;
    // Not initialised here: GridView's constructor calls setNumColumns before field initialisers run.
    private int requestedNumColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a view shown as a full row above the items. */
    public void addHeaderView(View v) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        headerViews.add(container);
        // Before any adapter is set nothing needs telling; afterwards this makes the grid recount
        // positions so the new header row appears.
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Stored for setAdapter, which falls back to it while getNumColumns() is not yet positive.
        requestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter, so it no longer forwards changes to this
        // grid.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        headerAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
        if (headerAdapter != null) {
            // Example: 3 columns set before the first measure while getNumColumns() is 0 gives 3;
            // a value below 1 is ignored by the wrapper, which keeps 1 until a measure supplies
            // the real count.
            headerAdapter.setNumColumns(getNumColumns() > 0 ? getNumColumns() : requestedNumColumns);
        }
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the freshly resolved count is used; the wrapper only notifies when
        // the count changes, so an unchanged count causes no further relayout.
        if (headerAdapter != null) {
            headerAdapter.setNumColumns(getNumColumns());
        }
    }

    /** Holds a header: measured as wide as the grid, so it spans the row it starts. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header is forced to the grid's inner width rather than one column's width,
            // keeping the given spec's mode; before the grid has a measured width the spec is left
            // as it was.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The items' adapter with numColumns positions in front of it per header. */
    private class HeaderViewGridAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer;
        /**
         * Starts at 1 so headerPositions and the division in getView never use 0 before a real
         * count arrives.
         */
        private int numColumns = 1;

        HeaderViewGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // The grid observes only this wrapper, so the wrapped adapter's events must be passed
            // on for the grid to refresh.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        void setNumColumns(int columns) {
            // Values below 1 are ignored.
            if (columns >= 1 && columns != numColumns) {
                numColumns = columns;
                notifyDataSetChanged();
            }
        }

        private int headerPositions() {
            // Example: 2 headers in 3 columns give 6 positions.
            return headerViews.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header adds cells that isEnabled reports as disabled.
            return headerViews.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerPositions()) {
                return false;
            }
            // Example: with 3 columns and one header, grid position 4 is item 1 of the wrapped
            // adapter.
            return adapter.isEnabled(position - headerPositions());
        }

        @Override
        public Object getItem(int position) {
            if (position < headerPositions()) {
                return null;
            }
            return adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerPositions()) {
                return -1;
            }
            return adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, a negative type outside this count
            // that AdapterView does not recycle, so headers and fillers are never handed back as
            // convertView.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerPositions()) {
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                // Example: 3 columns, position 3 is header 1 itself and position 4 a filler in its
                // row.
                View header = headerViews.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header;
                }
                // The rest of the header's row: empty cells as tall as the header.
                View filler = new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                // The height is 0 until the header has been laid out, so fillers made before that
                // get no minimum height.
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            return adapter.getView(position - headerPositions(), convertView, parent);
        }
    }
}
