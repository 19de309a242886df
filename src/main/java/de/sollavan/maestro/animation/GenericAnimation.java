/*
 * Supplier of a JavaFX Animation, the type the animation wrappers implement.
 */
package de.sollavan.maestro.animation;

import java.util.function.Supplier;

import javafx.animation.Animation;

public interface GenericAnimation<T extends Animation> extends Supplier<T> {
}
