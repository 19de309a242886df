/*
 * Immutable record pairing a converter id with a name.
 */
package de.sollavan.maestro.model.web;

public record WebConverter(

	String id,

	String name

)
{

}
