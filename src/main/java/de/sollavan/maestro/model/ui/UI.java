/*
 * Builds and holds the color, font, text effect and image helpers for one Setup. invalidate
 * forwards to colors, fonts and text effects. Image listeners are released separately through the
 * static Images.invalidate.
 */
package de.sollavan.maestro.model.ui;

import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.ui.converter.ImageConverterFactory;

public class UI 
{
    private final TextEffects textEffects;
    private final Fonts fonts;
    private final Colors colors;
    private final Images images;
    
    public TextEffects getTextEffects() {
        return textEffects;
    }

    public UI(Setup setup, DBBinaryCache dbBinaryCache, ImageConverterFactory imageConverterFactory)
    {
        // Colors is created first because the TextEffects constructor reads the shadow color
        // property from it.
        this.colors = new Colors(setup);
        this.fonts = new Fonts(setup, dbBinaryCache);
        this.textEffects = new TextEffects(colors);
        this.images = new Images(imageConverterFactory);
    }
    
    public Fonts getFonts()
    {
        return fonts;
    }

    public Colors getColors()
    {
        return colors;
    }

    public Images getImages()
    {
        return images;
    }

    /**
     * Works in order: colors, then fonts, which reload their database fonts, then text effects.
     */
    public void invalidate()
    {
        getColors().invalidate();
        getFonts().invalidate();
        getTextEffects().invalidate();
    }
}
