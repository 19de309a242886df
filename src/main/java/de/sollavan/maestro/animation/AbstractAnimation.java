/*
 * Empty abstract base tying a JavaFX Animation subtype to GenericAnimation; it adds no state.
 */
package de.sollavan.maestro.animation;

import javafx.animation.Animation;

public abstract class AbstractAnimation<T extends Animation> implements GenericAnimation<T> {

}
