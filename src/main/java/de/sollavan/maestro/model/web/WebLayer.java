/*
 * Immutable flat record of one layer's settings: ids, type, transform values, text, background,
 * speed, flags and an optional validity window.
 */
package de.sollavan.maestro.model.web;

public record WebLayer(

	String programId,

	String parentId,

	String id,

	String name,

	String layerType,

	int position,

	double scale,

	double translateX,

	double translateY,

	double rotate,

	String text,

	String key,

	String followingId,

	String background,

	String backgroundColor,

	String programType,

	String src,

	double speed,

	boolean isLoop,

	boolean isIgnorePresentation,

	Long validFrom,

	Long validTo,

	boolean isUseValidity

)
{

}
