/*
 * Animates a node's colour saturation through a ColorAdjust effect. The constructor puts the
 * effect on the node at once, replacing any effect it had, and get() builds a
 * GenericInterpolationAnimation whose consumer sets the effect's saturation on each frame.
 * COLOR_TO_GRAY goes from 0 to -1 and GRAY_TO_COLOR from -1 to 0; in ColorAdjust, -1 means
 * grayscale and 0 the unchanged colours.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.scene.effect.ColorAdjust;
import javafx.util.Duration;

public class GrayscaleAnimation extends AnimationBase<Transition> {

    public enum Modus {
        COLOR_TO_GRAY,
        GRAY_TO_COLOR
    }

    private final ColorAdjust grayscale = new ColorAdjust();

    private final double factor;

    private final Modus modus;


    public GrayscaleAnimation(
            final Node node,
            final Modus modus,
            final Duration duration) {
        super(node, duration);
        // The effect is attached here, before get() is ever called.
        node.setEffect(grayscale);
        this.factor = getFactor(modus);
        this.modus = modus;
    }

    /**
     * Returns -1 for COLOR_TO_GRAY and 1 for any other mode.
     */
    protected int getFactor(final Modus modus) {
        return switch (modus) {
            case COLOR_TO_GRAY -> -1;
            default -> 1;
        };
    }

    /** Maps the interpolation fraction to a saturation value for the current modus. */
    private double getValue(double frac) {
        // At frac 0.25, COLOR_TO_GRAY yields -0.25 and GRAY_TO_COLOR yields 0.25 - 1 = -0.75.
        double value = 1;
        if (modus == Modus.COLOR_TO_GRAY) {
            value = 1;
            frac *= -1;
        }
        value = value * frac;
        if (modus == Modus.GRAY_TO_COLOR) {
            value -= 1;
        }
        return value;
    }

    @Override
    public Transition get() {
        // Each call makes a new transition, but all of them drive the same ColorAdjust.
        final GenericInterpolationAnimation genericInterpolationAnimation = new
                GenericInterpolationAnimation(getDuration(), frac -> grayscale.setSaturation(getValue(frac)));
        final Transition transition = genericInterpolationAnimation.get();
        return transition;
    }

}
