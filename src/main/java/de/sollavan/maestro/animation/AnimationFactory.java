/*
 * Turns an animation id or a name into a newly built JavaFX Animation for a node. Names are
 * resolved through AnimationId.of, so an unknown name falls to NONE and yields an empty Optional.
 * Each call creates a fresh wrapper and returns its get() result; the grayscale and zoom entries
 * use the five-second DEFAULT_DURATION, while the others keep their own defaults.
 */
package de.sollavan.maestro.animation;

import java.util.Optional;

import javafx.animation.Animation;
import javafx.scene.Node;
import javafx.util.Duration;

import org.springframework.stereotype.Component;

@Component
public class AnimationFactory {

    private final static Duration DEFAULT_DURATION = Duration.seconds(5);

    /**
     * Delegates through the constant's name, which AnimationId.of maps back to the same constant;
     * a null id throws NullPointerException.
     */
    public static Optional<Animation> get(final Node node,
                                          AnimationId animationId) {
        return get(node, animationId.name());
    }

    public static Optional<Animation> get(final Node node,
                                          String animationName) {

        final AnimationId animationId = AnimationId.of(animationName);

        // The switch expression must cover every AnimationId constant, so adding a constant
        // requires a new case here. ZOOM_IN and ZOOM_OUT build the same class and differ only in
        // the boolean flag.
        Animation animation = switch (animationId) {
            case COIN -> new CoinAnimation(node).get();
            case IMAGE_SCALE_ANIMATION -> new ImageScaleAnimation(node).get();
            case IMAGE_MOVE_ANIMATION -> new ImageMoveAnimation(node).get();
            case COLOR_TO_GRAY_SCALE -> new GrayscaleAnimation(node,
                    GrayscaleAnimation.Modus.COLOR_TO_GRAY, DEFAULT_DURATION).get();
            case GRAY_SCALE_TO_COLOR -> new GrayscaleAnimation(node,
                    GrayscaleAnimation.Modus.GRAY_TO_COLOR, DEFAULT_DURATION).get();
            case ZOOM_IN -> new ZoomInAnimation(node, DEFAULT_DURATION, true).get();
            case ZOOM_OUT -> new ZoomInAnimation(node, DEFAULT_DURATION, false).get();
            case SWING_TOP -> new RidingAnimation(node).get();
            case SWING_BOTTOM -> new SwingingAnimation(node).get();
            case NONE -> null;
        };

        // NONE produces null, which becomes an empty Optional.
        return Optional.ofNullable(animation);
    }
}
