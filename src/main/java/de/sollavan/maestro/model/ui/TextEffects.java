/*
 * Provides drop shadows offset 1 downward. getDropShadow returns one shared shadow whose color is
 * bound to the shadow color property from Colors. createDropShadow returns a new shadow with a
 * fixed color.
 */
package de.sollavan.maestro.model.ui;

import javafx.beans.property.ObjectProperty;
import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;

public class TextEffects 
{
    private DropShadow dropShadowEffect;
    private ObjectProperty<Color> shadowColorProperty;

    
    TextEffects( Colors colors )
    {
        shadowColorProperty = colors.getShadowColorProperty(); 
    }

    /**
     * Built on the first call and shared afterwards. Because its color is bound, a change of the
     * shadow color reaches every node that uses it.
     */
    public DropShadow getDropShadow()
    {
        if ( this.dropShadowEffect == null )
        {
           dropShadowEffect = new DropShadow();
           dropShadowEffect.setOffsetY(1.0D);
           dropShadowEffect.colorProperty().bind(shadowColorProperty);
        }
        return this.dropShadowEffect;
    }
    
    /**
     * A new, unbound shadow on each call, so later changes of the shadow color do not affect it.
     */
    public DropShadow createDropShadow(Color color) 
    {
        final DropShadow dropShadowEffectWhite = new DropShadow();
        dropShadowEffectWhite.setOffsetY(1.0D);
        dropShadowEffectWhite.setColor(color);
        return dropShadowEffectWhite;
    }
    
    /**
     * Removes any binding that drives the shadow color property held here.
     */
    void invalidate()
    {
        shadowColorProperty.unbind();
    }
}
