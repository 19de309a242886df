/*
 * The same circle background as CircleBackgroundNode, but on a fixed 400 by 300 area with fainter
 * circles at 3 percent opacity: twenty blurred white circles on black under an overlay rainbow
 * gradient. getAnimationSet lazily builds five random point sets and a 200 second looping
 * animation that moves the circles from set to set and back to the first. setAnimationStep applies
 * the same step for a given fraction and depends on those sets existing. It reports the
 * CircleBackgroundNode id, so it counts as the same kind for Background.equals.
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

public class CircleBackgroundNodeOrig extends AbstractAnimatedNode implements Background {

	private short counter = 0;;
	private final int steps = 5;
	private final long durationMilis = 40000 * steps;
	private final double absoluteWidth;
	private final double absoluteHeigth;
	private Group root;
	private Group circles;
	private Animation timeline;
	/**
	 * One list per step, each with one point per circle in child order; filled by getAnimationSet
	 * and cleared by invalidate.
	 */
	private List<List<Point2D>> lists = new ArrayList<List<Point2D>>();

	CircleBackgroundNodeOrig(Context context) {
		super(context, CircleBackgroundNodeOrig.class.getSimpleName());
		absoluteWidth = 400;
		absoluteHeigth = 300;
		root = new Group();
		circles = new Group();
		Color c1 = Color.web("white", 0.03);
		for (int i = 0; i < 20; i++) {
			Circle circle = new Circle(40, c1);
			circles.getChildren().add(circle);
		}
		Rectangle colors = new Rectangle(absoluteWidth, absoluteHeigth, new LinearGradient(0f, 1f, 1f, 0f, true,
				CycleMethod.NO_CYCLE,
				new Stop[] { new Stop(0, Color.web("#f8bd55")), new Stop(0.14, Color.web("#c0fe56")),
						new Stop(0.28, Color.web("#5dfbc1")), new Stop(0.43, Color.web("#64c2f8")),
						new Stop(0.57, Color.web("#be4af7")), new Stop(0.71, Color.web("#ed5fc2")),
						new Stop(0.85, Color.web("#ef504c")), new Stop(1, Color.web("#f2660f")), }));
		Rectangle blackRectangle = new Rectangle(absoluteWidth, absoluteHeigth, Color.BLACK);
		colors.setBlendMode(BlendMode.OVERLAY);
		// Nodes are drawn in child order, so the gradient added last overlays both the black base
		// and the circles.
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
		// The first call creates the point sets and the animation; any later call, including one
		// after invalidate, wraps the existing animation in a new AnimationSet.
		if (timeline == null) {
			for (int j = 0; j < steps; j++) {
				lists.add(createRandoms(circles.getChildren(), absoluteWidth, absoluteHeigth));
			}
			// Circles start on the first set so the first frame matches where the interpolation
			// begins.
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
						// Example: frac 0.9 gives 4.5, so index is 4, the target wraps to set 0,
						// and partFrac is about 0.5, halfway back to the start.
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

	/**
	 * Reads lists directly, so calling it before getAnimationSet, or after invalidate, hits empty
	 * lists and throws.
	 */
	public void setAnimationStep(double frac) {
		int index = (int) (frac * steps) % steps;
		List<Point2D> from = lists.get(index);
		List<Point2D> to = lists.get((index + 1) % steps);
		ObservableList<Node> children = circles.getChildren();
		// Example: frac 0.7 gives 3.5, so index is 3 and partFrac is (0.7 - 0.6) * 5, about 0.5,
		// halfway from set 3 to set 4.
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
	 * Returns as many uniform random points as there are nodes, within [0, width) by [0, height).
	 */
	private List<Point2D> createRandoms(List<? extends Node> node, double absoluteWidth, double absoluteHeigth) {
		return node.stream().map(n -> new Point2D(Math.random() * absoluteWidth, Math.random() * absoluteHeigth))
				.collect(Collectors.toList());
	}

	@Override
	public BGS getId() {
		return BGS.CircleBackgroundNode;
	}

	@Override
	public void invalidate() {
		if (timeline != null)
			timeline.stop();
		root.getChildren().clear();
		circles.getChildren().clear();
		lists.clear();
	}
	
	
	
	

}
