/*
 * Moves a node to an optional target x and/or y over the given duration, easing in. Setters record
 * targets, and get() builds a fresh TranslateTransition from them together with any delay held by
 * the base class.
 */
package de.sollavan.maestro.animation;

import java.util.Optional;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class TranslationAnimation extends AnimationBase<Animation> {

    /**
     * Empty means the axis was never set, so get() leaves TranslateTransition's own value for that
     * target untouched.
     */
    private Optional<Double> toY = Optional.empty();
    private Optional<Double> toX = Optional.empty();

    public TranslationAnimation(Node node, Duration duration) {
        super(node, duration);
    }

    public void setToY(double toY) {
        this.toY = Optional.of(toY);
    }

    public void setToX(double toX) {
        this.toX = Optional.of(toX);
    }

    @Override
    public Animation get() {

        TranslateTransition transition = new TranslateTransition(this.getDuration(),this.getNode());
        transition.setInterpolator(Interpolator.EASE_IN);
        // The delay is copied only when the base class holds one, and likewise each target below
        // only when its setter was called.
        this.getDelay().ifPresent(transition::setDelay);
        toY.ifPresent(transition::setToY);
        toX.ifPresent(transition::setToX);
        return transition;
    }
}
