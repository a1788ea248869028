/*
 * Shared base for ZXing one-dimensional readers that match run-length counters against pattern
 * tables. Subclasses fill the buffers returned by the getters and adjust counts with
 * decrementMinIndex or incrementMaxIndex according to per-element errors. They then screen the
 * counts with isPatternRatioValid and look them up with findBestMatch. Each buffer is allocated
 * once per instance and returned without copying, so every call on an instance works on the same
 * arrays and sees what earlier calls left in them.
 */
package app.barcode;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class PatternDecoder extends OneDReader {

    private final int[] counters;
    private final float[] errorScratch;
    private final float[] errors;
    private final int[] fullCounters;
    private final int[] bestCounters;
    private final int[] scratchCounters;

    /**
     * counters, errors and errorScratch hold 4 entries and fullCounters holds 8. bestCounters and
     * scratchCounters take half of fullCounters, which is 4.
     */
    protected PatternDecoder() {
        this.counters = new int[4];
        this.fullCounters = new int[8];
        this.errors = new float[4];
        this.errorScratch = new float[4];
        this.bestCounters = new int[fullCounters.length / 2];
        this.scratchCounters = new int[fullCounters.length / 2];
    }

    protected final int[] getFullCounters() {
        return fullCounters;
    }

    protected final int[] getCounters() {
        return counters;
    }

    protected final int[] getScratchCounters() {
        return scratchCounters;
    }

    protected final float[] getErrorScratch() {
        return errorScratch;
    }

    protected final int[] getBestCounters() {
        return bestCounters;
    }

    protected final float[] getErrors() {
        return errors;
    }

    protected static int sum(int[] counters) {
        int sum = 0;

        for (int item : counters) {
            sum += item;
        }

        return sum;
    }

    /**
     * Ties go to the lowest index because the comparison is strict, and errors must be at least as
     * long as counters. Example: errors {0.1, -0.3, -0.3, 0.2} decrements counters[1].
     */
    protected static void decrementMinIndex(int[] counters, float[] errors) {
        int indexMin = 0;
        float min = errors[0];

        for (int i = 1; i < counters.length; i++) {
            if (errors[i] < min) {
                indexMin = i;
                min = errors[i];
            }
        }

        counters[indexMin]--;
    }

    /**
     * Mirror of decrementMinIndex: it raises the count whose error is largest, taking the first
     * one on ties.
     */
    protected static void incrementMaxIndex(int[] counters, float[] errors) {
        int indexMax = 0;
        float max = errors[0];

        for (int i = 1; i < counters.length; i++) {
            if (errors[i] > max) {
                indexMax = i;
                max = errors[i];
            }
        }

        counters[indexMax]++;
    }

    /**
     * The share of the first two counters in the total must lie within the fixed bounds, and the
     * largest counter must be under ten times the smallest. With non-negative counts, any zero
     * counter fails the second check. Example: {10,10,2,2} gives 20/24 ≈ 0.833, inside the bounds,
     * and 10 < 20, so it passes.
     */
    protected static boolean isPatternRatioValid(int[] counters) {
        int firstGuardRatio = counters[0] + counters[1];
        float ratio = (float) firstGuardRatio / (float) (firstGuardRatio + counters[2] + counters[3]);
        if (ratio < 0.7916667f || ratio > 0.89285713f) {
            return false;
        }

        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;

        for (int item : counters) {
            if (item > max) {
                max = item;
            }

            if (item < min) {
                min = item;
            }
        }

        return max < 10 * min;
    }

    // Index of the first pattern whose variance against the counters is small enough
    protected static int findBestMatch(int[] counters, int[][] patterns) throws NotFoundException {
        // Returns the first row whose variance stays under 0.2, with each element allowed up to
        // 0.45; this is not necessarily the lowest-variance row, so table order decides ties. If
        // no row matches, it throws ZXing's shared NotFoundException.
        for (int row = 0; row < patterns.length; row++) {
            if (patternMatchVariance(counters, patterns[row], 0.45F) < 0.2f) {
                return row;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }
}
