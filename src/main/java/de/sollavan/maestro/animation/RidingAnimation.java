/*
 * Builds a looping sway for a node. A slight tilt around the Z axis and a sideways drift, each two
 * seconds long, are driven together by one GenericInterpolationAnimation. Every frame of that
 * driver turns its fraction into a time offset and jumps both transitions to it, so the tilt and
 * the drift stay in step. The driver then repeats indefinitely with auto-reverse, so the node
 * rocks back and forth until the animation is stopped.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class RidingAnimation extends AnimationBase<Transition> {

    public RidingAnimation(Node node) {
        super(node, Duration.seconds(2));
    }

    /**
     * Tilts from 0.8 to -0.8 degrees around the Z axis, a total swing of 1.6 degrees, easing in
     * and out over the full duration.
     */
    public RotateTransition getRotation() {
        RotateTransition rotator = new RotateTransition();
        rotator.setNode(getNode());
        rotator.setDuration(getDuration());
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(0.8);
        rotator.setToAngle(-0.8);
        rotator.setInterpolator(Interpolator.EASE_BOTH);
        return rotator;
    }

    /**
     * Drifts 20 pixels over the full duration, from x = 10 to x = -10, so the angle and x fall
     * together in this class.
     */
    private TranslateTransition getLeftRightTransition() {
        TranslateTransition transition = new TranslateTransition();
        transition.setNode(getNode());
        transition.setDuration(getDuration());
        transition.setInterpolator(Interpolator.EASE_BOTH);
        transition.setFromX(10);
        transition.setToX(-10);
        return transition;
    }


    private TranslateTransition getDownTransition() {
        TranslateTransition transition = new TranslateTransition();
        transition.setNode(getNode());
        transition.setDuration(getDuration().divide(2));
        transition.setInterpolator(Interpolator.LINEAR);
        transition.setFromY(-50);
        transition.setToY(0);
        transition.setAutoReverse(true);
        return transition;
    }


    private TranslateTransition getUpTransition() {
        TranslateTransition transition = new TranslateTransition();
        transition.setNode(getNode());
        setDelay(getDuration().divide(2));
        transition.setDuration(getDuration().divide(2));
        transition.setInterpolator(Interpolator.LINEAR);
        transition.setFromY(0);
        transition.setToY(-50);
        transition.setAutoReverse(true);
        return transition;
    }

    @Override
    public Transition get() {
        // Both transitions are built once per get() call and are then only positioned by the
        // driver below.
        TranslateTransition leftRightTransition = getLeftRightTransition();
        RotateTransition rotation = getRotation();
        GenericInterpolationAnimation genericInterpolationAnimation = new GenericInterpolationAnimation(getDuration(),
                frac -> {
                    // Maps the driver's fraction onto the two-second timeline, so 0.25 gives 500
                    // ms. playFrom then jumps each transition to that moment, so the easing comes
                    // from the transitions and not from the driver.
                    double value = getDuration().toMillis() * frac;
                    Duration millis = Duration.millis(value);
                    rotation.playFrom(millis);
                    leftRightTransition.playFrom(millis);
                });
        Transition transition = genericInterpolationAnimation.get();
        // With auto-reverse the sway runs back and forth until stopped.
        transition.setCycleCount(Transition.INDEFINITE);
        transition.setAutoReverse(true);
        return transition;
    }
}
