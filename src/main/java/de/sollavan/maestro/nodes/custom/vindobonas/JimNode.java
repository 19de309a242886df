/*
 * Shows a figure image recoloured to the foreground colour in front of a faint, tilted ellipse,
 * with both in one group that spins as a coin. The image width is one sixth of the content width.
 * A listener swaps in a freshly converted image whenever the foreground colour changes. The
 * ellipse binds its stroke and fill to the foreground and background colour properties, so it
 * follows theme changes without a listener of its own.
 */
package de.sollavan.maestro.nodes.custom.vindobonas;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.CoinAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.Operator;
import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.StrokeType;

public class JimNode extends AbstractAnimatedNode {



	private ImageView jimImageView;
	private Group group;

	public JimNode(Context context, String programId) {
		super(context, programId);


		// Example: a content width of 1800 gives a display width of 300.
		double IMAGE_WIDTH = getContext().getPosition().getContentWidth() / 6;
		group = new Group();
		// Jim Node
		ObjectProperty<Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
		// The current value is converted here because addListener only fires on later changes, not
		// for the existing value.
		jimImageView = new ImageView(getJimImage(forgroundColorProperty.getValue()));
		forgroundColorProperty.addListener((observable, oldValue, newValue) -> jimImageView.setImage((getJimImage(newValue))));
		jimImageView.setEffect(getContext().getUi().getTextEffects().getDropShadow());
		jimImageView.setFitWidth(IMAGE_WIDTH);
		jimImageView.setPreserveRatio(true);
		// Ellipse behind the image
		Ellipse ellipse = new Ellipse();
		ellipse.strokeProperty().bind(forgroundColorProperty);
		ellipse.setStrokeWidth(3);
		ellipse.setStrokeType(StrokeType.OUTSIDE);
		ellipse.setOpacity(0.2);
		ellipse.fillProperty().bind(getContext().getUi().getColors().getBackgroundColorProperty());
		// The ellipse is sized from the image bounds at construction time, so later image swaps do
		// not resize it.
		Bounds boundsInLocal = jimImageView.getBoundsInLocal();
		double x = boundsInLocal.getWidth() / 2;
		double y = boundsInLocal.getHeight() / 2;
		// The centre sits 10 left of the image centre, and radius x = width / 1.7 is wider than
		// half the image. With width 300, centre x is 140 and radius x is about 176.5.
		ellipse.setCenterX(x - 10);
		ellipse.setCenterY(y);
		ellipse.setRadiusX(boundsInLocal.getWidth() / 1.7);
		ellipse.setRadiusY(boundsInLocal.getHeight() / 2);
		// JavaFX rotates about the ellipse's own bounds centre, tilting it 15 degrees
		// anticlockwise.
		ellipse.setRotate(-15);
		// Adding the ellipse first draws it behind the image.
		group.getChildren().add(ellipse);

		group.getChildren().add(jimImageView);
	}

	@Override
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet();
		// The coin rotation targets the whole group, so the ellipse turns together with the image.
		animationSet.add(new CoinAnimation(group).get());
		return animationSet;
	}


	private Image getJimImage(Color forgroundColor) {
		double IMAGE_WIDTH = getContext().getPosition().getContentWidth() / 6;
		Images images = getContext().getUi().getImages();
		// The image is requested at twice the display width in both dimensions; the fit width then
		// scales it down.
		Image jimImage = images.getImageFromResource("vindobonas/Alex Beispiel2.png", IMAGE_WIDTH * 2, IMAGE_WIDTH * 2);
		{
			ImageConverter converter = ImageConverter.colorToColorConverter(Color.BLACK, forgroundColor, Operator.GREATER_THEN);
			jimImage = images.convertImage(jimImage, converter);
		}
		return jimImage;
	}

	@Override
	public Node getNode() {
		return group;
	}

}
