/*
 * Lists the available image converters, each with the short code used after TAG and SEPARATOR in a
 * file name and a German label.
 */
package de.sollavan.maestro.model.ui.converter;

public enum ImageConverterId
{
    /**
     * Codes must stay unique and must not contain SEPARATOR, or extractFromString cannot match
     * them.
     */
    BLACK_TO_TRANS("B2T", "Schwarz -> Transparent"),
    WHITE_TO_TRANS("W2T", "Weiß -> Transparent"),
    BLACK_TO_WHITE("B2W", "Schwarz -> Weiß"),
    WHITE_TO_BLACK("W2B", "Weiß -> Schwarz"),
    GRAY_TO_TRANS("G2T", "Ab Grau -> Transparent"),
    INVERTER("INV", "Farben Umgekehren"),
    GRAYSCALE("GRY", "Nur Grausstufen"),
    GRAY_TO_PRIMARY("G2P", "Ab Grau -> Primärfarbe"),
    GRAY_TO_SECONDARY("G2S", "Ab Grau -> Sekundärfarbe"),
    BLACK_TO_PRIMARY("B2P", "Schwarz -> Primärfarbe"),
    BLACK_TO_SECONDARY("B2S", "Schwarz -> Sekundärfarbe"),
    WHITE_TO_PRIMARY("W2P", "Weiß -> Primärfarbe"),
    WHITE_TO_SECONDARY("W2S", "Weiß -> Sekundärfarbe"),

    ;
    public static final String SEPARATOR = "#";
    public static final String TAG = "CONVERT";
    private final String id;
    private final String name;

    private ImageConverterId(final String id, final String name)
    {
	this.id = id;
	this.name = name;
    }

    /**
     * Returns the short code that extractFromString compares against each part of a file name.
     */
    public String getId()
    {
	return id;
    }

    public String getName()
    {
	return name;
    }
}
