/*
 * Builds a linear Z-axis turn from 0 to 360 degrees lasting 60 seconds by default, independent of
 * the wall clock. When it finishes, the same transition is replayed after a one-second pause, so
 * one full cycle takes about 61 seconds.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class ClockRotation extends AnimationBase<RotateTransition> {

    public ClockRotation(final Node node) {
        super(node, Duration.seconds(60));
    }

    @Override
    public RotateTransition get() {
        final RotateTransition rotator = new RotateTransition();
        rotator.setNode(getNode());
        rotator.setDuration(getDuration());
        getDelay().ifPresent(rotator::setDelay);
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(0);
        rotator.setToAngle(360);
        rotator.setInterpolator(Interpolator.LINEAR);
        // Replays this very instance, so a duration or delay changed on the wrapper after get()
        // does not reach it.
        rotator.setOnFinished(event ->
                AnimationExcecutor.getInstance().executeOnFinishedDelayed(() -> rotator.play(), Duration.seconds(1)));
        return rotator;
    }
}
