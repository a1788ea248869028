package app.ui;

public interface RangeListener<T>
{
    /**
     * notifyRangeChanged is called each time the dragged item moves from one position to another;
     * notifyRangeUpdated once it is dropped, with the position where the drag started and the one
     * where it ended.
     */
    void notifyRangeChanged(int from, int to, T item);

    void notifyRangeUpdated(int from, int to, T item);
}
