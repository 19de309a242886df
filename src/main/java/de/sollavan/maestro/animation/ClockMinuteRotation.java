/*
 * Builds a one-second linear Z-axis turn that moves a minute hand one 6-degree step to the current
 * local minute. Each finish schedules a freshly built transition one second later through the
 * shared executor, so the angles are recomputed from the clock every cycle. Repeats within the
 * same minute produce no movement, because the last field remembers the previous target.
 */
package de.sollavan.maestro.animation;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class ClockMinuteRotation extends AnimationBase<RotateTransition> {

    public ClockMinuteRotation(final Node node) {
        super(node, Duration.seconds(1));
    }

    /**
     * Starts at -1, which no computed target equals, so the first call always sweeps.
     */
    double last = -1;

    @Override
    public RotateTransition get() {
        final RotateTransition rotator = new RotateTransition();
        rotator.setNode(getNode());
        rotator.setDuration(getDuration());
        getDelay().ifPresent(rotator::setDelay);

        ZonedDateTime now = Instant.now().atZone(ZoneOffset.systemDefault());
        // Minute 10 gives a sweep from 54 to 60 degrees; minute 0 gives -6 to 0.
        double fromAngle = (6 * now.getMinute() - 6) % 360;
        double toAngle = (fromAngle + 6) % 360;
        // A rebuild comes roughly every two seconds, so most calls within a minute take this
        // branch and hold the hand still.
        if (toAngle == last) {
            fromAngle = toAngle;
        } else {
            last = toAngle;
        }
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(fromAngle);
        rotator.setToAngle(toAngle);
        rotator.setInterpolator(Interpolator.LINEAR);
        // The rebuilt transition carries the same handler, so this loop runs until the executor is
        // shut down.
        rotator.setOnFinished(event ->
                AnimationExcecutor.getInstance().executeOnFinishedDelayed(() -> get().play(), Duration.seconds(1)));
        return rotator;
    }
}
