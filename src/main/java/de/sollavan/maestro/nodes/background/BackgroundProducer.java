/*
 * Function type mapping a background id to the background to show.
 */
package de.sollavan.maestro.nodes.background;

import java.util.function.Function;

public interface BackgroundProducer extends Function<Background.BGS, Background> {

}
