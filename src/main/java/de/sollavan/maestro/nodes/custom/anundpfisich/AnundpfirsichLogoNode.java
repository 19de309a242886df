/*
 * Builds the festival logo as one cached JavaFX group: a circle filled with the foreground color
 * with a giraffe image centered over it, plus two logo images recolored with the foreground color.
 * Every element is sized from one value, the content height divided by 1.5, and is placed in
 * absolute coordinates taken from the context position. Both logos are rendered through the image
 * converter and rendered again whenever the foreground color property changes. getNode hands out
 * the group, and getAnimationSet supplies animations for the giraffe and the circle, which are the
 * only fields it reads.
 */
package de.sollavan.maestro.nodes.custom.anundpfisich;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.PumpSlowAnimation;
import de.sollavan.maestro.animation.RidingAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.Operator;
import de.sollavan.maestro.model.ui.UI;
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
import javafx.scene.shape.Circle;

/**
 * 
  * Generates the Logo of the AnundpFirsich Festival.
 *
 */
public class AnundpfirsichLogoNode extends AbstractAnimatedNode {

	private ImageView imageViewGiraffe;
	/**
	 * Holds every visual element. Auto-sizing is switched off in the constructor so the children
	 * keep the explicit coordinates set here.
	 */
	private Group group = new Group();
	private Circle circle;

	/**
	 * Constructor
	 * @param context the context
	 * @param programId the program id
	 */
	public AnundpfirsichLogoNode(Context context, String programId) {
		super(context, programId);
		this.group.setAutoSizeChildren(false);

		final UI ui = getContext().getUi();
		final Images images = ui.getImages();
		final Position position = getContext().getPosition();
		// Shared scale for all parts. For example, a content height of 600 gives a size of 400, a
		// circle radius of about 121.2 and a width of about 133.3 for each logo.
		final double size = position.getContentHeight() / 1.5;

		Image imageGiraffe = images.getImageFromResource("anundpfirsich/giraffe.png", size, size);
		this.imageViewGiraffe = new ImageView(imageGiraffe);
		this.imageViewGiraffe.setFitWidth(size);
		this.imageViewGiraffe.setPreserveRatio(true);
		this.imageViewGiraffe.setSmooth(true);
		// Centers the giraffe on the position center using its local bounds after fitWidth, so the
		// height follows the image ratio. For example, a center x of 500 and a width of 400 give x
		// = 300.
		this.imageViewGiraffe.setX(position.getCenter().getX() - this.imageViewGiraffe.getBoundsInLocal().getWidth() / 2);
		this.imageViewGiraffe.setY(position.getCenter().getY() - this.imageViewGiraffe.getBoundsInLocal().getHeight() / 2);

		this.imageViewGiraffe.setId("AUPImageGiraffe");
		this.imageViewGiraffe.setCache(true);
		this.imageViewGiraffe.setCacheHint(CacheHint.SCALE_AND_ROTATE);

		this.circle = new Circle();
		this.circle.setCenterX(position.getCenter().getX());
		this.circle.setCenterY(position.getCenter().getY());
		this.circle.setRadius(size / 3.3);
		final ObjectProperty<Color> forgroundColorProperty = ui.getColors().getForgroundColorProperty();
		// Binding the fill lets the circle follow later color changes without a listener, unlike
		// the images, which must be regenerated.
		this.circle.fillProperty().bind(forgroundColorProperty);
		this.circle.setStrokeWidth(1.0);
		this.circle.setStroke(Color.BLACK);
		this.circle.setId("AUPCircle");
		this.circle.setCache(true);
		this.circle.setCacheHint(CacheHint.SCALE_AND_ROTATE);
		
		this.group.getChildren().add(this.circle);
		this.group.getChildren().add(this.imageViewGiraffe);

		// The logo is built once from the current foreground color and rebuilt by the listener on
		// every later color change; destroy removes the listener.
		Image anundpfirsichLogo = getAnundpfirsichLogo(forgroundColorProperty.getValue());
		final ImageView imageViewAUP = new ImageView(anundpfirsichLogo);
		addObserverResult(FX.addMultiPropListener(false,
				() -> imageViewAUP.setImage(getAnundpfirsichLogo(forgroundColorProperty.get())), forgroundColorProperty));
		imageViewAUP.setFitWidth(size / 3);
		imageViewAUP.setPreserveRatio(true);
		imageViewAUP.setSmooth(true);
		// Right-aligns the logo: content width minus twice its fitted width minus the x offset.
		// For example, 1000 - 2 × 133.3 - 20 gives about 713.4. The bottom edge is placed on the
		// content height.
		imageViewAUP
				.setX(position.getContentWidth() - imageViewAUP.getBoundsInLocal().getWidth() * 2 - getContext().getPosition().getXOffset());
		imageViewAUP
				.setY(position.getContentHeight() - imageViewAUP.getBoundsInLocal().getHeight());
		imageViewAUP.setId("AUPLogo");
		imageViewAUP.setCache(true);
		imageViewAUP.setCacheHint(CacheHint.SCALE_AND_ROTATE);

		group.getChildren().add(imageViewAUP);

		final ImageView imageViewSpunk = new ImageView(getSpunkImage(forgroundColorProperty.getValue()));
		addObserverResult(FX.addMultiPropListener(false,
				() -> imageViewSpunk.setImage(getSpunkImage(forgroundColorProperty.get())), forgroundColorProperty));
		imageViewSpunk.setFitWidth(size / 3);
		imageViewSpunk.setPreserveRatio(true);
		imageViewSpunk.setSmooth(true);
		imageViewSpunk
				.setX(position.getContentWidth() - imageViewSpunk.getBoundsInLocal().getWidth() * 2 - getContext().getPosition().getXOffset());
		imageViewSpunk
				.setY(position.getContentHeight() - imageViewSpunk.getBoundsInLocal().getHeight());
		imageViewSpunk.setCache(true);
		imageViewSpunk.setCacheHint(CacheHint.QUALITY);
		// Final placement of this logo: at the x offset, and at the y offset plus the border plus
		// one image height.
		imageViewSpunk.setX(getContext().getPosition().getXOffset());
		imageViewSpunk.setY(getContext().getPosition().getYOffset() + getContext().getPosition().getBorder() + imageViewSpunk.getBoundsInLocal().getHeight());
		imageViewSpunk.setId("AUPSpunk");
		group.getChildren().add(imageViewSpunk);

		this.group.setCache(true);
		this.group.setCacheHint(CacheHint.SCALE_AND_ROTATE);
	}

	/**
	 * Builds a new set on each call. The giraffe pumps and rides and the circle pumps, while both
	 * logos stay still.
	 */
	@Override
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet();
		animationSet.add(new PumpSlowAnimation(this.imageViewGiraffe).get());
		animationSet.add(new RidingAnimation(this.imageViewGiraffe).get());
		animationSet.add(new PumpSlowAnimation(this.circle).get());
		return animationSet;
	}

	@Override
	public Node getNode() {
		return this.group;
	}

	/***
	 * Get a colorized version of the logo
	 * 
	 * @param forground the forground color
	 * @return the converted image
	 */
	private Image getSpunkImage(Color forground) {
		final UI ui = getContext().getUi();
		final Images images = ui.getImages();
		final Position position = getContext().getPosition();
		final double size = position.getContentHeight() / 1.5;

		// Load Image
		Image spunkImage = images.getImageFromResource("anundpfirsich/spunkLogo2.png", size, size);

		// Modify Icon
		ImageConverter converter = ImageConverter.colorToColorConverter(Color.WHITE, forground,
			Operator.LOWER_THEN);
		spunkImage = images.convertImage(spunkImage, converter);
		return spunkImage;
	}

	/***
	 * Get a colorized version of the logo
	 * 
	 * @param forground the forground color
	 * @return the converted image
	 */
	private Image getAnundpfirsichLogo(Color forground) {
		final UI ui = getContext().getUi();
		final Images images = ui.getImages();
		final Position position = getContext().getPosition();
		final double size = position.getContentHeight() / 1.5;

		// Load Image
		Image anundpfirsichLogo = images.getImageFromResource("anundpfirsich/auplogo.png", size / 3, size / 3);

		// Modify Icon
		ImageConverter converter = ImageConverter.colorToColorConverter(Color.WHITE, forground,
			Operator.LOWER_THEN);
		anundpfirsichLogo = images.convertImage(anundpfirsichLogo, converter);
		return anundpfirsichLogo;
	}
}
