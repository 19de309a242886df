/*
 * Describes the drawing area. The content size comes from the mainFrame point, whose x and y serve
 * as width and height. The absolute size is the stage size divided by the scale. Center, border
 * and center rectangle all derive from the content size, and both offsets are always zero.
 */
package de.sollavan.maestro.model;

import javafx.geometry.Point2D;
import javafx.scene.shape.Rectangle;

public class Position implements WindowSize {

    private final WindowSize stage;

    /**
     * Position where the main player area could be placed. Without possible scoreboards
     */
    private final Point2D mainFrame;

    private double scale;

    public Position(WindowSize stage, Point2D mainFrame, double scale) {
        // Prints every new instance's stage size, frame and scale to standard output.
        System.out.println(
            "new Position " + stage.getAbsoluteWidth() + " " + stage.getAbsoluteHeigth() + " " + mainFrame + " scale=" + scale);
        this.stage = stage;
        this.mainFrame = mainFrame;
        this.scale = scale;
    }

    public Point2D getCenter() {
        final double centerXPosition = getContentWidth() / 2;
        final double centerYPosition = getContentHeight() / 2;
        return new Point2D(centerXPosition, centerYPosition);
    }

    public final double getBorder() {
        // One percent of the content width, for example 19.2 for a width of 1920.
        return getContentWidth() / 100;
    }

    public double getXOffset() {
        return 0;
    }

    public double getYOffset() {
        return 0;
    }

    public double getContentWidth() {
        return mainFrame.getX();
    }

    public double getContentHeight() {
        return mainFrame.getY();
    }

    @Override
    public double getAbsoluteWidth() {
        // Divides by scale and rounds to the nearest whole number, so a stage width of 1920 at
        // scale 1.5 gives 1280. A scale of zero gives infinity, which Math.round turns into
        // Long.MAX_VALUE.
        return Math.round(stage.getAbsoluteWidth() / scale);
    }

    @Override
    public double getAbsoluteHeigth() {
        return Math.round(stage.getAbsoluteHeigth() / scale);
    }

    public Rectangle getCenterRect() {
        final double x = 0, y = 0;
        // Anchored at the origin rather than at the offsets, and spans the whole content area.
        return new Rectangle(x, y, getContentWidth(), getContentHeight());
    }

    public double getScale() {
        return scale;
    }

}
