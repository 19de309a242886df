/*
 * Shows a single story node built lazily from the program's layer property. play, stop and
 * isPresentationValid each forward to that node in addition to the inherited behaviour.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.StoryNode;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.Property;

public class StoryProgram extends GenericProgram {

    private StoryNode storyNode;

    public StoryProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        return List.of(getStoryNode());
    }

    /**
     * Lazy creation keeps one node per program instance, so repeated createAnimatedNodes calls and
     * the play and stop forwards reach the same node, registered once as destroyable.
     */
    private StoryNode getStoryNode() {
        if (storyNode == null) {
            storyNode = new StoryNode(getContext(), getId(), getDbLayerProperty());
            addDestroyable(storyNode);
        }
        return storyNode;
    }

    @Override
    public Type getType() {
        return Type.Story;
    }

    @Override
    public CompletableFuture<Void> play() {
        CompletableFuture<Void> play = super.play();
        getStoryNode().play();
        return play;
    }

    @Override
    public void stop() {
        super.stop();
        getStoryNode().stop();
    }

    @Override
    public boolean isPresentationValid() {
        // The story node is checked first, so the inherited check runs only when the story is
        // valid.
        if (!getStoryNode().isPresentationValid()) {
            return false;
        }
        return super.isPresentationValid();
    }
}
