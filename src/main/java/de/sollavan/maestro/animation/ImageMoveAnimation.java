/*
 * Moves a node back and forth without end along a diagonal between offset (-50, 50) and (50, -50),
 * reversing direction on each cycle.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Animation;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

public class ImageMoveAnimation extends AnimationBase<Animation> {


    public ImageMoveAnimation(final Node node) {
        super(node, Duration.seconds(16));
    }

    @Override
    public Animation get() {
        final TranslateTransition translate = new TranslateTransition();
        // Each leg runs twice the configured duration: the default 16 seconds gives 32 seconds per
        // leg.
        translate.setDuration(getDuration().multiply(2));
        translate.setNode(getNode());
        getDelay().ifPresent(translate::setDelay);
        translate.setAutoReverse(true);
        translate.setFromY(50);
        translate.setFromX(-50);
        translate.setToY(-50);
        translate.setToX(50);
        translate.setCycleCount(Animation.INDEFINITE);
        return translate;
    }
}
