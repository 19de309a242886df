/*
 * Builds the show logo as one cached group: a background-colored circle, blurred into a soft
 * patch, with a UFO image centered on it that carries the UI drop shadow, and the "MAESTRO (TM)"
 * caption above. The caption takes its font and fill by binding to the header font and background
 * color properties, so it restyles without listeners, but its position is computed only once, in
 * the constructor. getAnimationSet animates only the UFO image view, with a pump and a riding
 * animation. getNode returns the same group each time.
 */
package de.sollavan.maestro.nodes.custom.improfestonline;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.PumpSlowAnimation;
import de.sollavan.maestro.animation.RidingAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.beans.property.ObjectProperty;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
  * Generates the Logo of the Impro Fest Online.
 *
 */
public class ImproFestOnlineLogoNode extends AbstractAnimatedNode {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImproFestOnlineLogoNode.class);
	private ImageView imageViewUfo;
	private Group group = new Group();
	private Circle circle;

	/**
	 * Constructor
	 * @param context the context
	 * @param programId the program id
	 */
	public ImproFestOnlineLogoNode(Context context, String programId) {
		super(context, programId);
		this.group.setAutoSizeChildren(false);

		final UI ui = getContext().getUi();
		final Images images = ui.getImages();
		final Position position = getContext().getPosition();
		final double size = position.getContentHeight() / 1.5;

		// The UFO is loaded at size × size and has no fitWidth, so its loaded bounds decide how it
		// is centered.
		Image imageUfo = images.getImageFromResource("improfestonline/ufo.png", size, size);
		this.imageViewUfo = new ImageView(imageUfo);
		this.imageViewUfo.setSmooth(true);
		this.imageViewUfo
				.setX(position.getCenter().getX() - this.imageViewUfo.getBoundsInLocal().getWidth() / 2);
		this.imageViewUfo
				.setY(position.getCenter().getY() - this.imageViewUfo.getBoundsInLocal().getHeight() / 2);

		this.imageViewUfo.setCacheHint(CacheHint.SCALE_AND_ROTATE);
		this.imageViewUfo.setEffect(ui.getTextEffects().getDropShadow());

		// The id is set on this wrapper group, while getAnimationSet animates the inner image
		// view.
		final Group imageHolder = new Group(this.imageViewUfo);
		imageHolder.setId("IFOUfo");

		this.circle = new Circle();
		this.circle.setCenterX(position.getCenter().getX());
		this.circle.setCenterY(position.getCenter().getY());
		this.circle.setRadius(size / 3.3);
		this.circle.fillProperty().bind(ui.getColors().getBackgroundColorProperty());
		this.circle.setId("IFOCircle");
		this.circle.setCache(true);

		// A 200 × 200 box blur run three times spreads the circle's edge over a wide area.
		final BoxBlur bb = new BoxBlur();
		bb.setWidth(200);
		bb.setHeight(200);
		bb.setIterations(3);
		this.circle.setEffect(bb);

		this.circle.setCacheHint(CacheHint.SCALE_AND_ROTATE);
		
		this.group.getChildren().add(this.circle);
		this.group.getChildren().add(imageHolder);

		final Text improFestOnlineText = new Text("MAESTRO (TM)");
		improFestOnlineText.setWrappingWidth(size);
		improFestOnlineText.setTextAlignment(TextAlignment.CENTER);

		final ObjectProperty<Font> fontProperty = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER);
		// The header font property must already hold a font here, because its family is read
		// directly for the log entry.
		LOGGER.info("Font: " + fontProperty.get().getFamily());
		improFestOnlineText.fontProperty().bind(fontProperty);
		improFestOnlineText.fillProperty().bind(ui.getColors().getBackgroundColorProperty());
		// Centering uses the bounds for the bound font at construction time. Later font changes
		// restyle the text but do not recenter it.
		improFestOnlineText.setX(getContext().getPosition().getCenter().getX() - improFestOnlineText.getBoundsInLocal().getWidth() / 2);
		// Baseline: center y minus a fifth of the content width plus half the text height. For
		// example, 300 - 1000/5 + 40/2 = 120.
		improFestOnlineText.setY(getContext().getPosition().getCenter().getY() - getContext().getPosition().getContentWidth() / 5 + improFestOnlineText.getBoundsInLocal().getHeight() / 2);
		improFestOnlineText.setId("IFOText");
		improFestOnlineText.setCache(true);
		improFestOnlineText.setCacheHint(CacheHint.SCALE_AND_ROTATE);

		this.group.getChildren().add(improFestOnlineText);

		this.group.setCache(true);
		this.group.setCacheHint(CacheHint.SCALE_AND_ROTATE);
	}

	@Override
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet();
		animationSet.add(new PumpSlowAnimation(this.imageViewUfo).get());
		animationSet.add(new RidingAnimation(this.imageViewUfo).get());
		return animationSet;
	}

	@Override
	public Node getNode() {
		return this.group;
	}
}
