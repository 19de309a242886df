/*
 * Immutable record holding a sponsor id, an image string and a name.
 */
package de.sollavan.maestro.model.web;

public record WebSponsor(

	String id,

	String image,

	String name

)
{

}
