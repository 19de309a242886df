/*
 * Provides an empty group as the background, with no animations and nothing to release. The
 * context argument is ignored, so both constructors give the same result.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;

import javafx.scene.Group;
import javafx.scene.Node;

public class NoBackground implements Background {

    private final Node node;

    public NoBackground() {
        this(null);
    }

    public NoBackground(Context context) {
        this.node = new Group();
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public AnimationSet getAnimationSet() {
        return new AnimationSet();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public BGS getId() {
        return BGS.NoBackground;
    }
}
