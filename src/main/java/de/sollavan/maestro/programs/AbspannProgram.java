/*
 * Program showing a single AbspannNode over a circle background, with overlays disallowed. The
 * node is built on the first createAnimatedNodes call and reused afterwards. Each play rewinds its
 * animation before delegating to GenericProgram.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AbspannNode;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.Property;

public class AbspannProgram extends GenericProgram {

    private AbspannNode abspannNode;

    public AbspannProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        // Creating the node only once keeps repeated calls from registering more destroyables.
        if (abspannNode == null) {
            abspannNode = new AbspannNode(context, getId(), getDbLayerProperty());
            addDestroyable(abspannNode);
        }
        return Collections.singletonList(abspannNode);
    }

    @Override
    public Type getType() {
        return Program.Type.Abspann;
    }

    @Override
    public CompletableFuture<Void> play() {
        // createAnimatedNodes must have run first; before that, abspannNode is null and this
        // throws NullPointerException.
        abspannNode.resetAnimation();
        return super.play();
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.CircleBackgroundNode;
    }

}
