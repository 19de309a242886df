/*
 * Draws a rotating pinwheel: a foreground-coloured disc overlaid with alternating
 * background-coloured wedges and a radial shading disc. All of these sit in an inner group that
 * one animation turns about the Z axis. Centre and radius are read from the position once, at
 * construction; later position changes only update the clip. The clip sits on an outer,
 * non-rotating group, and the shading is rebuilt when the 3D style flag changes.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

public class SpiralBackgroundNode extends AbstractAnimatedNode implements Background {

    /**
     * Radius of every disc and wedge, taken from the absolute width at construction.
     */
    private final double size;
    private final double x;
    private final double y;
    /**
     * Number of equal sectors in the full circle: 36 gives 10-degree sectors, and every second one
     * gets a wedge.
     */
    double steps = 36d;
    private Group group;
    private Group root;
    private List<FX.ObserverResult> observerResult = new ArrayList<>();

    public SpiralBackgroundNode(Context context) {
        super(context, SpiralBackgroundNode.class.getSimpleName());
        size = context.getPosition().getAbsoluteWidth();
        x = context.getPosition().getCenter().getX();
        y = context.getPosition().getCenter().getY();
        group = new Group();

        Circle backgroundBall = new Circle(x, y, size);
        backgroundBall.fillProperty().bind(getContext().getUi().getColors().getForgroundColorProperty());
        group.getChildren().add(backgroundBall);
        Circle circle = new Circle(size);
        circle.setCenterX(x);
        circle.setCenterY(y);


        double startingAngle = 0;
        final double lengthAngle = 360d / steps;

        ObjectProperty<Color> backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();

        // The angle is advanced before use, so the wedges start at 10, 30, and so on up to 350
        // degrees. That makes 18 wedges of 10 degrees, with the gaps showing the foreground disc
        // below.
        for (int i = 0; i < steps; i++) {
            startingAngle += lengthAngle;
            if (i % 2 == 0) {
                group.getChildren().add(getArc(startingAngle, lengthAngle, backgroundColorProperty));
            }
        }

        Circle ball = new Circle(x, y, size);


        BooleanProperty style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
        observerResult.add(FX.addMultiPropListener(true, () -> {
            Stop[] stops = getStops(style3dProperty.get());
            // Radius is 90% of the content height, so 1000 gives 900. Focus angle 0 and distance
            // 0.5 shift the focus to the right of the centre. The coordinates are absolute, not
            // proportional, so the gradient uses the construction-time centre and is rebuilt only
            // when the 3D flag changes.
            RadialGradient gradient =
                    new RadialGradient(0, 0.5, x, y,
                            getContext().getPosition().getContentHeight() - (getContext().getPosition().getContentHeight() / 10),
                            false, CycleMethod.NO_CYCLE, stops);
            ball.setFill(gradient);
        }, style3dProperty));
        group.getChildren().add(ball);

        // Cached with a rotation hint to match the rotation that getAnimationSet applies to this
        // group.
        group.setCache(true);
        group.setCacheHint(CacheHint.ROTATE);

        // The clip goes on this outer group; set on the rotating inner group, it would turn along
        // with the content.
        root = new Group(group);

        observerResult.add(FX.addMultiPropListener(true, () -> root.setClip(getContext().getPositionProperty().get().getCenterRect()), getContext().getPositionProperty()));

    }

    /**
     * The 3D stops shade from clear at the focus to black at the gradient radius. The single
     * transparent 2D stop leaves the shading disc invisible. Both arrays are shared by all
     * instances.
     */
    private static final Stop[] STOPS_3_D = {new Stop(0d, Color.TRANSPARENT), new Stop(1, Color.BLACK)};
    private static final Stop[] STOPS_2_D = {new Stop(0d, Color.TRANSPARENT)};

    private Stop[] getStops(boolean is3d) {
        if (is3d) {
            return STOPS_3_D;
        } else return STOPS_2_D;
    }

    @Override
    public Node getNode() {
        return root;
    }

    private Arc getArc(double startingAngle, double lengthAngle, ObjectProperty<Color> color) {
        Arc arc = new Arc(x, y, size, size, startingAngle, lengthAngle);
        arc.setType(ArcType.ROUND);
        arc.fillProperty().bind(color);
        arc.setStrokeWidth(0);
        arc.setCache(true);
        arc.setCacheHint(CacheHint.ROTATE);
        return arc;
    }

    @Override
    public AnimationSet getAnimationSet() {
        // Each call builds a new transition that makes one full turn every 220 seconds at constant
        // speed and repeats indefinitely.
        RotateTransition rotator = new RotateTransition();
        rotator.setNode(group);
        rotator.setDuration(Duration.seconds(220));
        rotator.setAxis(Rotate.Z_AXIS);
        rotator.setFromAngle(0);
        rotator.setToAngle(360);
        rotator.setInterpolator(Interpolator.LINEAR);
        rotator.setCycleCount(Animation.INDEFINITE);
        return new AnimationSet(rotator);
    }

    /**
     * Detaches both listeners and empties the inner group; root still holds that now-empty group.
     */
    @Override
    public void invalidate() {
        observerResult.forEach(FX.ObserverResult::destroy);
        observerResult.clear();
        group.getChildren().clear();
    }

    @Override
    public BGS getId() {
        return BGS.SpiralBackgroundNode;
    }
}
