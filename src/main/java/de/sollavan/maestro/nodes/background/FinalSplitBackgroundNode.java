/*
 * Paints a two-colour split: the left half of the content area in the background colour and the
 * right half in the foreground colour, each as a vertical gradient. One multi-property listener
 * rebuilds both fills and the clip whenever either colour, the 3D style flag or the position
 * changes. Its handle is kept so destroy can detach it, and there are no animations.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;

public class FinalSplitBackgroundNode implements Background {
    private final Context context;
    private Group group;
    /**
     * Handles of the registered listeners; destroy detaches each one and then empties the list.
     */
    private final List<FX.ObserverResult> observerResultList = new ArrayList<>();

    public FinalSplitBackgroundNode(Context context) {
        this.context = context;
        UI ui = getContext().getUi();
        group = new Group();
        BooleanProperty style3dProperty = context.getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
        // Built once; the listener below sizes it from the current position and refreshes its
        // fill. Content width 800 gives a left half of 0..400.
        Rectangle rectangleLeft = new Rectangle();


        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {
            Position position = getContext().getPositionProperty().get();
            rectangleLeft.setWidth(position.getContentWidth() / 2);
            rectangleLeft.setHeight(position.getContentHeight());
            Stop[] leftStops = getStops(style3dProperty.get(), ui.getColors().getBackgroundColorProperty().get());
            // Proportional end points (0,0) to (0,1) run the gradient from the top to the bottom
            // of the rectangle, whatever its size.
            LinearGradient leftGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, leftStops);

            rectangleLeft.setFill(leftGradient);


            // Unlike the left half, the right rectangle is created anew on each run and placed at
            // half the content width, so width 800 puts it at x 400 with width 400.
            Rectangle rectangleRight = new Rectangle(position.getContentWidth() / 2, 0,
                    position.getContentWidth() / 2, position.getContentHeight());

            Stop[] rightStops = getStops(style3dProperty.get(), ui.getColors().getForgroundColorProperty().get());
            LinearGradient rightGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, rightStops);

            rectangleRight.setFill(rightGradient);


            // Clearing first keeps each rerun from stacking extra copies of the rectangles in the
            // group.
            group.getChildren().clear();
            group.getChildren().add(rectangleRight);
            group.getChildren().add(rectangleLeft);

            // The clip follows the current position, like the rectangle sizes.
            group.setClip(context.getPositionProperty().get().getCenterRect());
        }, ui.getColors().getBackgroundColorProperty(), ui.getColors().getForgroundColorProperty(), style3dProperty, getContext().getPositionProperty());

        observerResultList.add(observerResult);


    }

    /**
     * With 3D on, the colour at the top fades to black at mid-height and, with NO_CYCLE, stays
     * black below. With 3D off, the single stop gives a plain fill.
     */
    private Stop[] getStops(boolean is3d, Color startColor) {
        if (is3d) {
            return new Stop[]{new Stop(0d, startColor), new Stop(0.5d, Color.BLACK)};
        } else return new Stop[]{new Stop(0d, startColor),};
    }

    @Override
    public Node getNode() {
        return group;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public AnimationSet getAnimationSet() {
        return new AnimationSet();
    }

    @Override
    public void destroy() {
        observerResultList.forEach(FX.ObserverResult::destroy);
        observerResultList.clear();
    }

    /**
     * Detaches the listener first so no later change can refill the group, then empties the group
     * so nothing stays on screen.
     */
    @Override
    public void invalidate() {
        destroy();
        group.getChildren().clear();
    }

    @Override
    public BGS getId() {
        return BGS.FinalSplitBackgroundNode;
    }

}
