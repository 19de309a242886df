/*
 * Draws twenty large translucent circles, blurred and tinted by an overlay gradient, over a black
 * area sized from the context's absolute width and height. The first call to getAnimationSet picks
 * a random start point for each circle. It then builds one looping timeline in which every circle
 * passes through three random points and returns to its start, each circle on a slightly longer
 * schedule than the one before it. Its id is the same as CircleBackgroundNode's, so
 * Background.equals treats the two as the same kind.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.BoxBlur;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.util.Duration;

/**
 * Background Node consisting of twenty circles. Each circle moves through three
 * randomly generated positions and back to its randomly generated starting
 * position in a looping timeline.
 *
 */
public class CircleBackgroundNode2 extends AbstractAnimatedNode implements Background {

  private Group root;
  private Group circles;
  private Timeline timeline;


  CircleBackgroundNode2(Context context) {
    super(context, CircleBackgroundNode2.class.getSimpleName());
    root = new Group();
    circles = new Group();
    Color c1 = Color.web("white", 0.03);
    Color c2 = Color.web("white", 0.16);
    for (int i = 0; i < 20; i++) {
      Circle circle = new Circle(150, c1);
      circle.setStrokeType(StrokeType.OUTSIDE);
      circle.setStroke(c2);
      // With zero width the outside stroke draws nothing, leaving only the faint fill visible.
      circle.setStrokeWidth(0);
      circles.getChildren().add(circle);
    }

    double absoluteWidth = getContext().getPosition().getAbsoluteWidth();
    double absoluteHeigth = getContext().getPosition().getAbsoluteHeigth();

    Rectangle colors = new Rectangle(absoluteWidth, absoluteHeigth,
            new LinearGradient(0f, 1f, 1f, 0f, true, CycleMethod.NO_CYCLE,
                    new Stop[]{new Stop(0, Color.web("#f8bd55")), new Stop(0.14, Color.web("#c0fe56")),
                            new Stop(0.28, Color.web("#5dfbc1")), new Stop(0.43, Color.web("#64c2f8")),
                            new Stop(0.57, Color.web("#be4af7")), new Stop(0.71, Color.web("#ed5fc2")),
                            new Stop(0.85, Color.web("#ef504c")), new Stop(1, Color.web("#f2660f")),}));
    Rectangle blackRectangle = new Rectangle(absoluteWidth, absoluteHeigth, Color.BLACK);
    colors.setBlendMode(BlendMode.OVERLAY);
    // Child order sets drawing order: black first, circles next, and the gradient on top so its
    // overlay blend colors everything below it.
    root.getChildren().add(blackRectangle);
    root.getChildren().add(circles);
    root.getChildren().add(colors);
    circles.setEffect(new BoxBlur(10, 10, 3));
  }

  @Override
  public Node getNode() {
    return root;
  }

  @Override
  public AnimationSet getAnimationSet() {
    if (timeline == null) {
      timeline = new Timeline();
      // The counter stands in for a loop index inside the lambdas, which cannot change a local
      // int; the sequential stream gives keys 0 to 19 in child order.
      AtomicInteger i = new AtomicInteger();
      double absoluteWidth = getContext().getPosition().getAbsoluteWidth();
      double absoluteHeigth = getContext().getPosition().getAbsoluteHeigth();
      Map<Integer, Point2D> mapStartPositions =
              circles.getChildren().stream().collect(Collectors.toMap(x -> i.getAndIncrement(),
                      n -> new Point2D(Math.random() * absoluteWidth, Math.random() * absoluteHeigth)));
      // Reset so the loop below reads the same keys in the same child order.
      i.set(0);
      for (Node circle : circles.getChildren()) {
        int index = i.getAndIncrement();
        Point2D point2d = mapStartPositions.get(index);
        DoubleProperty translateXProperty = circle.translateXProperty();
        // Setting the properties now shows the start positions before the timeline first runs.
        translateXProperty.set(point2d.getX());
        DoubleProperty translateYProperty = circle.translateYProperty();
        translateYProperty.set(point2d.getY());
        KeyValue startXKeyValue = new KeyValue(translateXProperty, point2d.getX());
        KeyValue startYkeyValue = new KeyValue(translateYProperty, point2d.getY());
        Random random = new Random();
        // Keyframes for circle index i sit at 0, 25+2i, 50+2i, 75+2i and 100+2i seconds, so circle
        // 19 returns home at 138 s. The timeline's cycle ends at its latest keyframe, 138 s, so
        // circle 0, home at 100 s, rests at its start for 38 s before all circles restart
        // together. Reusing the start values in the last frame ends each circle where the next
        // cycle begins.
        timeline.getKeyFrames().addAll(new KeyFrame(Duration.ZERO, startXKeyValue, startYkeyValue),
                new KeyFrame(Duration.seconds(25 + (index * 2)),
                        new KeyValue(translateXProperty, random.nextDouble() * absoluteWidth),
                        new KeyValue(translateYProperty, random.nextDouble() * absoluteHeigth)),
                new KeyFrame(Duration.seconds(50 + (index * 2)),
                        new KeyValue(translateXProperty, random.nextDouble() * absoluteWidth),
                        new KeyValue(translateYProperty, random.nextDouble() * absoluteHeigth)),
                new KeyFrame(Duration.seconds(75 + (index * 2)),
                        new KeyValue(translateXProperty, random.nextDouble() * absoluteWidth),
                        new KeyValue(translateYProperty, random.nextDouble() * absoluteHeigth)),
                new KeyFrame(Duration.seconds(100 + (index * 2)), startXKeyValue, startYkeyValue));
      }
      timeline.setCycleCount(Animation.INDEFINITE);
    }
    // Later calls reuse the timeline already built, also after invalidate, since it is never reset
    // to null.
    return new AnimationSet(timeline);
  }

  @Override
  public BGS getId() {
    return BGS.CircleBackgroundNode;
  }

  @Override
  public void invalidate() {
    if (timeline != null) {
      timeline.stop();
    }
    root.getChildren().clear();
    circles.getChildren().clear();

  }
}
