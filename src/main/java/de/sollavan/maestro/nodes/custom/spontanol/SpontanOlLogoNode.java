/*
 * Builds a three-part logo: an emblem recoloured from the background colour, a name image below
 * it, and a three-times-wider tagline image below that, all in one group scaled to 70 percent.
 * Whenever the background colour changes, the listener reloads the emblem source and converts it
 * again through an ImageConverter. Every image is centred on the context's centre x, and the
 * vertical positions all count down from the emblem's top, so the three pieces stay stacked. Only
 * the emblem is animated, with a coin rotation rebuilt on each request.
 */
package de.sollavan.maestro.nodes.custom.spontanol;

import com.google.common.util.concurrent.AtomicDouble;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.CoinAnimation;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.Operator;
import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.ObjectProperty;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public class SpontanOlLogoNode extends AbstractAnimatedNode {
	/**
	 * Used both as the emblem's fit width and as the offset for horizontal centring.
	 */
	static final public double IMAGE_WIDTH = 320;

	private ImageView imageView;
	private Group group = new Group();
	private GenericInterpolationAnimation genericInterpolationAnimation;
	private static final AtomicDouble offset = new AtomicDouble();

	public SpontanOlLogoNode(Context context, String programId) {
		super(context, programId);
		Images images = getContext().getUi().getImages();
		imageView = new ImageView();
		ObjectProperty<Color> backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();

		// The listener swaps in a freshly converted emblem image whenever the background colour
		// property changes.
		FX.addInitListener(backgroundColorProperty, color -> imageView.setImage(getImageTrans(color)));

		imageView.setFitWidth(IMAGE_WIDTH);
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		// Centres the emblem: with a centre x of 960, x becomes 960 - 160 = 800.
		imageView.setX(getContext().getPosition().getCenter().getX() - IMAGE_WIDTH / 2);
		// The emblem's bottom sits on the centre line. This needs getImage() to be non-null
		// already, so the listener registration above must have set the first image.
		double imageY = getContext().getPosition().getCenter().getY()-imageView.getImage().getHeight();
		imageView.setY(imageY);
		group.getChildren().add(imageView);

		// SpontanOl Text
		Image imageTextSpontanol = images.getImageFromResource("spontanol/spontanolText.png", IMAGE_WIDTH, 320);
		ImageView spontanolIV = new ImageView(imageTextSpontanol);
		spontanolIV.setX(getContext().getPosition().getCenter().getX() - IMAGE_WIDTH / 2);
		// The name image starts 320 below the emblem's top.
		spontanolIV.setY(imageY + 320 - 0);
		spontanolIV.setEffect(getContext().getUi().getTextEffects().getDropShadow());
		group.getChildren().add(spontanolIV);

		// Text Improvisationsfestival
		Image imageText = images.getImageFromResource("spontanol/textImproviationsFestival2.png", 320 * 3, 320);
		ImageView textLineView = new ImageView(imageText);
		// The tagline is three times as wide, so subtracting 480 keeps it centred: centre 960
		// gives x 480.
		textLineView.setX(getContext().getPosition().getCenter().getX() - IMAGE_WIDTH / 2 * 3);
		// Placed a third of 320, about 106.7, below the top of the name image.
		textLineView.setY(imageY + 320 - 0 + 320.0 / 3);
		group.getChildren().add(textLineView);
		textLineView.setEffect(getContext().getUi().getTextEffects().getDropShadow());

		group.setCache(true);
		// JavaFX scales about the centre of the group's bounds, so the whole stack shrinks towards
		// its own middle.
		group.setScaleX(0.7f);
		group.setScaleY(0.7f);
		// Lets the cached bitmap be reused while the coin animation rotates the emblem.
		imageView.setCacheHint(CacheHint.SCALE_AND_ROTATE);
	}

	@Override
	public AnimationSet getAnimationSet() {
		// Each call creates a new coin animation on the emblem view only, so the text images stay
		// still.
		return new AnimationSet(new CoinAnimation(imageView).get());
	}

	private Image getImageTrans(Color color) {
		Images images = getContext().getUi().getImages();
		Image image;
		image = images.getImageFromResource("spontanol/logoTrans3.png", IMAGE_WIDTH, 320);
		ImageConverter converter;
		// Each call loads the source image again and builds a new converter targeting the current
		// background colour.
		converter = ImageConverter.colorToColorConverter(Color.GRAY, color, Operator.LOWER_THEN);
		image = images.convertImage(image, converter);
		return image;
	}

	@Override
	public Node getNode() {
		return group;
	}
}
