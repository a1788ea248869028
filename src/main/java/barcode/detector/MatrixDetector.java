/*
 * Locates a rectangular grid code in a binary image and resamples it into a module-per-bit matrix.
 * detect takes four rough corners from WhiteRectangleDetector and counts black/white transitions
 * on the four sides between them. The two sides with the fewest transitions name three corners,
 * and the remaining corner is then moved by estimateCorner or estimateCornerWeighted. Transition
 * counts, rounded to even values, give the grid size, and sampleGrid maps the four corners onto
 * that grid. countTransitions is the shared measuring step for sorting sides, sizing the grid and
 * choosing between corner candidates.
 */
package barcode.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MatrixDetector does:
 * - Finds 4 corners;
 * - Count the number of transitions from black to white (or white to black);
 * - Estimate the fourth corner from the other three;
 * - Samples the grid between the corners.
 */
public final class MatrixDetector {

    /**
     * The source image; every transition count and the final sampling read from it.
     */
    private final BitMatrix bitMatrix;
    private final WhiteRectangleDetector cornerFinder;

    /**
     * MatrixDetector initialization with image values.
     *
     * @throws NotFoundException if the corner finder cannot be created for the image
     */
    public MatrixDetector(BitMatrix image) throws NotFoundException {
        this.bitMatrix = image;
        this.cornerFinder = new WhiteRectangleDetector(image);
    }

    /**
     * Estimate the position of the fourth corner.
     *
     * @param a First point
     * @param b Second point
     * @param c Third point
     * @param d Current guess for the fourth corner
     * @param dimension Transition count used to scale the side lengths
     * @return  A corner point, or null if neither candidate lies in the image
     */
    private ResultPoint estimateCorner(
            ResultPoint a,
            ResultPoint b,
            ResultPoint c,
            ResultPoint d,
            int dimension
    ) {
        // Module size along a-b. In detect, a and b are the bottom corners, so this is one module
        // of the bottom edge; dimension is at least 2 there.
        float aDistToFromB = distanceBetween(a, b) / (float) dimension;

        int dimensionFromC = distanceBetween(c, d);

        float vX = d.getX() - c.getX();
        float vY = d.getY() - c.getY();
        // The unit vector from c toward d, scaled by that module size, makes cPoint d pushed one
        // module further along the c-d line.
        float dx = (vX / dimensionFromC) * aDistToFromB;
        float dy = (vY / dimensionFromC) * aDistToFromB;

        float cX = d.getX() + dx;
        float cY = d.getY() + dy;
        ResultPoint cPoint = new ResultPoint(cX, cY);

        float distFromAC = distanceBetween(a, c) / (float) dimension;

        int dimensionFromD = distanceBetween(b, d);

        vX = d.getX() - b.getX();
        vY = d.getY() - b.getY();
        // The same step along the b-d line, sized from the a-c side, gives the second candidate.
        dx = (vX / dimensionFromD) * distFromAC;
        dy = (vY / dimensionFromD) * distFromAC;

        ResultPoint dPoint = new ResultPoint(d.getX() + dx, d.getY() + dy);

        // A candidate that leaves the image is dropped. The result is null only when both do, and
        // detect then keeps its previous corner.
        if (!isInImage(cPoint)) {
            if (isInImage(dPoint)) {
                return dPoint;
            }

            return null;
        }

        if (!isInImage(dPoint)) {
            return cPoint;
        }

        // Each candidate is scored by how unequal its counts from c and from b are; the more
        // balanced one wins and a tie keeps cPoint. Example: cPoint counts 10 and 14 score 4,
        // dPoint counts 12 and 12 score 0, so dPoint is returned.
        int checkCFromD =
                Math.abs(
                        countTransitions(c, cPoint).getTransitionCount() -
                                countTransitions(b, cPoint).getTransitionCount()
                );

        int checkDFromC =
                Math.abs(
                        countTransitions(c, dPoint).getTransitionCount() -
                                countTransitions(b, dPoint).getTransitionCount()
                );

        if (checkCFromD > checkDFromC) {
            return dPoint;
        }

        return cPoint;
    }

    /**
     * Like estimateCorner, with a separate dimension for each side.
     */
    private ResultPoint estimateCornerWeighted(
            ResultPoint a,
            ResultPoint b,
            ResultPoint c,
            ResultPoint d,
            int xDimension,
            int yDimension
    ) {
        // xDimension scales the a-b side and yDimension the a-c side, so the two extension steps
        // can differ for non-square grids.
        float aDistToFromB = (float) distanceBetween(a, b) / (float) xDimension;

        int dimensionFromC = distanceBetween(c, d);

        float vX = d.getX() - c.getX();
        float vY = d.getY() - c.getY();
        float dx = (vX / dimensionFromC) * aDistToFromB;
        float dy = (vY / dimensionFromC) * aDistToFromB;

        float cX = d.getX() + dx;
        float cY = d.getY() + dy;
        ResultPoint cPoint = new ResultPoint(cX, cY);

        float distFromAC = (float) distanceBetween(a, c) / (float) yDimension;

        int dimensionFromD = distanceBetween(b, d);

        vX = d.getX() - b.getX();
        vY = d.getY() - b.getY();
        dx = (vX / dimensionFromD) * distFromAC;
        dy = (vY / dimensionFromD) * distFromAC;

        ResultPoint dPoint = new ResultPoint(d.getX() + dx, d.getY() + dy);

        if (!isInImage(cPoint)) {
            if (isInImage(dPoint)) {
                return dPoint;
            }

            return null;
        }

        if (!isInImage(dPoint)) {
            return cPoint;
        }

        // Each candidate is scored by how far its counts from c and from b miss the expected side
        // sizes; the lowest total wins and ties go to cPoint. Example: with expected 12 and 22,
        // counts 12 and 20 score 2 and counts 14 and 22 score 2, so cPoint is kept.
        int checkCFromD =
                Math.abs(xDimension - countTransitions(c, cPoint).getTransitionCount()) +
                Math.abs(yDimension - countTransitions(b, cPoint).getTransitionCount());

        int checkDFromC =
                Math.abs(xDimension - countTransitions(c, dPoint).getTransitionCount()) +
                Math.abs(yDimension - countTransitions(b, dPoint).getTransitionCount());

        if (checkCFromD <= checkDFromC) {
            return cPoint;
        }

        return dPoint;
    }

    /**
     * Euclidean distance rounded to the nearest whole pixel.
     */
    private static int distanceBetween(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * Counts how many of the two chosen sides touch each corner; a new key starts at 1.
     */
    private static void incrementCount(Map < ResultPoint, Integer > table, ResultPoint key) {
        Integer value = table.get(key);
        table.put(key, value == null ? 1 : value + 1);
    }

    /**
     * Bounds test on the float coordinates before a candidate is used for pixel walks.
     */
    private boolean isInImage(ResultPoint p) {
        return p.getX() >= 0 &&
               p.getX() < bitMatrix.getWidth() &&
               p.getY() > 0 &&
               p.getY() < bitMatrix.getHeight();
    }

    private static BitMatrix sampleGrid(
        BitMatrix image,
        ResultPoint topLeft,
        ResultPoint bottomLeft,
        ResultPoint bottomRight,
        ResultPoint topRight,
        int dimensionX,
        int dimensionY
    ) throws NotFoundException {
        GridSampler curvedTransform = GridSampler.getInstance();

        // Module coordinates from 0.5 to dimension - 0.5 are module centres, so each output bit
        // samples the middle of a module.
        float halfDimX = dimensionX - 0.5f;
        float halfDimY = dimensionY - 0.5f;

        // The four destination points are matched in order to topLeft, topRight, bottomRight and
        // bottomLeft; a NotFoundException from the sampler passes through.
        return curvedTransform.sampleGrid(
            image,
            dimensionX,
            dimensionY,
            0.5f,
            0.5f,
            halfDimX,
            0.5f,
            halfDimX,
            halfDimY,
            0.5f,
            halfDimY,
            topLeft.getX(),
            topLeft.getY(),
            topRight.getX(),
            topRight.getY(),
            bottomRight.getX(),
            bottomRight.getY(),
            bottomLeft.getX(),
            bottomLeft.getY()
        );
    }

    // Walks the line between the two points (Bresenham) and counts color changes.
    private Transition countTransitions(ResultPoint fromPoint, ResultPoint toPoint) {
        // Coordinates are truncated to whole pixels.
        int fromX = (int) fromPoint.getX();
        int fromY = (int) fromPoint.getY();
        int toX = (int) toPoint.getX();
        int toY = (int) toPoint.getY();

        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);

        int tempFromX = fromX;
        int tempToX = toX;

        // For steep lines the axes are swapped, so x is always the long axis and advances one
        // pixel per step.
        if (steep) {
            fromX = fromY;
            fromY = tempFromX;
            toX = toY;
            toY = tempToX;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);

        // Bresenham error term: y moves one step each time the accumulated dy crosses the midpoint
        // of dx.
        int error = -dx / 2;

        int stepY = fromY < toY ? 1 : -1;
        int stepX = fromX < toX ? 1 : -1;

        int transitionCount = 0;
        // The starting colour comes from the first pixel, so the first iteration, which reads that
        // same pixel, never counts a change.
        boolean inBlackPixel = bitMatrix.get(steep ? fromY : fromX, steep ? fromX : fromY);

        for (int x = fromX, y = fromY; x != toX; x += stepX) {
            // Coordinates are swapped back when steep, since get takes column then row. The end
            // pixel itself is never read, because the loop stops when x reaches toX.
            boolean newBlackPixel = bitMatrix.get(steep ? y : x, steep ? x : y);

            if (newBlackPixel != inBlackPixel) {
                transitionCount++;
                inBlackPixel = newBlackPixel;
            }

            error += dy;

            if (error > 0) {
                // Stops early if y already sits on the end row.
                if (y == toY) {
                    break;
                }

                y += stepY;
                error -= dx;
            }
        }

        return new Transition(fromPoint, toPoint, transitionCount);
    }

    public DetectorResult detect() throws NotFoundException {
        ResultPoint[] particularCorners = cornerFinder.detect();

        ResultPoint p0 = particularCorners[0];
        ResultPoint p1 = particularCorners[1];
        ResultPoint p2 = particularCorners[2];
        ResultPoint p3 = particularCorners[3];

        // Sides pair the corners as 0-1, 0-2, 1-3 and 2-3, so 0-3 and 1-2 are treated as
        // diagonals.
        List < Transition > transitions = new ArrayList <>(4);
        transitions.add(countTransitions(p0, p1));
        transitions.add(countTransitions(p0, p2));
        transitions.add(countTransitions(p1, p3));
        transitions.add(countTransitions(p2, p3));
        // Ascending by count, so the two sides with the fewest transitions come first.
        Collections.sort(transitions, new ByTransitionsComparator());

        Transition topLeftTransition = transitions.get(0);
        Transition topRightTransition = transitions.get(1);

        Map < ResultPoint, Integer > pointTable = new HashMap <>();
        incrementCount(pointTable, topLeftTransition.getFrom());
        incrementCount(pointTable, topLeftTransition.getTo());
        incrementCount(pointTable, topRightTransition.getFrom());
        incrementCount(pointTable, topRightTransition.getTo());

        ResultPoint topLeftPoint = null;
        ResultPoint bottomLeftPoint = null;
        ResultPoint bottomRightPoint = null;

        // A corner shared by both sides counts 2 and becomes topLeftPoint; the other two ends fill
        // bottomLeft, then bottomRight. If the two sides are opposite each other, every count is
        // 1, topLeftPoint stays null and detect throws.
        for (Map.Entry < ResultPoint, Integer > entry : pointTable.entrySet()) {
            ResultPoint point = entry.getKey();
            Integer value = entry.getValue();

            if (value == 2) {
                topLeftPoint = point;
                continue;
            }

            if (bottomLeftPoint == null) {
                bottomLeftPoint = point;
                continue;
            }

            bottomRightPoint = point;
        }

        if (bottomLeftPoint == null || topLeftPoint == null || bottomRightPoint == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint[] points = new ResultPoint[] {
                bottomLeftPoint,
                topLeftPoint,
                bottomRightPoint
        };

        // Reorders so the middle slot holds the corner opposite the longest of the three
        // distances, with the outer two set by orientation. Roles are then renamed from this
        // order.
        ResultPoint.orderBestPatterns(points);

        bottomRightPoint = points[0];
        bottomLeftPoint = points[1];
        topLeftPoint = points[2];

        // The fourth corner is the one not shared by the two sides with the fewest transitions.
        if (pointTable.containsKey(p0)) {
            // The input corner missing from the table becomes the fourth corner; if p0 is the one
            // missing, it already is.
            if (!pointTable.containsKey(p1)) {
                p0 = p1;
            } else if (!pointTable.containsKey(p2)) {
                p0 = p2;
            } else {
                p0 = p3;
            }
        }

        // Transitions from topLeft and from bottomRight to the fourth corner estimate how many
        // modules the top and right sides hold.
        int dimensionTop = countTransitions(topLeftPoint, p0).getTransitionCount();
        int dimensionRight = countTransitions(bottomRightPoint, p0).getTransitionCount();

        // Odd counts round up to even, then 2 more are added: 9 gives 10 then 12, and 10 gives 12.
        if ((dimensionTop & 0x01) == 1) {
            dimensionTop++;
        }
        dimensionTop += 2;

        if ((dimensionRight & 0x01) == 1) {
            dimensionRight++;
        }
        dimensionRight += 2;

        BitMatrix bits;
        ResultPoint correctedTopRight;

        // Rectangular handling applies when one side is at least 1.75 times the other. Example: 12
        // and 22 give 48 vs 154 and 88 vs 84, so the weighted branch runs; 12 and 20 give 48 vs
        // 140 and 80 vs 84 and stay square.
        if (dimensionTop * 4 >= dimensionRight * 7 ||
            dimensionRight * 4 >= dimensionTop * 7
        ) {
            correctedTopRight = estimateCornerWeighted(
                    bottomLeftPoint,
                    bottomRightPoint,
                    topLeftPoint,
                    p0,
                    dimensionTop,
                    dimensionRight
            );

            if (correctedTopRight != null) {
                p0 = correctedTopRight;
            }

            // Recounted from the corrected corner and rounded up to even, without the extra 2
            // added before.
            dimensionTop = countTransitions(topLeftPoint, p0).getTransitionCount();
            dimensionRight = countTransitions(bottomRightPoint, p0).getTransitionCount();

            if ((dimensionTop & 0x01) == 1) {
                dimensionTop++;
            }

            if ((dimensionRight & 0x01) == 1) {
                dimensionRight++;
            }

            bits = sampleGrid(
                    bitMatrix,
                    topLeftPoint,
                    bottomLeftPoint,
                    bottomRightPoint,
                    p0,
                    dimensionTop,
                    dimensionRight
            );
        } else {
            // The smaller side drives the square estimate.
            int dimension = Math.min(dimensionRight, dimensionTop);

            correctedTopRight = estimateCorner(
                    bottomLeftPoint,
                    bottomRightPoint,
                    topLeftPoint,
                    p0,
                    dimension
            );

            if (correctedTopRight != null) {
                p0 = correctedTopRight;
            }

            // The larger recount plus one, rounded up to even, sets both grid sides: 13 gives 14,
            // and 14 gives 16.
            int dimensionCorrected = Math.max(
                    countTransitions(topLeftPoint, p0).getTransitionCount(),
                    countTransitions(bottomRightPoint, p0).getTransitionCount()
            );

            dimensionCorrected++;

            if ((dimensionCorrected & 0x01) == 1) {
                dimensionCorrected++;
            }

            bits = sampleGrid(
                    bitMatrix,
                    topLeftPoint,
                    bottomLeftPoint,
                    bottomRightPoint,
                    p0,
                    dimensionCorrected,
                    dimensionCorrected
            );
        }

        // Points are reported as topLeft, bottomLeft, bottomRight and the corrected fourth corner.
        return new DetectorResult(
                bits,
                new ResultPoint[] {
                        topLeftPoint,
                        bottomLeftPoint,
                        bottomRightPoint,
                        p0
                }
        );
    }

    /**
     * An immutable record of one measured segment and its transition count.
     */
    private static final class Transition {

        private final ResultPoint from;
        private final ResultPoint to;
        private final int transitionCount;

        ResultPoint getFrom() {
            return from;
        }

        ResultPoint getTo() {
            return to;
        }

        public int getTransitionCount() {
            return transitionCount;
        }

        @Override
        public String toString() {
            return from + "/" + to + '/' + transitionCount;
        }

        private Transition(ResultPoint from, ResultPoint to, int transitionCount) {
            this.from = from;
            this.to = to;
            this.transitionCount = transitionCount;
        }
    }

    private static final class ByTransitionsComparator
            implements Comparator, Serializable {
        /**
         * The subtraction cannot overflow, because counts are non-negative and bounded by the line
         * length in pixels.
         */
        public int compareTransitions(
                Transition firstTransition,
                Transition secondTransition
        ) {
            return
                firstTransition.getTransitionCount() - secondTransition.getTransitionCount();
        }

        @Override
        public int compare(Object transition, Object secondTransition) {
            return compareTransitions(
                    (Transition) transition,
                    (Transition) secondTransition
            );
        }
    }
}
