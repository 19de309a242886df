/*
 * Draws a translucent clock face with hour and minute hands in the top-right corner of the content
 * area and animates both hands together. The constructor builds the circle and hands around the
 * context's centre, then shifts the whole group into the corner. createAnimation wraps the two
 * hand rotations in one parallel transition.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.ClockHourRotation;
import de.sollavan.maestro.animation.ClockMinuteRotation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;

import javafx.animation.ParallelTransition;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

public class ClockNode extends AbstractAnimatedNode {

  Rectangle rectangleSec;

  Rectangle rectangleMin;

  Rectangle rectangleHour;

  Group group = new Group();

  ParallelTransition parallelTransition;

  public ClockNode(final Context context, final String programId) {

    super(context, programId);

    // The radius of 60 sets the face size. The hour hand length is (60 / 10) * 6 = 36 in integer
    // arithmetic, and the minute hand length is 60.
    final int radius = 60;
    final Circle circle = new Circle(radius);
    circle.strokeProperty().bind(getContext().getUi().getColors().getBackgroundColorProperty());

    circle.setStrokeWidth(3);
    circle.setStrokeType(StrokeType.OUTSIDE);
    final Position position = getContext().getPosition();
    circle.setCenterX(position.getCenter().getX());
    circle.setCenterY(position.getCenter().getY());
    group.getChildren().add(circle);

    // HOUR
    rectangleHour = createPointer((radius / 10) * 6, 6);

    // MINUTE
    rectangleMin = createPointer(radius, 4);

    group.getChildren().add(rectangleHour);
    group.getChildren().add(rectangleMin);
    // Shifts the centred clock so its edge sits one border in from the top-right content corner:
    // with content width 1920 and border 10, x moves by 960 - 60 - 10 = 890, and y mirrors this
    // upward.
    group.setTranslateX(position.getContentWidth() / 2.0 - radius - getContext().getPosition().getBorder());
    group.setTranslateY(-position.getContentHeight() / 2.0 + radius + getContext().getPosition().getBorder());
    group.setOpacity(0.5);

  }

  @Override
  protected AnimationSet createAnimation() {

    // Built once and reused, so later calls wrap the same transition.
    if (parallelTransition == null) {

      parallelTransition = new ParallelTransition();
      parallelTransition.getChildren().add(new ClockMinuteRotation(rectangleMin).get());
      parallelTransition.getChildren().add(new ClockHourRotation(rectangleHour).get());

    }

    return new AnimationSet(parallelTransition);

  }

  @Override
  public Node getNode() {

    return group;
  }

  /**
   * The rectangle extends size above and below the centre, so it is centred on the clock centre.
   * The clip shows only the part from 0.9 × size above the centre to 0.1 × size below it: for the
   * minute hand (size 60) that is 54 up and 6 down.
   */
  private Rectangle createPointer(final int size, final int w) {

    final Rectangle rectangleMin = new Rectangle();
    rectangleMin.setX((getContext().getPosition().getCenter().getX()) - w / 2.0);
    rectangleMin.setWidth(w);
    rectangleMin.setY(getContext().getPosition().getCenter().getY() - size);
    rectangleMin.setHeight(size * 2);
    rectangleMin.fillProperty().bind(getContext().getUi().getColors().getBackgroundColorProperty());
    rectangleMin.setEffect(getContext().getUi().getTextEffects().getDropShadow());
    final Rectangle clip = new Rectangle();
    clip.setX((getContext().getPosition().getCenter().getX()) - w / 2.0);
    clip.setWidth(w);
    clip.setY(getContext().getPosition().getCenter().getY() - size + size / 10.0);
    clip.setHeight(size);
    rectangleMin.setClip(clip);
    return rectangleMin;

  }

}
