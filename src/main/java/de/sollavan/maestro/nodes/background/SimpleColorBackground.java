/*
 * Fills the centre rectangle of the current position with one fixed colour. A position listener
 * puts a freshly coloured rectangle into the group on each change, and destroy detaches that
 * listener.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class SimpleColorBackground implements Background {

    private final Group group;
    private final Color color;

    private final List<FX.ObserverResult> observerResultList = new ArrayList<>();

    public SimpleColorBackground(Context context, Color color) {
        this.color = color;
        group = new Group();


        ObjectProperty<Position> positionProperty = context.getPositionProperty();
        // On every run the group's only child becomes the current position's centre rectangle,
        // coloured with the fixed colour. Because the group is cleared first, it never holds more
        // than one.
        observerResultList.add(FX.addMultiPropListener(true, () -> {
            Position position = positionProperty.get();

            Rectangle rectangle = position.getCenterRect();
            rectangle.setFill(color);

            group.getChildren().clear();
            group.getChildren().add(rectangle);

        }, positionProperty));
    }

    @Override
    public Node getNode() {
        return group;
    }

    @Override
    public AnimationSet getAnimationSet() {
        return new AnimationSet();
    }

    /**
     * Detaches the listener first so a later position change cannot refill the group after it is
     * cleared.
     */
    @Override
    public void invalidate() {
        destroy();
        group.getChildren().clear();
    }

    @Override
    public BGS getId() {
        return BGS.DynamicColorBackground;
    }

    public Color getColor() {
        return color;
    }

    /**
     * This overload takes a Background and does not override Object.equals. Another Background
     * type that shares the id counts as equal on the id alone, while two of these with equal ids
     * but red and blue fills compare unequal.
     */
    @Override
    public boolean equals(Background other) {
        // Equal only when the ids agree and, for another SimpleColorBackground, the colours match
        // too.
        boolean equals = Background.super.equals(other);
        if (equals) {
            if (other instanceof SimpleColorBackground simpleColorBackground) {
                return simpleColorBackground.color.equals(color);
            }
        }
        return equals;
    }

    @Override
    public void destroy() {
        observerResultList.forEach(FX.ObserverResult::destroy);
        observerResultList.clear();
    }
}
