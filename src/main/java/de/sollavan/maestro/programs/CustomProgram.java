/*
 * Program whose content the LayerFactory builds from the bound DBLayer and shows inside one
 * clipped Group. A listener on the layer property rebuilds that content. createAnimatedNodes hands
 * out a wrapper exposing the group and the shared AnimationSet. The wrapper's destroy disposes
 * every observer collected in observerResultList.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.programs.layer.LayerFactory;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;

public class CustomProgram extends GenericProgram {

    private Group group;

    private AnimationSet animationSet;

    private List<AnimatedNode> animatedNodes;

    /**
     * Holds the constructor's layer listener and is also handed to toAnimatedNode; the wrapper's
     * destroy empties it.
     */
    private final List<FX.ObserverResult> observerResultList = new ArrayList<>();

    private List<AnimatedNode> getAnimatedNodes() {
        if (animatedNodes == null) {
            animatedNodes = new ArrayList<>();
        }
        return animatedNodes;
    }

    private AnimationSet getOrCreateAnimatedSet() {
        if (animationSet == null) {
            animationSet = new AnimationSet();
        }
        return animationSet;
    }

    private Group getORCreateGroup() {
        if (group == null) {
            group = new Group();
        }
        return group;
    }

    public CustomProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
        context.getDataManager().getLayerFactory();
        // Runs createInternal through Exec.ui whenever dbLayerProperty changes, so a new layer
        // replaces the group's content.
        observerResultList.add(FX.addMultiPropListener(true, () -> Exec.ui(() -> {
            //TODO Dispose all nodes?
            createInternal(context);
        }), dbLayerProperty));
        Position position = context.getPositionProperty().get();
        Rectangle centerRect = position.getCenterRect();
        // Content outside the position's center rectangle is clipped away.
        getORCreateGroup().setClip(centerRect);
    }

    private void createInternal(Context context) {
        group = getORCreateGroup();
        // Old children are removed first, so a rebuild replaces the previous node instead of
        // stacking on top of it.
        getORCreateGroup().getChildren().clear();
        LayerFactory layerFactory = context.getDataManager().getLayerFactory();
        AnimatedNode animatedNode = layerFactory.toAnimatedNode(getOrCreateAnimatedSet(), context, getId(), observerResultList);
        addDestroyable(animatedNode);
        // The new node's animations are added into the shared set that the wrapper exposes.
        getOrCreateAnimatedSet().add(animatedNode.getAnimationSet());
        getORCreateGroup().getChildren().add(animatedNode.getNode());
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        AnimatedNode result = new AnimatedNode() {
            @Override
            public Node getNode() {
                return getORCreateGroup();
            }

            @Override
            public AnimationSet getAnimationSet() {
                return getOrCreateAnimatedSet();
            }

            @Override
            public void destroy() {
                observerResultList.forEach(FX.ObserverResult::destroy);
                observerResultList.clear();
            }
        };
        // Each call appends another wrapper and returns the whole list; for example, a second call
        // returns two wrappers around the same group.
        getAnimatedNodes().add(result);
        return getAnimatedNodes();
    }

    @Override
    public Type getType() {
        return Program.Type.Custom;
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.CircleBackgroundNode;
    }

    @Override
    public String toString() {
        // Prefixes the class name to GenericProgram's text.
        return getClass().getSimpleName() + " " + super.toString();
    }

}
