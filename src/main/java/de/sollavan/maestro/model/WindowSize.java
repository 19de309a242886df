/*
 * Gives an absolute width and height as doubles.
 */
package de.sollavan.maestro.model;

public interface WindowSize {
	double getAbsoluteWidth();

	double getAbsoluteHeigth();
}
