/*
 * A finale variant that swaps in a trinale player node and the trinale split background, taking
 * everything else from FinaleProgram.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.FinalPlayerNode;
import de.sollavan.maestro.nodes.TrinalePlayerNode;
import de.sollavan.maestro.nodes.background.Background;

import javafx.beans.property.Property;

public class TrinaleProgram extends FinaleProgram {
    public TrinaleProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    protected FinalPlayerNode getFinalNode(Context context) {
        // Builds a new TrinalePlayerNode on every call; no instance is cached here.
        return new TrinalePlayerNode(context, getId());
    }

    @Override
    public Type getType() {
        return Type.Trinale;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.TrinaleSplitBackgroundNode;
    }
}
