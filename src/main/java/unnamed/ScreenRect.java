/*
 * Axis-aligned integer rectangle with public mutable bounds, plus static helpers on raw
 * coordinates so ClusterIndex can measure and compare entries kept in parallel arrays without
 * creating objects.
 */
package unnamed;

import java.util.Objects;

public class ScreenRect {

    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public ScreenRect() {
        // Starts empty with inverted bounds: minima at MAX_VALUE and maxima at −MAX_VALUE.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = -Integer.MAX_VALUE;
        maxY = -Integer.MAX_VALUE;
    }

    public ScreenRect(
            int x1,
            int y1,
            int x2,
            int y2) {
        // Corners may come in any order; (5, 2, 1, 8) yields minX 1, maxX 5, minY 2, maxY 8.
        this.minX = Math.min(x1, x2);
        this.maxX = Math.max(x1, x2);
        this.minY = Math.min(y1, y2);
        this.maxY = Math.max(y1, y2);
    }

    public static int area(
            int minX,
            int minY,
            int maxX,
            int maxY) {
        // int product; a rectangle of zero width or height has area 0.
        return (maxX - minX)
                * (maxY - minY);
    }

    public static boolean intersects(
            int minX1,
            int minY1,
            int maxX1,
            int maxY1,
            int minX2,
            int minY2,
            int maxX2,
            int maxY2) {
        // Inclusive comparisons, so rectangles sharing only an edge or corner intersect.
        return maxX1 >= minX2
                && minX1 <= maxX2
                && maxY1 >= minY2
                && minY1 <= maxY2;
    }

    public static boolean contains(
            int minX1,
            int minY1,
            int maxX1,
            int maxY1,
            int minX2,
            int minY2,
            int maxX2,
            int maxY2) {
        // True when the first rectangle encloses the second; edges may coincide.
        return maxX1 >= maxX2
                && minX1 <= minX2
                && maxY1 >= maxY2
                && minY1 <= minY2;
    }

    public static int enlargement(
            int minX1,
            int minY1,
            int maxX1,
            int maxY1,
            int minX2,
            int minY2,
            int maxX2,
            int maxY2) {

        // Area of the box around both minus the first's area: (0,0,2,2) and (1,1,3,3) give 9 − 4 =
        // 5, and the result is 0 when the first already contains the second.
        return ((maxX2 > maxX1 ? maxX2 : maxX1)
                - (minX2 < minX1 ? minX2 : minX1))
                * ((maxY2 > maxY1 ? maxY2 : maxY1)
                - (minY2 < minY1 ? minY2 : minY1))
                - (maxX1 - minX1)
                * (maxY1 - minY1);
    }

    public ScreenRect shiftY() {
        // Moves the rectangle up by its own height in place and returns this: (0,10,4,15) becomes
        // (0,15,4,20).
        int height = this.maxY - this.minY;
        this.minY = this.maxY;
        this.maxY = this.minY + height;
        return this;
    }

    public ScreenRect copy() {
        return new ScreenRect(
                this.minX,
                this.minY,
                this.maxX,
                this.maxY);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScreenRect) {
            var rect = (ScreenRect) obj;
            return this.minX == rect.minX
                    && this.minY == rect.minY
                    && this.maxX == rect.maxX
                    && this.maxY == rect.maxY;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, keeping the two consistent.
        return Objects.hash(minX, minY, maxX, maxY);
    }

    @Override
    public String toString() {
        return "Rectangle{minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY + '}';
    }
}
