/*
 * Program that plays nothing and shows an empty Group. It has no background, key, actions or
 * colors, and it ignores key input. It passes no Context to GenericProgram and supplies an
 * anonymous DBLayer whose type is PROGRAM.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class EmptyProgram extends GenericProgram {

    private final Group node = new Group();

    public EmptyProgram() {
        // The id given here is not what getId returns; getId reports the class name, EmptyProgram.
        super("emptyProgram", null, new SimpleObjectProperty<>(new DBLayer() {
            @Override
            public LayerType getLayerTypeIml() {
                return LayerType.PROGRAM;
            }
        }));
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        // Returns a new, mutable, empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public Group getNode() {
        return node;
    }

    @Override
    public Type getType() {
        return Type.Empty;
    }

    @Override
    public CompletableFuture<Void> play() {
        // Completes at once, so anything chained on play runs immediately.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void stop() {
        //Do Nothing
    }

    @Override
    public ObjectProperty<Background> getBackground() {
        // Builds a new property on every call, so a value set on it or a listener attached to it
        // is not kept for the next call.
        return new SimpleObjectProperty<>(Background.NO_BACKGROUND);
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public KeyCode getKeyCode() {
        // Callers must handle null, because this program has no key.
        return null;
    }

    @Override
    public String getName() {
        return "Empty";
    }

    @Override
    public boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler) {
        return false;
    }

    @Override
    public void onKeyReleased(KeyEvent event, KeyCode code, KeyHoldHandler keyholdHandler) {
        //Do Nothing
    }

    @Override
    public String getId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isNeedPlayerSelection() {
        return false;
    }

    @Override
    public List<Action> actions() {
        return Collections.emptyList();
    }

    @Override
    public List<String> colors() {
        return Collections.emptyList();
    }

    @Override
    public boolean isActionActive(Action action) {
        return false;
    }

    /**
     * Ignores the request; isActionActive stays false for every action.
     */
    @Override
    public void setActionActive(Action action, boolean isActive) {

    }

}
