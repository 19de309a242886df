/*
 * Draws a program's message as a titled text box in the middle of the content area and types out
 * the body. The constructor collects the font, color and message properties and builds the
 * typewriter animation on the single textNode. It registers one listener that reruns print on the
 * UI thread whenever the message, a color or a font changes. print rebuilds the group each time:
 * it sizes the text width from the text length, stacks title and body around the centre, and
 * frames them with a rounded rectangle. It then shrinks the group if it is too tall and starts the
 * typewriter unless it is already running.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GrayscaleAnimation;
import de.sollavan.maestro.animation.TypeWriterAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.service.MessageService;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import javafx.animation.Animation;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

/**
 * MessageNode
 * hier zeichnet man seine Textausgaben
 */
public class MessageNode extends AbstractAnimatedNode {

    private final javafx.beans.property.ObjectProperty<Font> fontPropertySmall;
    private final javafx.beans.property.ObjectProperty<Font> fontPropertyDefault;
    private final javafx.beans.property.ObjectProperty<Font> fontPropertySubHeader;
    private final Group root;
    /**
     * Kept for the node's lifetime because the typewriter animation was built on this instance.
     * print rewrites its text and position instead of replacing it.
     */
    private final Text textNode;
    private final javafx.beans.property.ObjectProperty<MessageService.Message> messageObjectProperty;
    private final Animation typewriterAnimation;

    public MessageNode(Context context, String programId) {
        super(context, programId);
        this.root = new Group();
        this.textNode = new Text();
        fontPropertySmall = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SMALL);
        fontPropertyDefault = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.DEFAULT);
        fontPropertySubHeader = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SUB_HEADER);
        messageObjectProperty = getContext().getMessageService().getMessageObjectProperty(programId);
        typewriterAnimation = new TypeWriterAnimation(messageObjectProperty, textNode).get();
        javafx.beans.property.ObjectProperty<Color> backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();
        javafx.beans.property.ObjectProperty<javafx.scene.paint.Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
        boolean immediately = true;
        FX.ObserverResult observerResult = FX.addMultiPropListener(immediately, () -> {
            MessageService.Message message = messageObjectProperty.get();
            Exec.ui(() -> {
                print(message.titel(), message.text());
            });
        }, messageObjectProperty, backgroundColorProperty, forgroundColorProperty, fontPropertySmall, fontPropertyDefault, fontPropertySubHeader);
        addObserverResult(observerResult);
    }

    @Override
    public Node getNode() {
        return root;
    }

    private void print(String titleText, String text) {
        root.getChildren().clear();
        Text titleNode = new Text(titleText);

        // The thresholds are checked in ascending order and each later match overrides, so the
        // highest one reached wins: up to 300 characters use a third of the content width, above
        // 1000 use width / 1.5. For example, 1800 wide and 700 characters gives 1800 / 2.3 =
        // 782.6.
        double contentWidthArea = getContext().getPosition().getContentWidth() / 3;
        if (text.length() > 300) {
            contentWidthArea = getContext().getPosition().getContentWidth() / 2.5;
        }
        if (text.length() > 600) {
            contentWidthArea = getContext().getPosition().getContentWidth() / 2.3;
        }
        if (text.length() > 800) {
            contentWidthArea = getContext().getPosition().getContentWidth() / 2;
        }
        if (text.length() > 1000) {
            contentWidthArea = getContext().getPosition().getContentWidth() / 1.5;
        }
        // Both texts start contentWidthArea left of the centre and wrap at twice that, so the
        // block is centred horizontally.
        double wrappingWidth = contentWidthArea * 2;

        titleNode.setWrappingWidth(wrappingWidth);
        titleNode.setTextAlignment(TextAlignment.LEFT);
        titleNode.fontProperty().bind(fontPropertySubHeader);
        titleNode.setFill(getContext().getUi().getColors().getForgroundColorProperty().get());
        titleNode.setEffect(getContext().getUi().getTextEffects().getDropShadow());

        titleNode.setX(getContext().getPosition().getCenter().getX() - contentWidthArea);

        textNode.setText(text);

        textNode.setWrappingWidth(wrappingWidth);
        textNode.setTextAlignment(TextAlignment.LEFT);
        textNode.fontProperty().bind(fontPropertyDefault);
        textNode.setX(getContext().getPosition().getCenter().getX() - contentWidthArea);
        // The body is first centred vertically on its own height and the title sits half its
        // height above it. A non-empty title then pushes the body down by the title height less
        // 15.
        double y = getContext().getPosition().getCenter().getY() - textNode.getLayoutBounds().getHeight() / 2;
        textNode.setY(y);

        double border = 30;
        double height = titleNode.getLayoutBounds().getHeight();
        titleNode.setY(textNode.getY() - (height / 2));
        if (!titleText.isEmpty()) {
            textNode.setY(y + height - (border / 2));
        }
        // The box is the body height plus 90 of padding plus the title height, and 60 wider than
        // the body. Its top sits 45 above where a box centred on the screen centre would start.
        double boxHeight = textNode.getLayoutBounds().getHeight() + border * 2 + titleNode.getLayoutBounds().getHeight() + border;
        Rectangle rectangle = new Rectangle(textNode.getLayoutBounds().getWidth() + border * 2, boxHeight);
        rectangle.setX(textNode.getX() - border);
        rectangle.setY(getContext().getPosition().getCenter().getY() - (rectangle.getHeight() / 2) - border * 1.5);

        double arc = 80;
        rectangle.setArcHeight(arc);
        rectangle.setArcWidth(arc);
        rectangle.setFill(getContext().getUi().getColors().getBackgroundColorProperty().get());
        ObjectProperty<Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
        rectangle.strokeProperty().bind(forgroundColorProperty);
        double STROKE_SIZE = 4;
        rectangle.setStrokeWidth(STROKE_SIZE);
        rectangle.setStrokeType(StrokeType.OUTSIDE);
        // Opacity applies to both fill and stroke, so the whole frame is half transparent. The
        // texts are added after it, so they draw on top at full opacity.
        rectangle.setOpacity(0.5);
        root.getChildren().add(rectangle);

        textNode.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        textNode.setEffect(getContext().getUi().getTextEffects().getDropShadow());

        root.getChildren().add(titleNode);
        root.getChildren().add(textNode);

        // Den Node wieder skalieren, wenn er zu groß ist.
        double nodeHeight = root.getLayoutBounds().getHeight();
        // The height limit is the content height less 200. For example, a group 1000 high in 1080
        // of content gets factor 880 / 1000 = 0.88. Scaling is around the group's centre, so the
        // box stays centred.
        double contentHeight = getContext().getPositionProperty().get().getContentHeight() - 200;
        double factor = 1;
        if (nodeHeight > contentHeight) {
            factor = contentHeight / nodeHeight;
        }
        root.setScaleX(factor);
        root.setScaleY(factor);

        ReadOnlyObjectProperty<Animation.Status> statusReadOnlyObjectProperty = typewriterAnimation.statusProperty();
        Animation.Status status = statusReadOnlyObjectProperty.get();
        // A running animation is left alone, so a color or font change during typing does not
        // restart it.
        if (status != Animation.Status.RUNNING) {
            typewriterAnimation.play();
        }

    }

    @Override
    public AnimationSet getAnimationSet() {
        // Both animations act on nodes that print builds: the typewriter on textNode, and a 2 s
        // grayscale-to-color fade over the whole group.
        AnimationSet animationSet = new AnimationSet();
        animationSet.add(typewriterAnimation);
        animationSet.add(new GrayscaleAnimation(root, GrayscaleAnimation.Modus.GRAY_TO_COLOR, Duration.millis(2000)).get());
        return animationSet;
    }
}
