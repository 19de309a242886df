/*
 * Immutable record pairing a file with its media width and height.
 */
package de.sollavan.maestro.persistence;

import java.io.File;

public record MetaFile(MediaMetaData mediaMetaData, File file) {
}
