package app.ui;

public interface RangeListener
{
    /**
     * Both callbacks describe a block of count items that starts at index from.
     */
    void notifyRangeChanged(int from, int count, Object payload);

    void notifyRangeUpdated(int from, int count, Object payload);
}
