/*
 * Slowly stretches a node horizontally between 0.98 and 1.02 without end, 20 seconds each way with
 * easing; the vertical scale is left unchanged.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class PumpSlowAnimation extends AnimationBase<Animation> {

    public PumpSlowAnimation(final Node node) {
        super(node, Duration.millis(20000));
    }

    @Override
    public Animation get() {
        ScaleTransition st = new ScaleTransition(getDuration(), getNode());
        st.setFromX(.98);
        st.setToX(1.02);
        st.setInterpolator(Interpolator.EASE_BOTH);
        st.setAutoReverse(true);
        st.setCycleCount(Animation.INDEFINITE);
        return st;
    }
}
