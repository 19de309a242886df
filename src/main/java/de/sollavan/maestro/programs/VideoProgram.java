/*
 * Plays one video node whose loop flag and following program come from the layer. The node is
 * built lazily in createAnimatedNodes and reused afterwards. play and stop drive it after the
 * inherited behaviour runs.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.VideoAnimatedNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.Property;

public class VideoProgram extends GenericProgram {

    /**
     * Set only in createAnimatedNodes, so play and stop need that method to have run first.
     */
    private VideoAnimatedNode video;

    public VideoProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        if (video == null) {
            // The loop flag and following program are read only at first creation, so later layer
            // changes do not reach an existing node.
            final boolean isLoop = getDbLayerProperty().getValue().isLoop();
            final String followingProgramUuid = followingProgramUuid();

            video = new VideoAnimatedNode(context, getId(), followingProgramUuid, isLoop);
            addDestroyable(video);
        }
        return List.of(video);
    }

    @Override
    public Type getType() {
        return Type.Video;
    }

    @Override
    public CompletableFuture<Void> play() {
        CompletableFuture<Void> play = super.play();
        video.play();
        return play;
    }

    @Override
    public void stop() {
        super.stop();
        video.stop();
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.NoBackground;
    }
}
