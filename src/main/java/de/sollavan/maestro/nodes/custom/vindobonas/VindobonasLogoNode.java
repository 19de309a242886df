/*
 * Composes a title screen from three pieces in one group: the Boxhandschuhe image starting above
 * the origin, a JimNode to the right, and a three-line text block. Each piece sits in its own
 * holder group with an id. Sizes come from the context's content width and absolute size.
 * getAnimationSet combines a pump on the text, a drop and swing of the glove image, and JimNode's
 * own set. Its stop override first sends the glove image back up and then stops the rest.
 */
package de.sollavan.maestro.nodes.custom.vindobonas;

import com.google.common.util.concurrent.AtomicDouble;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.animation.PumpSlowAnimation;
import de.sollavan.maestro.animation.SwingingAnimation;
import de.sollavan.maestro.animation.TranslationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.util.Exec;

import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class VindobonasLogoNode extends AbstractAnimatedNode {

	private ImageView boxHandschuhImageView;
	private Group textGroup;

	private Group group = new Group();
	private JimNode jimNode;
	private GenericInterpolationAnimation genericInterpolationAnimation;
	private static final AtomicDouble offset = new AtomicDouble();

	public VindobonasLogoNode(Context context, String programId) {
		super(context, programId);
		group.setAutoSizeChildren(false);
		Images images = getContext().getUi().getImages();

		double width = getContext().getPosition().getContentWidth();
		// Example: a content width of 1800 gives a size of about 367.3, a glove fit width of about
		// 587.8, and x of about 122.4.
		double size = width / 4.9;

		Image imageBoxHandschuh = images.getImageFromResource("vindobonas/Boxhandschuhe.png", size, size);
		Group imageHolder = new Group();
		boxHandschuhImageView = new ImageView(imageBoxHandschuh);
		boxHandschuhImageView.setFitWidth(size * 1.6);
		boxHandschuhImageView.setPreserveRatio(true);
		boxHandschuhImageView.setSmooth(true);
		boxHandschuhImageView.setX(size / 3);
		boxHandschuhImageView.setY(-30);
		// The height here comes from the fit width and preserved ratio. This y puts the image's
		// bottom 30 above the origin, fully above the group's top.
		boxHandschuhImageView.setY(-boxHandschuhImageView.getBoundsInLocal().getHeight() - 30);
		imageHolder.getChildren().add(boxHandschuhImageView);
		imageHolder.setId("VINDOBHandschuh");
		group.getChildren().add(imageHolder);

		jimNode = new JimNode(getContext(), getProgramId());
		Node node = jimNode.getNode();
		// Places the figure at two thirds of the absolute width: with 1920, translate x is 1280.
		node.setTranslateX(getContext().getPosition().getAbsoluteWidth()
				- getContext().getPosition().getAbsoluteWidth() / 3);
		node.setTranslateY(getContext().getPosition().getAbsoluteHeigth() / 6);

		Group jimHolder = new Group(node);
		jimHolder.setId("VINDOBJim");
		group.getChildren().add(jimHolder);

		// Baseline spacing for the three text lines.
		double yOffset = 100;

		textGroup = createTextBlock(yOffset);

		double border = getContext().getPosition().getBorder();
		// Centres the block within the content width using its measured width, then moves it right
		// by three borders.
		textGroup.setTranslateX(
				width / 2 - textGroup.getBoundsInLocal().getWidth() / 2+border*3);

		// Centres the block vertically on half the absolute height, then pushes it down by a
		// quarter of size.
		double y = getContext().getPosition().getAbsoluteHeigth()
				/ 2 - textGroup.getBoundsInLocal()
				.getHeight()
				/ 2 + size / 4;
		textGroup.setTranslateY(y);
		Group textHolder = new Group(textGroup);
		textHolder.setId("VINDOBText");
		group.getChildren().add(textHolder);
		group.setCache(true);
		boxHandschuhImageView.setCacheHint(CacheHint.SCALE_AND_ROTATE);
	}

	@Override
	public AnimationSet getAnimationSet() {
		// stop() plays a 1 ms translation to minus the glove height through Exec before the normal
		// stop, so the next run begins with the glove raised again.
		AnimationSet animationSet = new AnimationSet() {

			@Override
			public void stop() {
				TranslationAnimation animation = new TranslationAnimation(boxHandschuhImageView, Duration.millis(1));
				animation.setToY(-boxHandschuhImageView.getBoundsInLocal().getHeight());
				Exec.play(animation.get());
				super.stop();
			}
		};
		// Every call builds new animations on the same nodes.
		animationSet.add(new PumpSlowAnimation(textGroup).get());
		TranslationAnimation falldownAnimation = new TranslationAnimation(boxHandschuhImageView,
				Duration.millis(1000));
		falldownAnimation.setDelay(Duration.millis(10));
		// After a 10 ms delay, the glove moves over one second towards its height minus 30.
		falldownAnimation.setToY(boxHandschuhImageView.getBoundsInLocal().getHeight() - 30);
		animationSet.add(falldownAnimation.get());
		animationSet.add(new SwingingAnimation(boxHandschuhImageView).get());
		// JimNode's coin set is nested as a whole inside this set.
		animationSet.add(jimNode.getAnimationSet());
		return animationSet;
	}

	@Override
	public Node getNode() {
		return group;
	}

	/**
	 * Baselines fall at 0, yOffset and 2 × yOffset; with 100 they are 0, 100 and 200.
	 */
	private Group createTextBlock(double yOffset) {
		Group textGroup = new Group();
		Text text = getText("Wer Wird");
		double y = 0;
		text.setY(y);
		textGroup.getChildren().add(text);
		Text text2 = getText("Vindobonas");
		y += yOffset;
		text2.setY(y);
		textGroup.getChildren().add(text2);
		Text text3 = getText("ImproMeister*In?");
		y += yOffset;
		text3.setY(y);
		textGroup.getChildren().add(text3);
		return textGroup;
	}


	/**
	 * Font, fill and outline stroke are bound to context properties, so the text follows font and
	 * colour changes. The 3 pixel outer stroke in the background colour outlines each letter.
	 */
	private Text getText(String content) {
		Text text = new Text();
		text.setText(content);
		text.setWrappingWidth(getContext().getPosition().getContentWidth());
		text.setTextAlignment(TextAlignment.CENTER);
		text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER));
		text.fillProperty().bind(getContext().getUi().getColors().getForgroundColorProperty());
		text.setEffect(getContext().getUi().getTextEffects().getDropShadow());
		text.setStrokeWidth(3);
		text.setStrokeType(StrokeType.OUTSIDE);
		text.strokeProperty().bind(getContext().getUi().getColors().getBackgroundColorProperty());
		return text;
	}
}
