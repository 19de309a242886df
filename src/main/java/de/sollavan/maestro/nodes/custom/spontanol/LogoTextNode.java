/*
 * Displays a static text-logo image from the classpath at a fixed spot, ending at x 720, just left
 * of LogoNode's x of 750; it overrides no animation method.
 */
package de.sollavan.maestro.nodes.custom.spontanol;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LogoTextNode extends AbstractAnimatedNode {

	private final ImageView imageView;

	public LogoTextNode(Context context, String programId) {
		super(context, programId);
		// getResource returns null when /images/logoText.png is not on the classpath, and
		// toExternalForm then throws a NullPointerException during construction.
		Image image = new Image(getClass().getResource("/images/logoText.png").toExternalForm());
		imageView = new ImageView(image);
		imageView.setX(120);
		imageView.setY(225);
		imageView.setFitHeight(200);
		// Fit box 600 by 200 with ratio kept, so whichever limit is reached first decides the
		// displayed size.
		imageView.setFitWidth(600);
		imageView.setPreserveRatio(true);
	}

	@Override
	public Node getNode() {
		return imageView;
	}

}
