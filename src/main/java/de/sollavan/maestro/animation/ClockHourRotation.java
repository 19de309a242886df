/*
 * Builds a one-second linear Z-axis turn that moves an hour hand to the current local hour. The
 * angles are taken from the clock each time get() runs, and when the transition finishes it asks
 * the shared executor to build and play a new one a second later, so the hand keeps following the
 * time. The last field, kept across those rebuilt transitions, turns a repeat of the same target
 * into a zero-length sweep.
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

public class ClockHourRotation extends AnimationBase<RotateTransition> {

    public ClockHourRotation(final Node node) {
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

        int parts = 12;
        ZonedDateTime now = Instant.now().atZone(ZoneOffset.systemDefault());
        // Works in 30-degree steps (360 / 12 in integer arithmetic): at 15:20 the sweep runs from
        // 60 to 90 degrees, and at midnight from -30 to 0.
        double fromAngle = (360 / parts * (now.getHour() % parts)  -360 / parts) % 360;
        double toAngle = (fromAngle + 360 / parts + now.getMinute() / 360/ 60 % 360) % 360;
        // Same target as the previous call, so the hand stays put instead of replaying the last
        // step.
        if (toAngle == last) {
            fromAngle = toAngle;
        } else {
            last = toAngle;
        }
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(fromAngle);
        rotator.setToAngle(toAngle);
        rotator.setInterpolator(Interpolator.LINEAR);
        // Each finish schedules a rebuilt transition whose own handler schedules the next, so the
        // loop continues until the executor is shut down.
        rotator.setOnFinished(event ->
                AnimationExcecutor.getInstance().executeOnFinishedDelayed(() -> get().play(), Duration.seconds(1)));
        return rotator;
    }
}
