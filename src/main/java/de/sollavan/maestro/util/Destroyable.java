/*
 * A single destroy call lets holders such as FX.ObserverResult release what they registered.
 */
package de.sollavan.maestro.util;

public interface Destroyable {
    void destroy();
}
