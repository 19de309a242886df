/*
 * Fade preset from opacity 1 to 0, lasting 800 milliseconds unless given a duration.
 */
package de.sollavan.maestro.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class FadeOutAnimation extends FadeAnimation {

    public FadeOutAnimation(final Node node) {
        this(node, Duration.millis(800));
    }

    public FadeOutAnimation(final Node node, final Duration animationDuration) {
        super(node, animationDuration, 1.0, 0.0);
    }
}
