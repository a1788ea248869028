package app.barcode;

import a6.o_2;

public final class PatternMatch {

    private final o_2[] ranges;
    private final int[] counts;
    private final int index;

    public PatternMatch(int patternIndex, int[] counters, int start, int end, int rowNumber) {
        this.index = patternIndex;
        // Stores the caller's array itself, so later changes to it show through getCounts.
        this.counts = counters;
        ranges = new o_2[]{new o_2(start, rowNumber), new o_2(end, rowNumber)};
    }

    public o_2[] getRanges() {
        return ranges;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the index counts, so matches at other positions or rows are equal.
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
