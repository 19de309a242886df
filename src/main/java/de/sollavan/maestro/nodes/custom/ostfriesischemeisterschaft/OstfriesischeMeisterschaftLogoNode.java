/*
 * Shows a festival logo image above the vertical center, with a caption line just above it, both
 * inside one cached group. The image is recolored from white to the current foreground color and
 * regenerated by a listener on the foreground color property. The caption's font and fill are
 * bound to UI properties instead. Placement is computed once, from the context position at
 * construction.
 */
package de.sollavan.maestro.nodes.custom.ostfriesischemeisterschaft;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * 
  * Design of the logo for the 2019 Ostfriesische Meisterschaft.
 *
 */
public class OstfriesischeMeisterschaftLogoNode extends AbstractAnimatedNode {

	/**
	 * Fit width of the view, and also the width and height requested when loading the resource.
	 */
	private static final double IMAGE_WIDTH = 320.0;

	private ImageView imageView;
	
	private Group group = new Group();

	/**
	 * 
	 * @param context the context
	 * @param programId the program id
	 */
	public OstfriesischeMeisterschaftLogoNode(Context context, String programId) {
		super(context, programId);

		final ObjectProperty<Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
		Image image = getImage(forgroundColorProperty.getValue());
		this.imageView = new ImageView(image);
		forgroundColorProperty.addListener((observable, oldValue, newValue) -> {
			imageView.setImage(getImage(newValue));
		});
		this.imageView.setFitWidth(IMAGE_WIDTH);
		this.imageView.setPreserveRatio(true);
		this.imageView.setSmooth(true);
		this.imageView.setX(getContext().getPosition().getCenter().getX() - IMAGE_WIDTH / 2);
		// Uses the loaded image's own height, so the image's bottom rests on the center line. For
		// example, a center y of 400 and a height of 200 give 200, and the caption baseline 24
		// above that, at 176.
		final double imageY = getContext().getPosition().getCenter().getY() - image.getHeight();
		this.imageView.setY(imageY);
		this.group.getChildren().add(this.imageView);

		final Text text = new Text("Ostfriesische Meisterschaft 2019");
		// Wrapping at the full absolute width with x = 0 makes the centered alignment span the
		// whole display.
		text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
		text.setTextAlignment(TextAlignment.CENTER);
		text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.DEFAULT));
		text.fillProperty().bind(forgroundColorProperty);
		text.setX(0);
		text.setY(imageY - 24);
		this.group.getChildren().add(text);
		
		this.group.setCache(true);
	}
	
	/**
	 * Reloads and converts the resource on each call; used by the constructor and by the color
	 * listener.
	 */
	private Image getImage(Color forgroundColor) {
		final Images images = getContext().getUi().getImages();
		Image image = images.getImageFromResource("ostfriesischemeisterschaft/improtheater3.png", IMAGE_WIDTH, IMAGE_WIDTH);
		image = images.convertImage(image, ImageConverter.colorToColorConverter(Color.WHITE, forgroundColor));
		return image;
	}

	@Override
	public Node getNode() {
		return this.group;
	}

}
