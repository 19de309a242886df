/*
 * Plays a frame sequence as an animated background. A canvas sized to the frame is scaled and
 * moved to cover the centre rectangle of the current position. A repeating animation writes the
 * next frame into the canvas's pixel writer on each tick. A position listener keeps the scale,
 * offset and clips in step, and invalidate detaches it, drops the frame and stops the animation.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.util.FX;
import de.sollavan.maestro.util.SaveableFrame;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.DepthTest;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class FrameBackground extends AbstractAnimatedNode implements Background {

    private List<FX.ObserverResult> observerResults = new ArrayList<>();

    private SaveableFrame frame;
    private Animation timeline;
    private PixelWriter pixelWriter;
    private Canvas canvas;
    private Group root;
    /**
     * Length of one animation cycle in milliseconds, 20 seconds; getAnimationSet repeats the cycle
     * indefinitely.
     */
    double durationMilis = 20_000d;


    public FrameBackground(Context context, SaveableFrame frame) {
        super(context, FrameBackground.class.getSimpleName());
        this.frame = frame;
        Canvas canvas = getOrCreateCanvas();
        ObjectProperty<Position> positionProperty = getContext().getPositionProperty();
        observerResults.add(FX.addMultiPropListener(true, () -> {
            Position position = positionProperty.get();
            double absoluteWidth = position.getAbsoluteWidth();
            Rectangle centerRect = position.getCenterRect();
            double factorW = centerRect.getWidth() / frame.getWidth();
            double factorH = centerRect.getHeight() / frame.getHeight();

            canvas.setHeight(frame.getHeight());
            canvas.setWidth(frame.getWidth());

            // Taking the larger factor makes the scaled frame cover the whole centre rectangle,
            // and the clips crop the overflow. For example, a 1600x900 rectangle and a 320x240
            // frame give factors 5 and 3.75, so scale 5 yields 1600x1200.
            double factorMax = Math.max(factorW, factorH);

            Point2D center = position.getCenter();
            canvas.setScaleY(factorMax);
            canvas.setScaleX(factorMax);

            // Scaling pivots on the canvas's own centre, so offsetting the unscaled frame by half
            // its size keeps the scaled image centred on the position's centre.
            double translateX = center.getX() - frame.getWidth() / 2d;
            canvas.setTranslateX(translateX);

            double translateY = center.getY() - frame.getHeight() / 2d;
            canvas.setTranslateY(translateY);
            canvas.setClip(position.getCenterRect());

            getOrCreateRoot().setClip(position.getCenterRect());
        }, positionProperty));
        // Fetched here, before any animation exists, because the animation callback reads the
        // pixelWriter field directly instead of calling this method.
        initPixelWriter();
        canvas.setDepthTest(DepthTest.DISABLE);
        getOrCreateRoot().getChildren().add(canvas);
    }

    @Override
    public BGS getId() {
        return BGS.CircleBackgroundNode;
    }


    private Canvas getOrCreateCanvas() {
        if (canvas == null) {
            canvas = new Canvas();
        }
        return canvas;
    }

    /**
     * Takes the pixel writer from the canvas's graphics context on the first call and returns the
     * cached one afterwards.
     */
    private PixelWriter initPixelWriter() {
        if (pixelWriter == null) {
            GraphicsContext graphicsContext2D = getOrCreateCanvas().getGraphicsContext2D();
            pixelWriter = graphicsContext2D.getPixelWriter();
        }
        return pixelWriter;
    }

    @Override
    public Node getNode() {
        return getOrCreateRoot();
    }

    private Group getOrCreateRoot() {
        if (root == null) {
            root = new Group();
        }
        return root;
    }

    @Override
    public AnimationSet getAnimationSet() {
        // Built on the first call and reused, so repeated calls wrap the same timeline. Every tick
        // draws the next frame and ignores the interpolated fraction.
        if (timeline == null) {
            timeline = new GenericInterpolationAnimation(Duration.millis(durationMilis), frac -> {
                // Skips drawing once invalidate has set the frame to null.
                if (frame != null)
                    frame.printNext(pixelWriter);
            }).get();
            timeline.setCycleCount(Animation.INDEFINITE);
        }
        return new AnimationSet(timeline);
    }


    /**
     * The timeline field is kept after stopping, so a later getAnimationSet returns the stopped
     * instance rather than building a new one.
     */
    @Override
    public void invalidate() {
        observerResults.forEach(FX.ObserverResult::destroy);
        observerResults.clear();
        frame = null;
        root.getChildren().clear();
        if (timeline != null) {
            timeline.stop();
        }
    }
}
