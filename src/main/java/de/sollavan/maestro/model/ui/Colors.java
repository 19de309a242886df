/*
 * Holds the four color properties (background, foreground, text, shadow) that Setup returns at
 * construction. Callers bind to these properties. parse turns a color name into a Color, using the
 * current foreground or background value for those two keywords. invalidate removes any bindings
 * that drive the four properties.
 */
package de.sollavan.maestro.model.ui;

import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.Setup.ColorField;

import javafx.beans.property.ObjectProperty;
import javafx.scene.paint.Color;

public class Colors {

    /**
     * These fields hold the property objects returned by Setup, not copies made here.
     */
    private final ObjectProperty< Color> backgroundColorProperty;
    private final ObjectProperty< Color> forgroundColorProperty;
    private final ObjectProperty< Color> textColorProperty;
    private final ObjectProperty< Color> shadowColorProperty;
    
    Colors(Setup setup) 
    {
        this.backgroundColorProperty = setup.getColorProperty(ColorField.BACKGROUND);
        this.forgroundColorProperty = setup.getColorProperty(ColorField.FORGROUND);
        this.textColorProperty = setup.getColorProperty(ColorField.TEXT);
        this.shadowColorProperty = setup.getColorProperty(ColorField.SHADOW);
    }
    
    public ObjectProperty<Color> getTextColorProperty()
    {
        return textColorProperty;
    }
    
    public ObjectProperty<Color> getShadowColorProperty()
    {
        return shadowColorProperty;
    }
    
    
    public Color getShadow()
    {
        return shadowColorProperty.get();
    }
    
    public ObjectProperty< Color> getBackgroundColorProperty() 
    {
        return backgroundColorProperty;
    }
    
    public ObjectProperty<javafx.scene.paint.Color> getForgroundColorProperty() {
        return forgroundColorProperty;
    }

    /**
     * The keywords "forground" and "background" match without regard to case and give the
     * properties' current values. Any other text, including null, goes to Color.web, which rejects
     * strings it cannot parse.
     */
    public Color parse( String color ) {
            return ( color != null && "forground".equalsIgnoreCase( color ) 
                  ? this.forgroundColorProperty.getValue()
                  : color != null && "background".equalsIgnoreCase( color )
                  ? this.backgroundColorProperty.getValue() : 
                           Color.web( color ) );
    }

    /**
     * Each channel from 0.0 to 1.0 is scaled by 255 and truncated, so a red of 0.5 becomes 127,
     * written "7F". Opacity is not part of the string.
     */
    public static String toRGBHexString( Color color ) {
            return String.format( "#%02X%02X%02X", (int) ( color.getRed() * 255 ),
                        (int) ( color.getGreen() * 255 ),
                        (int) ( color.getBlue() * 255 ) );
    }
    /**
     * Removes any binding that drives one of the four properties, so they stop following their
     * source and keep their last values.
     */
    void invalidate()
    {
         backgroundColorProperty.unbind();
         forgroundColorProperty.unbind();
         textColorProperty.unbind();
         shadowColorProperty.unbind();
    }

}
