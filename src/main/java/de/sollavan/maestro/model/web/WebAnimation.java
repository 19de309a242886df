/*
 * Immutable record tying an animation string to a layer at a position.
 */
package de.sollavan.maestro.model.web;

public record WebAnimation(

	int id,

	String layerId,

	int position,

	String animation

)
{

}
