/*
 * Computes, once in the constructor, a point for each of maxElements + 1 slots, placing the lower
 * half of the indexes on the left and the rest on the right of the content area.
 * getPositionForPlayer then looks the slot up by index.
 */
package de.sollavan.maestro.model;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Point2D;

public class Grid {

    private int elementSize;

    @SuppressWarnings("MagicNumber")
    private final int rows = 2;

    private Map<Integer, Point2D> raster = new HashMap<>();

    public Grid(Position position, int maxElements, boolean useOffset) {
        this.elementSize = maxElements + 1;

        final double width = position.getContentWidth();
        final double borderX = width / 100; // 1% hidden border
        // Example: maxElements 9 gives elementSize 10 and columns 5. Indexes 0 to 4 sit left with
        // padding +80, and 5 to 9 sit half the width further right with padding -80. Each step
        // down is heigth / 6, chosen by i % 5.
        final int columns = elementSize / rows;
        final double heigth = position.getContentHeight();

        for (int i = 0; i < elementSize; i++) {
            int rowFaktor = 1;
            // The top margin defaults to one vertical step. With useOffset, the left half starts
            // at a fixed 50 instead.
            double yOffset = heigth / (columns + 1); // topMargin
            double padding = -80;
            if (i < (elementSize / 2)) {
                rowFaktor = 0;
                if (useOffset) {
                    yOffset = 50;
                }
                padding = 80;
            }
            final double x = rowFaktor * (width / 2) + borderX + position.getXOffset() + padding;

            int columnFaktor = i % (elementSize / 2);
            double y = columnFaktor * (heigth / (columns + 1)) + yOffset + position.getYOffset();

            raster.put(i, new Point2D(x, y));
        }
    }

    public Point2D getPositionForPlayer(final int index) {
        final Point2D point2D = raster.get(index);
        if (point2D == null) {
            // An index outside the table gets (-500, -500), outside the content area, rather than
            // null.
            return new Point2D(-500, -500);
        }
        return point2D;
    }

}
