/*
 * A GenericProgram whose single animated node is an ImageNode built for the program's id; getType
 * reports SimpleImage.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.ImageNode;

import java.util.List;

import javafx.beans.property.Property;

public class SimpleImageProgram extends GenericProgram {
    public SimpleImageProgram(String id, Context context,
            Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        ImageNode imageNode = new ImageNode(context, getId());
        // Registered so the image node is destroyed together with this program.
        addDestroyable(imageNode);
        return List.of(imageNode);
    }

    @Override
    public Type getType() {
        return Type.SimpleImage;
    }
}
