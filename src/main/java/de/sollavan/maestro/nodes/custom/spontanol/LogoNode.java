/*
 * Shows a single logo image at a fixed spot and spins it with a coin-style rotation. The
 * constructor builds and places the image view, and createAnimation wraps one lazily created
 * rotation around that same view.
 */
package de.sollavan.maestro.nodes.custom.spontanol;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.CoinAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LogoNode extends AbstractAnimatedNode {

	private RotateTransition rotateTransition;

	private ImageView imageView;

	public LogoNode(Context context, String programId) {
		super(context, programId);
		Image image = getContext().getUi().getImages().getImageFromResource("logo.png", 320, 320);
		imageView = new ImageView(image);
		imageView.setX(750);
		imageView.setY(225);
		// With a 200 by 200 fit box and preserved ratio, the image is scaled until its larger side
		// is 200, and the other side shrinks proportionally.
		imageView.setFitHeight(200);
		imageView.setFitWidth(200);
		imageView.setPreserveRatio(true);
		imageView.setCache(true);
	}

	@Override
	protected AnimationSet createAnimation() {
		// The transition is built only on the first call and then reused, so each later call
		// returns a new AnimationSet sharing the same RotateTransition.
		if (rotateTransition == null) {
			rotateTransition = new CoinAnimation(getNode()).get();
		}
		return new AnimationSet(rotateTransition);
	}

	@Override
	public Node getNode() {
		return imageView;
	}
}
