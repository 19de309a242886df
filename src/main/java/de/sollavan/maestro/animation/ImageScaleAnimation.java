/*
 * Grows and shrinks a node without end between 1.05 and 1.25 times its size, with easing, each leg
 * lasting 16 seconds by default.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class ImageScaleAnimation extends AnimationBase<Animation> {


    public ImageScaleAnimation(final Node node) {
        super(node, Duration.seconds(16));
    }

    @Override
    public Animation get() {
        final ScaleTransition scale = new ScaleTransition();
        scale.setNode(getNode());
        scale.setDuration(getDuration());
        getDelay().ifPresent(scale::setDelay);
        // Auto-reverse with indefinite cycles makes every other cycle run from 1.25 back to 1.05.
        scale.setAutoReverse(true);
        scale.setFromY(1.05);
        scale.setFromX(1.05);
        scale.setToY(1.25);
        scale.setToX(1.25);
        scale.setCycleCount(Animation.INDEFINITE);
        scale.setInterpolator(Interpolator.EASE_BOTH);
        return scale;
    }
}
