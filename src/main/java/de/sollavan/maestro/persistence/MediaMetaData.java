/*
 * Immutable pair of a media item's width and height.
 */
package de.sollavan.maestro.persistence;

public record MediaMetaData(int width, int height) {
}
