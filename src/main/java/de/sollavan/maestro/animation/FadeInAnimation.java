/*
 * Fade preset from opacity 0 to 1, lasting 800 milliseconds unless given a duration.
 */
package de.sollavan.maestro.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class FadeInAnimation extends FadeAnimation {

    public FadeInAnimation(final Node node) {
        this(node, Duration.millis(800));
    }

    public FadeInAnimation(final Node node, final Duration animationDuration) {
        super(node, animationDuration, 0.0, 1.0);
    }
}
