/*
 * Spins a node once around the Y axis over ten seconds with easing at both ends, then replays the
 * same transition after a random pause. The pause runs through the shared executor, so each replay
 * starts on the JavaFX thread.
 */
package de.sollavan.maestro.animation;

import java.util.concurrent.ThreadLocalRandom;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class CoinAnimation extends AnimationBase<RotateTransition> {

    public CoinAnimation(final Node node) {
        super(node, Duration.seconds(10));
    }

    @Override
    public RotateTransition get() {
        final RotateTransition rotator = new RotateTransition();
        rotator.setNode(getNode());
        rotator.setDuration(getDuration());
        getDelay().ifPresent(rotator::setDelay);
        rotator.setAxis(Rotate.Y_AXIS);
        rotator.setFromAngle(0.0);
        rotator.setToAngle(360);
        rotator.setInterpolator(Interpolator.EASE_BOTH);
        // The pause is drawn again on every finish; nextInt(5, 31) excludes 31, giving 5 to 30
        // whole seconds.
        rotator.setOnFinished(event ->
                AnimationExcecutor.getInstance().executeOnFinishedDelayed(rotator::play,
                        Duration.seconds(ThreadLocalRandom.current().nextInt(5, 31))));
        return rotator;
    }
}
