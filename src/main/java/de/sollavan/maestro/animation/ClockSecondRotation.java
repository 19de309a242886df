/*
 * Builds a 300-millisecond linear Z-axis turn that moves a second hand one 6-degree step to the
 * current local second. Each finish schedules a freshly built transition half a second later, so a
 * cycle takes roughly 800 milliseconds, less than a second. The last field makes an extra build
 * that falls in the same second hold still instead of repeating the step.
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

public class ClockSecondRotation extends AnimationBase<RotateTransition> {

    public ClockSecondRotation(final Node node) {
        super(node, Duration.millis(300));
    }

    /**
     * Starts at -1, which no computed target equals, so the first call always moves.
     */
    double last = -1;

    @Override
    public RotateTransition get() {
        final RotateTransition rotator = new RotateTransition();
        rotator.setNode(getNode());
        rotator.setDuration(getDuration());
        getDelay().ifPresent(rotator::setDelay);

        ZonedDateTime now = Instant.now().atZone(ZoneOffset.systemDefault());
        // Second 30 gives a sweep from 174 to 180 degrees.
        double fromAngle = (6 * now.getSecond() - 6) % 360;
        // At second 0 the sweep runs from -6 to 0, since Java's % keeps the sign of -6.
        double toAngle = (fromAngle + 6) % 360;
        if (toAngle == last) {
            fromAngle = toAngle;
        } else {
            last = toAngle;
        }
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(fromAngle);
        rotator.setToAngle(toAngle);
        rotator.setInterpolator(Interpolator.LINEAR);
        // Rebuilding on each finish rereads the clock; the new transition's own handler keeps the
        // loop going until the executor is shut down.
        rotator.setOnFinished(event ->
                AnimationExcecutor.getInstance().executeOnFinishedDelayed(() -> get().play(), Duration.millis(500)));
        return rotator;
    }
}
