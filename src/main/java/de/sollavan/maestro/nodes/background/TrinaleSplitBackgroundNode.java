/*
 * Splits the content area into three equal vertical strips. The outer strips take the foreground
 * colour and the middle one the background colour, each as a top-to-bottom gradient that darkens
 * when the 3D style is on. One listener rebuilds all three rectangles and the clip from scratch on
 * each run. Both destroy and invalidate detach that listener, and invalidate also empties the
 * group.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;

public class TrinaleSplitBackgroundNode implements Background {
    private final Context context;
    private Group group;
    private final FX.ObserverResult observerResult;

    public TrinaleSplitBackgroundNode(Context context) {
        this.context = context;
        UI ui = getContext().getUi();
        group = new Group();
        BooleanProperty style3dProperty = context.getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);

        // Reruns on a colour, 3D or position change. Sizes and clip come from the current
        // position.
        observerResult = FX.addMultiPropListener(true, () -> {
            Position position = getContext().getPositionProperty().get();
            // Thirds of the content width: width 900 gives strips at x 0, 300 and 600, each 300
            // wide and as tall as the content.
            Rectangle rectangleLeft = new Rectangle(0, 0,
                    position.getContentWidth() / 3, position.getContentHeight());
            Rectangle rectangleMiddle = new Rectangle(position.getContentWidth() / 3, 0,
                    position.getContentWidth() / 3, position.getContentHeight());
            Rectangle rectangleRight = new Rectangle(position.getContentWidth() / 3 * 2, 0,
                    position.getContentWidth() / 3, position.getContentHeight());

            // Clearing before adding leaves only the three new rectangles in the group after each
            // run.
            group.getChildren().clear();

            LinearGradient linearGradientForgr =
                    getLinearGradient(ui.getColors().getForgroundColorProperty().getValue(), style3dProperty.get());
            // One gradient instance fills both outer strips; because it is proportional, each
            // strip gets the full top-to-bottom run.
            rectangleLeft.setFill(linearGradientForgr);
            rectangleRight.setFill(linearGradientForgr);

            LinearGradient linearGradientBackGroundColor =
                    getLinearGradient(ui.getColors().getBackgroundColorProperty().get(), style3dProperty.get());

            rectangleMiddle.setFill(linearGradientBackGroundColor);


            group.getChildren().add(rectangleLeft);
            group.getChildren().add(rectangleRight);
            group.getChildren().add(rectangleMiddle);

            group.setClip(context.getPositionProperty().get().getCenterRect());
        }, ui.getColors().getForgroundColorProperty(), ui.getColors().getBackgroundColorProperty(), style3dProperty, context.getPositionProperty());
    }

    /**
     * With 3D on, the colour at the top fades to black at mid-height and stays black below;
     * otherwise the single stop gives a plain fill.
     */
    private Stop[] getStops(boolean is3d, Color startColor) {
        if (is3d) {
            return new Stop[]{new Stop(0d, startColor), new Stop(0.5d, Color.BLACK)};
        } else return new Stop[]{new Stop(0d, startColor),};
    }


    /**
     * Proportional end points (0,0) to (0,1) make the gradient vertical relative to whichever
     * shape it fills.
     */
    private LinearGradient getLinearGradient(Color color, boolean style3d) {
        Stop[] stops = getStops(style3d, color);
        LinearGradient linearGradient =
                new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);
        return linearGradient;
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
        observerResult.destroy();
    }

    /**
     * Besides detaching the listener as destroy does, empties the group so nothing stays on
     * screen.
     */
    @Override
    public void invalidate() {
        observerResult.destroy();
        group.getChildren().clear();
    }

    @Override
    public BGS getId() {
        return BGS.TrinaleSplitBackgroundNode;
    }

}
