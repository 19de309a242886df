/*
 * Supplies JavaFX fonts for each FontField. Each field's font property is created on first request
 * and follows that field's web font setting from Setup through an FX listener that calls getFont.
 * Fonts from the database are kept in a set of size-tagged entries. getFont reuses or adds entries
 * for those families and otherwise falls back to system families. invalidate destroys the
 * listeners, clears the cache and reloads the database fonts.
 */
package de.sollavan.maestro.model.ui;

import com.google.common.base.CaseFormat;
import com.google.common.math.DoubleMath;

import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.web.WebFont;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.text.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Fonts
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Fonts.class);
    
    public static enum FontField
    {
        HEADER(60.0D, "Arial Black"), SUB_HEADER(50.0D, "Arial"), DEFAULT(40.0D, "Arial"), SMALL(30.0D, "Arial");

        private final double defaultSize;
        private final String defaultFamily;

        private FontField( double defaultSize, String defaultFamily )
        {
            this.defaultSize = defaultSize;
            this.defaultFamily = defaultFamily;
        }

        public double getDefaultSize()
        {
            return this.defaultSize;
        }

        public String getDefaultFamily()
        {
            return this.defaultFamily;
        }

        @Override
        public String toString()
        {
            // Gives lower camel case, so SUB_HEADER becomes "subHeader". fromString matches
            // against this form.
            return CaseFormat.UPPER_UNDERSCORE.to( CaseFormat.LOWER_CAMEL, name() );
        }

        public String getPropertyId()
        {
            // Prefixes the name before converting, so HEADER becomes "fontHeader".
            return CaseFormat.UPPER_UNDERSCORE.to( CaseFormat.LOWER_CAMEL, "FONT_" + name() );
        }

        /**
         * Matches without regard to case against the camel-case names, so "subheader" gives
         * SUB_HEADER. Unknown or null text gives DEFAULT.
         */
        public static FontField fromString( String fonttype )
        {
            Optional<FontField> first = Arrays.stream(FontField.values())
                    .filter(ff -> ff.toString().equalsIgnoreCase(fonttype)).findFirst();
            if ( ! first.isPresent())
            {
                return FontField.DEFAULT;
            } else {
                return first.get();
            }
        }
    }

    private final Map<FontField, ObjectProperty<Font>> fontPropertyMap = new HashMap<>();
    /**
     * Handles of the listeners created by initFontProperty. invalidate destroys all of them.
     */
    private final List<FX.ObserverResult> observerResults = Collections.synchronizedList(new ArrayList<FX.ObserverResult>());
    
    
    /**
     * The reference is volatile because fillTrueTypeFontMapFromFontDatabase replaces the whole
     * set, and other threads must see the new set.
     */
    private volatile Set<SizedFont> ttfFontCache = new HashSet<>();
    
    private Set<SimpleObjectProperty<Font>> fontProperties = new HashSet<>();
    private final Setup setup;
    private final DBBinaryCache dbBinaryCache;
    
    
    Fonts(Setup setup, DBBinaryCache dbBinaryCache)
    {
        LOGGER.info("new Fonts " + this);
        this.setup = setup;
        this.dbBinaryCache = dbBinaryCache;
        // The cache must be filled before any font is computed, because getFont uses it to choose
        // between database and system fonts.
        fillTrueTypeFontMapFromFontDatabase();
    }
    
    /**
     * Each change of the field's WebFont property sets this property to the result of getFont for
     * the new family and size. The listener handle is kept so invalidate can destroy it.
     */
    private SimpleObjectProperty<Font> initFontProperty(FontField field)
    {
        SimpleObjectProperty<Font> property = new SimpleObjectProperty<>();
        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> 
        {
            WebFont webFont = setup.getWebFontProperty(field).get();
            property.setValue(getFont(webFont.family(), webFont.size()));
        } , setup.getWebFontProperty(field));
        observerResults.add(observerResult);
        fontProperties.add(property);
        return property;
    }
    
    /**
     * Works in one of two ways. If any cached entry has this family, it looks for an entry of that
     * family whose size is within 0.0001 of the request. If none is found, it creates one with
     * Font.font and stores it, so the next call at that size reuses it. For example, a database
     * font loaded at 20.0 and requested at 40.0 gets a new 40.0 entry. If no cached entry has the
     * family, the family is looked up among the system families instead.
     */
    public Font getFont(String familyName, final double size) 
    {
        List<SizedFont> sizedFontsforFamily = ttfFontCache
            .stream().filter(sf -> sf.font().getFamily().equals(familyName)).toList();
        
        if ( !sizedFontsforFamily.isEmpty() )
        {
            SizedFont font = ttfFontCache.stream().filter(sf -> DoubleMath.fuzzyEquals(sf.size(), size, 0.0001)  
                && sf.font().getFamily().equals(familyName)).findFirst()
                    .orElseGet(()-> new SizedFont(size, Font.font(familyName, size)));
            // Re-adding an entry that was found is harmless, because records with equal size and
            // font compare equal.
            ttfFontCache.add(font);
            return font.font();
            
            
        } else
        {
            List<String> systemFontFamilies = getSystemFontFamilies();
            String fontFamily = systemFontFamilies.stream().filter(sf -> sf.equals(familyName)).findFirst()
                    .orElse(systemFontFamilies.get(0));
            
            return Font.font(fontFamily, size);
        }
    }
    
    
    /**
     * Loads every database font at size 20.0. The old set is replaced, not merged, so sizes added
     * by getFont are dropped.
     */
    public void fillTrueTypeFontMapFromFontDatabase()
    {
        List<Font> allFontsFromDatabase = dbBinaryCache.getAllFontsFromDatabase(20.0);
         
        this.ttfFontCache = allFontsFromDatabase.stream().map(f -> new SizedFont(20.0, f))
                .collect(Collectors.toSet());
        
    }
    
    public List<String> getCustomFontFamilies()
    {
        // Collecting to a set removes duplicate families first. The order of the resulting list is
        // not defined.
        return ttfFontCache.stream().map(ff -> ff.font.getFamily()).collect(Collectors.toSet()).stream().toList();
    }

    public List<String> getSystemFontFamilies()
    {
        return Font.getFamilies();
    }
    
    public ObjectProperty<Font> getFontProperty(FontField fontField)
    {
        // Only one property exists per field. It is created on first request, and later calls
        // return that same instance.
        return this.fontPropertyMap.computeIfAbsent(
                fontField, 
                this::initFontProperty);  
    }
    
    record SizedFont(double size, Font font) {}
    
    /**
     * Listeners are destroyed first so they stop recomputing fonts. The database cache is
     * invalidated before the reload reads from it.
     */
    void invalidate()
    {
        LOGGER.info("invalidate Fonts " + this);
        observerResults.forEach(FX.ObserverResult::destroy);
        observerResults.clear();
        ttfFontCache.clear();
        dbBinaryCache.invalidate();
        fillTrueTypeFontMapFromFontDatabase();
    }
}
