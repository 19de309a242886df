/*
 * Program with nothing to show: a placeholder animated node and no background, typed Black. It
 * keeps whatever playback and key handling GenericProgram provides.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.EmptyAnimatedNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.Property;

public class BlackProgram extends GenericProgram {

    public BlackProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        // Each call creates and registers a fresh EmptyAnimatedNode, so repeated calls add one
        // destroyable each.
        EmptyAnimatedNode emptyAnimatedNode = new EmptyAnimatedNode(context);
        addDestroyable(emptyAnimatedNode);
        return Collections.singletonList(emptyAnimatedNode);
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.NoBackground;
    }

    @Override
    public Type getType() {
        return Program.Type.Black;
    }

}
