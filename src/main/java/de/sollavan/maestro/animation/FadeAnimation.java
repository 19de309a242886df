/*
 * Describes an opacity fade between two values and builds a new FadeTransition from them on each
 * get(). The values are read when get() runs, so the setters affect later builds only, not
 * transitions already returned. The duration defaults to 800 milliseconds when the short
 * constructor is used.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class FadeAnimation extends AnimationBase<Animation> {

    /**
     * Volatile, so a value set on another thread is seen by the next get().
     */
    private volatile double from = 0;

    private volatile double to = 1;

    public FadeAnimation(
            final Node node,
            final double from,
            final double to) {
        this(node, Duration.millis(800), from, to);
    }

    public FadeAnimation(
            final Node node,
            final Duration animationDuration,
            final double from,
            final double to) {
        super(node, animationDuration);
        this.from = from;
        this.to = to;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    /**
     * The configured delay is applied only when one has been set.
     */
    @Override
    public Animation get() {
        FadeTransition ft = new FadeTransition();
        ft.setNode(getNode());
        ft.setDuration(getDuration());
        getDelay().ifPresent(ft::setDelay);
        ft.setFromValue(getFrom());
        ft.setToValue(getTo());
        return ft;
    }
}
