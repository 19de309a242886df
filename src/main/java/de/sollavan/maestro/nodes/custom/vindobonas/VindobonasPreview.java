/*
 * Shows a four-line centred message with a JimNode placed right of centre. The animation set holds
 * a three-second delayed fade-in of the figure plus its own coin animation. Text baselines start
 * at half the absolute height and step down by 120. Fill, stroke and font of every line are bound
 * to context properties, so theme changes apply without rebuilding.
 */
package de.sollavan.maestro.nodes.custom.vindobonas;

import com.google.common.util.concurrent.AtomicDouble;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.FadeInAnimation;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class VindobonasPreview extends AbstractAnimatedNode {
	static final public double IMAGE_WIDTH = 400;

	private JimNode jimNode;
	private Group group = new Group();
	private GenericInterpolationAnimation genericInterpolationAnimation;
	private static final AtomicDouble offset = new AtomicDouble();

	public VindobonasPreview(Context context, String programId) {
		super(context, programId);

		HBox hBox = new HBox();
		hBox.setFillHeight(true);

		jimNode = new JimNode(getContext(), getProgramId());
		Node node = jimNode.getNode();
		// The node's right edge lands a third of the content width right of centre. With centre
		// 960, content 1800 and a node 300 wide: 960 + 600 - 300 = 1260.
		node.setTranslateX(getContext().getPosition().getCenter().getX() + getContext().getPosition().getContentWidth()/3-node.getBoundsInLocal().getWidth());
		node.setTranslateY(getContext().getPosition().getAbsoluteHeigth()/6);

		group.getChildren().add(node);

		double yOffset = 120;

		Text text = getText("Wir sehen uns wieder");
		// With an absolute height of 1080, the baselines are 540, 660, 780 and 900.
		double y = getContext().getPosition().getAbsoluteHeigth() / 2;
		text.setY(y);
		group.getChildren().add(text);
		Text text2 = getText("am 29. November mit");
		y += yOffset;
		text2.setY(y);
		group.getChildren().add(text2);
		Text text3 = getText("Vindobona Improvisiert:");
		y += yOffset;
		text3.setY(y);
		group.getChildren().add(text3);
		Text text4 = getText("Plötzlich Premiere!");
		y += yOffset;
		text4.setY(y);
		group.getChildren().add(text4);

		group.setCache(true);
		group.setAutoSizeChildren(false);

	}

	@Override
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet = new AnimationSet();
		// The fade and JimNode's coin set are both added to one set. The fade targets the node
		// that JimNode's animation also rotates.
		FadeInAnimation fadeInAnimation = new FadeInAnimation(jimNode.getNode());
		fadeInAnimation.setDelay(Duration.seconds(3));
		animationSet.add(fadeInAnimation.get());
		animationSet.add(jimNode.getAnimationSet());
		return animationSet;
	}

	@Override
	public Node getNode() {
		return group;
	}

	private Text getText(String content) {
		Text text = new Text();
		text.setText(content);
		// The lines wrap at the full absolute width, so they are centred across the whole screen
		// rather than the content area.
		text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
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
