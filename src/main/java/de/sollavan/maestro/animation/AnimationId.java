/*
 * Names the animations the factory can build, with NONE meaning no animation.
 */
package de.sollavan.maestro.animation;

public enum AnimationId {
    COIN,
    IMAGE_SCALE_ANIMATION,
    IMAGE_MOVE_ANIMATION,
    COLOR_TO_GRAY_SCALE,
    GRAY_SCALE_TO_COLOR,
    ZOOM_IN,
    ZOOM_OUT,
    SWING_BOTTOM,
    SWING_TOP,
    NONE;

    /**
     * Matches case-insensitively, so "zoom_in" gives ZOOM_IN; null or unmatched names give NONE.
     */
    public static AnimationId of(String name) {
        for (AnimationId animationId : values()) {
            if (animationId.name().equalsIgnoreCase(name)) {
                return animationId;
            }
        }
        return NONE;
    }
}
