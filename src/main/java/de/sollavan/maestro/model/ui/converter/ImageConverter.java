/*
 * Builds per-pixel transforms for images: each converter maps one packed 0xAARRGGBB int to
 * another, so a caller applies it pixel by pixel. The replacement and transparency converters
 * force the pixel opaque, compare it with a target color through an Operator, and then rewrite the
 * RGB or clear the alpha. The inverter and gray-scale converters recompute the RGB channels and
 * keep the pixel's alpha.
 */
package de.sollavan.maestro.model.ui.converter;

import de.sollavan.maestro.model.ui.Operator;

import java.util.function.IntFunction;

import javafx.scene.paint.Color;

/**
 * Takes an ARGB pixel as an int and returns the converted pixel, boxed as an Integer.
 */
public interface ImageConverter extends IntFunction<Integer>
{

    static ImageConverter colorToColorConverter(final Color fromColor,
            final Color toColor)
    {
	return colorToColorConverter(fxToAwtColor(fromColor),
		fxToAwtColor(toColor), Operator.EQUALS);
    }

    static ImageConverter colorToColorConverter(final Color fromColor,
	    final Color toColor, final Operator operator)
    {
	return colorToColorConverter(fxToAwtColor(fromColor),
		fxToAwtColor(toColor), operator);
    }

    static ImageConverter inverter()
    {
	// Each RGB channel becomes 255 minus itself and alpha is kept, e.g. 0x80102030 gives
	// 0x80EFDFCF.
	return rgb ->
	{
	    final int alphaGiven = (0xFF & (rgb >> 24));
	    final java.awt.Color col = new java.awt.Color(rgb, true);
	    return new java.awt.Color(255 - col.getRed(),
		    255 - col.getGreen(), 255 - col.getBlue(), alphaGiven)
			    .getRGB();
	};
    }

    static ImageConverter colorToColorConverter(final java.awt.Color fromColor,
	    final java.awt.Color toColor,
	    final Operator operator)
    {
	return rgb ->
	{
	    final int alphaGiven = (0xFF & (rgb >> 24));
	    // Forcing the alpha bits to opaque means the pixel's own transparency never affects the
	    // match. On a match only toColor's RGB is used, and the pixel's original alpha is put
	    // back.
	    final int colorWithoutAlpha = rgb | 0xff000000;

	    final int fromColorRGB = fromColor.getRGB();
	    final boolean apply = operator.match(colorWithoutAlpha, fromColorRGB);
	    if (apply)
	    {
		final java.awt.Color convertedColor = new java.awt.Color(
			toColor.getRed(), toColor.getGreen(), toColor.getBlue(),
			alphaGiven);
		return convertedColor.getRGB();
	    }

	    return rgb;
	};
    }

    static ImageConverter grayScale()
    {
	return rgb ->
	{
	    final int alphaGiven = (0xFF & (rgb >> 24));

	    final java.awt.Color col = new java.awt.Color(rgb, true);
	    int red = col.getRed();
	    int green = col.getGreen();
	    int blue = col.getBlue();

	    // The weights sum to 1, so gray stays within 0 to 255. The cast truncates, e.g. pure red
	    // gives 76.245 and then 76.
	    int gray = (int) (red * GS_RED + green * GS_GREEN + blue * GS_BLUE);
	    red = gray;
	    green = gray;
	    blue = gray;

	    final java.awt.Color color = new java.awt.Color(red, green,
		    blue,
		    alphaGiven);

	    return color.getRGB();
	};
    }

    static ImageConverter colorToTransparentConverter(final Color color)
    {
	java.awt.Color col = fxToAwtColor(color);

	return colorToTransparentConverter(col, Operator.EQUALS);
    }

    static ImageConverter colorToTransparentConverter(final Color color,
	    final Operator operator)
    {
	java.awt.Color col = fxToAwtColor(color);

	return colorToTransparentConverter(col, operator);
    }

    static ImageConverter colorToTransparentConverter(
	    final java.awt.Color color, final Operator operator)
    {
	// A match clears only the alpha byte and keeps the RGB, e.g. opaque black 0xFF000000 becomes
	// 0x00000000.
	return rgb -> operator.match(rgb | 0xff000000,
		color.getRGB()) ? 0x00FFFFFF & rgb : rgb;
    }

    static java.awt.Color fxToAwtColor(final Color fx)
    {
	// The float constructor maps JavaFX's 0 to 1 components, opacity included, onto 8-bit AWT
	// channels.
	return new java.awt.Color((float) fx.getRed(), (float) fx.getGreen(),
		(float) fx.getBlue(), (float) fx.getOpacity());
    }

    ImageConverter WHITE_TO_TRANSPARENT = colorToTransparentConverter(
	    Color.WHITE);

    ImageConverter BLACK_TO_TRANSPARENT = colorToTransparentConverter(
	    Color.BLACK);

    ImageConverter BLACK_TO_WHITE = colorToColorConverter(Color.BLACK,
	    Color.WHITE);

    ImageConverter WHITE_TO_BLACK = colorToColorConverter(Color.WHITE,
	    Color.BLACK);

    ImageConverter BLACK_TO_RED = colorToColorConverter(Color.BLACK,
	    Color.RED);

    ImageConverter GRAY_TO_TRANS = colorToTransparentConverter(
	    Color.GRAY.darker(), Operator.LOWER_THEN);

    ImageConverter INVERTER = inverter();

    ImageConverter GRAYSCALE = grayScale();

    /**
     * Interface fields are implicit constants, so GRAYSCALE gets these values even though they are
     * declared after it.
     */
    double GS_RED = 0.299;
    double GS_GREEN = 0.587;
    double GS_BLUE = 0.114;
}
