/*
 * Shows the shared FireModel on a Canvas and drives its repainting from an endless JavaFX
 * transition. The canvas is half the content width by 320 pixels, matching the model's grid, and
 * is scaled up to fill the area. paint copies the model into the canvas only while isAnimated is
 * set by animate. destroy clears that flag, so the model stops updating once its 200 ms paint
 * window lapses.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;

import javafx.animation.Transition;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelWriter;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class FireNode extends AbstractAnimatedNode {

    private final Canvas canvas;
    private PixelWriter pixelWriter;
    private int width;
    private int height;
    private boolean isAnimated = false;

    public FireNode(Context context, String programId) {
        super(context, programId);
        this.height = 320;

        this.width = (int) context.getPosition().getContentWidth() / 2;
        canvas = new Canvas(width, height);
        canvas.setScaleX(2);
        canvas.setScaleY(2.5);
        GraphicsContext graphicsContext2D = canvas.getGraphicsContext2D();
        graphicsContext2D.setFill(Color.TRANSPARENT);
        this.pixelWriter = graphicsContext2D.getPixelWriter();

        paint();

        canvas.setLayoutY(getContext().getPosition().getAbsoluteHeigth() / 2);
        // Scaling happens around the node's centre. With width w the centre sits at w/2 + w/2 = w,
        // so the 2x scaled canvas spans 0 to 2w.
        canvas.setLayoutX(width / 2);
        canvas.setClip(context.getPosition().getCenterRect());
    }

    @Override
    public AnimationSet getAnimationSet() {
        // Each interpolation step calls paint, so the fire is redrawn at the transition's frame
        // rate for as long as it repeats.
        GenericInterpolationAnimation genericInterpolationAnimation = new GenericInterpolationAnimation(Duration.seconds(10), frac -> paint());
        Transition transition = genericInterpolationAnimation.get();
        transition.setCycleCount(Transition.INDEFINITE);
        return new AnimationSet(transition);
    }

    @Override
    public Node getNode() {
        return canvas;
    }

    public void animate(boolean animate) {
        isAnimated = animate;
        paint();
    }

    protected void paint() {
        if (isAnimated) {
            PixelWriter writer = getPixelWriter();
            if (writer != null) {
                getContext().getFireModel().paint(writer);
            }
        }
    }

    private PixelWriter getPixelWriter() {
        return pixelWriter;
    }

    @Override
    public synchronized void destroy() {
        isAnimated = false;
    }

}
