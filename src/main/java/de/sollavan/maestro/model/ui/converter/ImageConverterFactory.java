/*
 * Resolves converter ids to ImageConverter instances and turns a tagged file name into an ordered
 * list of converters. Fixed converters are the shared constants. The primary and secondary
 * variants are built on each call from the context's current foreground or background color.
 */
package de.sollavan.maestro.model.ui.converter;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Operator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ImageConverterFactory
{
    /**
     * Injected lazily, so the context is resolved on first use rather than when this component is
     * created.
     */
    @Lazy
    @Autowired
    private Context context;

    private ImageConverter getColorToSecondaryColorConverter(
	    final Color fromColor)
    {
	final Color color = context.getUi().getColors().getBackgroundColorProperty()
		.get();
	// The color is copied into the converter when it is built, so a later change of the context
	// colors needs a new converter.
	return ImageConverter.colorToColorConverter(fromColor, color,
		Operator.LOWER_THEN);
    }

    private ImageConverter getColorToPrimaryColorConverter(
	    final Color fromColor)
    {
	final Color color = context.getUi().getColors().getForgroundColorProperty().get();
	return ImageConverter.colorToColorConverter(fromColor, color,
		Operator.LOWER_THEN);
    }

    public ImageConverter getImageConverter(
	    final ImageConverterId imageConverterIds)
    {
	ImageConverter converter = null;
	// Every ImageConverterId constant has a case here. A null id throws from the switch.
	switch (imageConverterIds)
	{
	    case BLACK_TO_TRANS:
		converter = ImageConverter.BLACK_TO_TRANSPARENT;
		break;
	    case WHITE_TO_TRANS:
		converter = ImageConverter.WHITE_TO_TRANSPARENT;
		break;
	    case BLACK_TO_WHITE:
		converter = ImageConverter.BLACK_TO_WHITE;
		break;
	    case WHITE_TO_BLACK:
		converter = ImageConverter.WHITE_TO_BLACK;
		break;
	    case GRAY_TO_TRANS:
		converter = ImageConverter.GRAY_TO_TRANS;
		break;
	    case INVERTER:
		converter = ImageConverter.INVERTER;
		break;
	    case GRAYSCALE:
		converter = ImageConverter.GRAYSCALE;
		break;
	    case GRAY_TO_PRIMARY:
		converter = getColorToPrimaryColorConverter(Color.GRAY);
		break;
	    case GRAY_TO_SECONDARY:
		converter = getColorToSecondaryColorConverter(Color.GRAY);
		break;
	    case BLACK_TO_PRIMARY:
		converter = getColorToPrimaryColorConverter(Color.BLACK);
		break;
	    case BLACK_TO_SECONDARY:
		converter = getColorToSecondaryColorConverter(Color.BLACK);
		break;
	    case WHITE_TO_PRIMARY:
		converter = getColorToPrimaryColorConverter(Color.WHITE);
		break;
	    case WHITE_TO_SECONDARY:
		converter = getColorToSecondaryColorConverter(Color.WHITE);
		break;
	}
	return converter;
    }

    public List<ImageConverter> extractFromString(final String filename)
    {
	final List<ImageConverter> result = new ArrayList<>();
	// Parts are matched exactly and in order, so "CONVERT#W2T#B2T" yields white-to-transparent and
	// then black-to-transparent. The tag part and unknown parts such as "B2T.png" add nothing, and
	// a repeated id adds its converter again.
	if (filename.contains(ImageConverterId.TAG))
	{
	    // CONVERT#W2T#B2T
	    for (final String part : filename.split(ImageConverterId.SEPARATOR))
	    {
		for (final ImageConverterId icIds : ImageConverterId.values())
		{
		    if (icIds.getId().equals(part))
		    {
			result.add(getImageConverter(icIds));
		    }
		}
	    }
	}
	return result;
    }
}
