/*
 * Holds one pattern matched on a scan row: its index in the pattern table, the counters that
 * produced it, and its start and end positions as two ResultPoints on that row.
 */
package app.barcode;

import com.google.zxing.ResultPoint;

public final class PatternMatch {

    private final ResultPoint[] ranges;
    private final int[] counts;
    private final int index;

    /**
     * Keeps the caller's counters array itself, so later writes to that array change what
     * getCounts returns. Both points get y = rowNumber.
     */
    public PatternMatch(int patternIndex, int[] counters, int start, int end, int rowNumber) {
        this.index = patternIndex;
        this.counts = counters;
        ranges = new ResultPoint[]{new ResultPoint(start, rowNumber), new ResultPoint(end, rowNumber)};
    }

    public ResultPoint[] getRanges() {
        return ranges;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Equality and hashing use only index, so two matches of the same pattern at different
     * positions are equal, and a HashSet keeps just one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternMatch)) {
            return false;
        }

        PatternMatch other = (PatternMatch) o;

        return index == other.index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
