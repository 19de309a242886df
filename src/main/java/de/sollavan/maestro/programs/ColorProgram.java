/*
 * Program that shows a multicolor background and switches its color when KeyHoldHandler reports a
 * hold of the pressed key together with C and a number key. The palette lives in this object and
 * is pushed to the background on each change. colors() reports the palette as hex strings.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.model.ui.Colors;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.EmptyAnimatedNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.background.MultiColorBackground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.Property;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;

public class ColorProgram extends GenericProgram {


    /**
     * Hot-key numbers 1 to 8, one per palette slot.
     */
    private final List<Integer> numbers = List.of(1, 2, 3, 4, 5, 6, 7, 8);
    /**
     * Default palette, which the constructor hands on as a copy.
     */
    private List<Color> colors = List.of(Color.RED, Color.GREEN, Color.AZURE, Color.DARKBLUE, Color.LIGHTSKYBLUE, Color.GREEN, Color.SLATEBLUE, Color.LIME);

    public ColorProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
        try {
            // Copying into an ArrayList makes the palette mutable and separate from the shared
            // default list.
            List<Color> colors = new ArrayList<>(this.colors);
            setColors(colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given list itself, so later edits by the caller change the palette.
     */
    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    public List<Color> getColors() {
        return colors;
    }

    public void changeColor(int number) {
        // Does nothing unless the current background is a MultiColorBackground; the palette is
        // pushed first so that a replaced list takes effect.
        Background background = getBackground().get();
        if (background instanceof MultiColorBackground colorBackground) {
            colorBackground.setColors(colors);
            colorBackground.setColorByNumber(number);
        }
    }

    @Override
    public Type getType() {
        return Program.Type.Color;
    }

    @Override
    public boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler) {
        for (int number : numbers) {
            if (keyHoldHandler.isHoldCombination(code, KeyCode.C, keyHoldHandler.getKeyCodeForNumber(number))) {
                // Key numbers start at 1 and are passed on one lower; for example, C with 3 calls
                // changeColor(2).
                changeColor(number - 1);
                return true;
            }
        }
        return false;
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        EmptyAnimatedNode emptyAnimatedNode = new EmptyAnimatedNode(context);
        addDestroyable(emptyAnimatedNode);
        return Collections.singletonList(emptyAnimatedNode);
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.ColorBackgroud;
    }

    @Override
    public List<String> colors() {
        // Converted through Colors.toRGBHexString, keeping palette order.
        return colors.stream().map(Colors::toRGBHexString).toList();
    }

}
