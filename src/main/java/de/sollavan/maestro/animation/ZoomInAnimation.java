/*
 * Scales a node on both axes between 0 and 1: from nothing up to full size when zooming in, or the
 * reverse when zooming out. The direction is fixed at construction, and get() builds a new
 * ScaleTransition each time.
 */
package de.sollavan.maestro.animation;

import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class ZoomInAnimation extends AnimationBase<ScaleTransition> {

    /**
     * A scale of 1 is the node's natural size and 0 collapses it to a point.
     */
    private static final double SCALE_MAX_PERCENT = 1;
    private static final double SCALE_MIN_PERCENT = 0;
    /**
     * These constants, rather than the duration passed to the constructor, set how long the
     * ScaleTransition runs.
     */
    private static final Duration IN_ANIMATION_DURATION = Duration.seconds(3);
    private static final Duration OUT_ANIMATION_DURATION = Duration.seconds(2);
    private final boolean isZoomIn;

    public ZoomInAnimation(Node node, Duration animationDuration, boolean isZoomIn) {
        super(node, animationDuration);
        this.isZoomIn = isZoomIn;
    }

    @Override
    public ScaleTransition get() {
        ScaleTransition scaleTransition = new ScaleTransition();
        scaleTransition.setNode(getNode());
        // Zooming in runs 3 s from scale 0 to 1. The else branch runs 2 s from 1 to 0, so a node
        // ends invisible after zooming out.
        if (isZoomIn) {
            scaleTransition.setDuration(IN_ANIMATION_DURATION);
            scaleTransition.setFromX(SCALE_MIN_PERCENT);
            scaleTransition.setToX(SCALE_MAX_PERCENT);
            scaleTransition.setFromY(SCALE_MIN_PERCENT);
            scaleTransition.setToY(SCALE_MAX_PERCENT);
        }
        else {
            scaleTransition.setDuration(OUT_ANIMATION_DURATION);
            scaleTransition.setFromX(SCALE_MAX_PERCENT);
            scaleTransition.setToX(SCALE_MIN_PERCENT);
            scaleTransition.setFromY(SCALE_MAX_PERCENT);
            scaleTransition.setToY(SCALE_MIN_PERCENT);
        }
        return scaleTransition;
    }
}
