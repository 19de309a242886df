/*
 * Draws twenty blurred, translucent white circles on black beneath a rainbow gradient blended in
 * overlay mode, over a fixed 400 by 400 area. The first call to getAnimationSet draws five random
 * point sets, one point per circle, and places the circles on the first set. It then builds a
 * looping 200 second animation that glides the circles from each set to the next, and from the
 * last set back to the first. setAnimationStep applies the same interpolation for an explicit
 * fraction and reads the same point sets, so it only works after getAnimationSet has filled them.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.collections.ObservableList;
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
import javafx.util.Duration;

/**
 * Background Node consisting of twenty circles. The circles move between
 * randomly generated and precalculated positions, each of the five transitions
 * taking 40 seconds. The starting positions are also randomly generated.
 *
 */
public class CircleBackgroundNode extends AbstractAnimatedNode implements Background {

	private short counter = 0;
	private final int steps = 5;
	private final long durationMilis = 40000 * steps;
	private final double absoluteWidth;
	private final double absoluteHeigth;
	private Group root;
	private Group circles;
	private Animation timeline;
	/**
	 * Holds one list per step, each with one point per circle in child order; it is empty until
	 * getAnimationSet runs and is emptied again by invalidate.
	 */
	private List<List<Point2D>> lists = new ArrayList<List<Point2D>>();

	CircleBackgroundNode(Context context) {
		super(context, CircleBackgroundNode.class.getSimpleName());
		absoluteWidth = 400;
		absoluteHeigth = 400;
		root = new Group();
		circles = new Group();
		Color c1 = Color.web("white", 0.08);
		for (int i = 0; i < 20; i++) {
			Circle circle = new Circle(40, c1);
			circles.getChildren().add(circle);
		}
		// The gradient runs from bottom left to top right in proportional coordinates; it is added
		// last so its overlay blend tints both the black rectangle and the circles below it.
		Rectangle colors = new Rectangle(absoluteWidth, absoluteHeigth,
				new LinearGradient(0f, 1f, 1f, 0f, true, CycleMethod.NO_CYCLE,
						new Stop[] { new Stop(0, Color.web("#f8bd55")), new Stop(0.14, Color.web("#c0fe56")),
								new Stop(0.28, Color.web("#5dfbc1")), new Stop(0.43, Color.web("#64c2f8")),
								new Stop(0.57, Color.web("#be4af7")), new Stop(0.71, Color.web("#ed5fc2")),
								new Stop(0.85, Color.web("#ef504c")), new Stop(1, Color.web("#f2660f")), }));
		Rectangle blackRectangle = new Rectangle(absoluteWidth, absoluteHeigth, Color.BLACK);
		colors.setBlendMode(BlendMode.OVERLAY);
		root.getChildren().add(blackRectangle);
		root.getChildren().add(circles);
		root.getChildren().add(colors);
		// Blurring the whole group softens every circle edge with a single effect.
		circles.setEffect(new BoxBlur(10, 10, 3));
	}

	@Override
	public Node getNode() {
		return root;
	}

	@Override
	public AnimationSet getAnimationSet() {
		// Built once; later calls wrap the same animation in a new AnimationSet. Because
		// invalidate does not reset it, calls after invalidate also return the stopped animation
		// without creating new points.
		if (timeline == null) {
			for (int j = 0; j < steps; j++) {
				lists.add(createRandoms(circles.getChildren(), absoluteWidth, absoluteHeigth));
			}
			List<Point2D> firstList = lists.get(0);
			int k = 0;
			for (Node node : circles.getChildren()) {
				Point2D point2d = firstList.get(k);
				node.setTranslateX(point2d.getX());
				node.setTranslateY(point2d.getY());
				k++;
			}
			GenericInterpolationAnimation genericInterpolationAnimation = new GenericInterpolationAnimation(
					Duration.millis(steps * 40000), (Double frac) -> {
						// Example: frac 0.5 gives 2.5, so index is 2 and partFrac about 0.5, which
						// puts each circle halfway between set 2 and set 3; from index 4 the
						// target wraps to set 0.
						int index = (int) (frac * steps) % steps;
						List<Point2D> from = lists.get(index);
						List<Point2D> to = lists.get((index + 1) % steps);
						ObservableList<Node> children = circles.getChildren();
						// Wrapped like the index, so frac 1.0 gives the first set, not five sets past it.
						double partFrac = (frac - (index * (1. / steps))) * steps % 1.0;
						for (int j = 0; j < from.size(); j++) {
							Point2D fromPoint = from.get(j);
							Point2D toPoint = to.get(j);
							double dx = toPoint.getX() - fromPoint.getX();
							double toX = fromPoint.getX() + (dx * partFrac);
							double dy = toPoint.getY() - fromPoint.getY();
							double toY = fromPoint.getY() + (dy * partFrac);
							Node child = children.get(j);
							child.setTranslateX(toX);
							child.setTranslateY(toY);
						}
					});
			timeline = genericInterpolationAnimation.get();
			timeline.setCycleCount(Animation.INDEFINITE);
		}
		return new AnimationSet(timeline);
	}

	public void setAnimationStep(double frac) {
		int index = (int) (frac * steps) % steps;
		List<Point2D> from = lists.get(index);
		List<Point2D> to = lists.get((index + 1) % steps);
		ObservableList<Node> children = circles.getChildren();
		// Example: frac 0.3 gives index 1 and partFrac (0.3 - 0.2) * 5, about 0.5, halfway from
		// set 1 to set 2.
		double partFrac = (frac - (index * (1. / steps))) * steps;
		for (int j = 0; j < from.size(); j++) {
			Point2D fromPoint = from.get(j);
			Point2D toPoint = to.get(j);
			double dx = toPoint.getX() - fromPoint.getX();
			double toX = fromPoint.getX() + (dx * partFrac);
			double dy = toPoint.getY() - fromPoint.getY();
			double toY = fromPoint.getY() + (dy * partFrac);
			Node node = children.get(j);
			node.setTranslateX(toX);
			node.setTranslateY(toY);
		}
	}

	/**
	 * Each point is uniform in [0, width) by [0, height); the nodes only decide how many points
	 * are made.
	 */
	private List<Point2D> createRandoms(List<? extends Node> node, double absoluteWidth, double absoluteHeigth) {
		return node.stream().map(n -> new Point2D(Math.random() * absoluteWidth, Math.random() * absoluteHeigth))
				.collect(Collectors.toList());
	}

	@Override
	public void invalidate() {
		if (timeline != null) {
			timeline.stop();
		}
		root.getChildren().clear();
		circles.getChildren().clear();
		lists.clear();
	}

	@Override
	public BGS getId() {
		return BGS.CircleBackgroundNode;
	}

}
