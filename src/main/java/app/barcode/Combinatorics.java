/*
 * Counts integer width patterns using binomial coefficients. countPatterns walks the counters from
 * left to right. For every width smaller than the actual one at each position, it adds the number
 * of completions the remaining total allows, calling binomial for each count. No state is kept, so
 * both methods can be called in any order.
 */
package app.barcode;

public abstract class Combinatorics {

    // Binomial coefficient "n choose k", dividing as it multiplies to stay small
    private static int binomial(int n, int k) {
        // After the swap, the loop multiplies only from n down to the larger of k and n-k. Each
        // division along the way is exact, because a product of j consecutive integers is
        // divisible by j!. All arithmetic is int, so results are exact only while the products
        // fit. Example binomial(5,2): max 3, min 2; 5, divided by 1 is 5; times 4 is 20, divided
        // by 2 is 10; returns 10.
        int maxDenominator = n - k;
        int minDenominator = k;

        if (maxDenominator <= minDenominator) {
            int temp = maxDenominator;
            maxDenominator = minDenominator;
            minDenominator = temp;
        }

        int mul = 1;
        int dividedBy = 1;

        for (int calculatedN = n; calculatedN > maxDenominator; --calculatedN) {
            mul = mul * calculatedN;
            if (dividedBy <= minDenominator) {
                mul = mul / dividedBy;
                ++dividedBy;
            }
        }

        while (dividedBy <= minDenominator) {
            mul = mul / dividedBy;
            ++dividedBy;
        }

        return mul;
    }

    // Rank of the given element widths among all width patterns with the same total
    public static int countPatterns(int[] counters, int last, boolean mustBeLast) {
        int numCounters = counters.length;
        int pool = 0;

        for (int counter : counters) {
            pool += counter;
        }

        int counterPrintWeight = 0;
        int total = 0;

        // The last counter is skipped because, once the others are fixed, the total forces its
        // width.
        for (int i = 0; i < numCounters - 1; ++i) {
            int printWeight = 1 << i;
            counterPrintWeight |= printWeight;

            int e;
            for (e = 1; e < counters[i]; ++e) {
                int lastPatternLimit = pool - e;
                int remaining = numCounters - i;
                int numDigits = remaining - 2;
                // This counts the completions that have this counter at width e, with the
                // remaining elements sharing lastPatternLimit. Example: counters {2,1}, last 8,
                // mustBeLast false. Then i=0, e=1 gives binomial(1,0)=1, so the total is 1. By
                // contrast, {1,2} never enters this loop and returns 0.
                int numPatterns = binomial(lastPatternLimit - 1, numDigits);

                if (mustBeLast && counterPrintWeight == 0
                        && lastPatternLimit - (remaining - 1) >= remaining - 1) {
                    numPatterns -= binomial(lastPatternLimit - remaining, numDigits);
                }

                // This removes completions where a later element would be wider than last. When
                // only two elements are left, the single completion is dropped if the final width
                // lastPatternLimit is above last.
                if (remaining - 1 > 1) {
                    int space = 0;

                    for (int index = lastPatternLimit - numDigits; index > last; --index) {
                        space += binomial(lastPatternLimit - index - 1, remaining - 3);
                    }

                    numPatterns -= space * (numCounters - 1 - i);
                } else if (lastPatternLimit > last) {
                    --numPatterns;
                }

                total += numPatterns;
                counterPrintWeight &= ~printWeight;
            }

            // After the inner loop e equals counters[i], so the pool shrinks by this counter's
            // actual width.
            pool -= e;
        }

        return total;
    }

}
