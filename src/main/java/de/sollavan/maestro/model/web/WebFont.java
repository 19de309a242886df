/*
 * Immutable record holding a font family name and a size.
 */
package de.sollavan.maestro.model.web;

public record WebFont(

	String family,

	double size

)
{

}
