/*
 * Immutable record tying a converter string to an image at a position.
 */
package de.sollavan.maestro.model.web;

public record WebImageConverter(

	int id,

	String imageId,

	int position,

	String converter

)
{

}
