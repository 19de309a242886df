/*
 * Draws one player's card: a rounded gradient bar, a round portrait overhanging the bar's top
 * left, a small badge with the player's number, the name, and a right-aligned point total.
 * Colours, fonts, corner arc and 3D style are bound to or listened on context properties, so the
 * card restyles itself when they change. Listeners on the player keep the point text current and
 * run a one-second grayscale-and-fade animation whenever the game-over state changes. The whole
 * card is cached and scaled to 82 percent.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.FadeAnimation;
import de.sollavan.maestro.animation.GrayscaleAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.concurrent.CompletableFuture;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Point2D;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

/**
 * Node for a player
 */
public class PlayerNode extends AbstractAnimatedNode {

    /**
     * Side length of the square portrait area; the radii of the clip, ring and badge all derive
     * from it.
     */
    private static double IMAGE_SIZE = 200;

    /**
     * Height of the background bar.
     */
    private static double HEIGHT = 86;

    /**
     * Corner arc of the bar, taken from the setup and bound to both arc sizes.
     */
    private DoubleProperty arc;

    /**
     * Width of the right-aligned points text box.
     */
    private static final double POINTS_WIDTH = 100;


    /**
     * Outline width used for the bar and for both rings.
     */
    private static final double STROKE_SIZE = 4d;
    private final ObjectProperty<Color> colorForground;
    private final Player player;

    /**
     * Text with points
     */
    private final Text pointsText = new Text();
    private Group group;


    /**
     * Max opacity
     */
    private static final double MAX_FADE = 1d;

    /**
     * Minimal opacity
     */
    private static final double MIN_FADE = 0.4;

    /**
     * Create a player node from a player
     *
     * @param context      context
     * @param currentId    Id
     * @param player player
     */
    public PlayerNode(Context context, String currentId, Player player) {
        super(context, currentId);
        arc = context.getSetup().getDoubleProperty(Setup.DoubleField.PLAYER_NODE_ARC);

        this.player = player;
        this.colorForground = context.getUi().getColors().getForgroundColorProperty();

        group = new Group();
        // The game-over property is numeric here: any non-zero value counts as game over.
        player.getIsGameOverProperty().addListener((observable, oldValue, newValue) -> handleGameOver(newValue.longValue() != 0, group));
        player.getPointsProperty().addListener((observable, oldValue, newValue) -> handlePointsChanged((Number) oldValue, (Number) newValue));

        // Applies the current state at once, so a new card plays its state's animation; a player
        // still in fades up from 0.4 to full opacity.
        handleGameOver(player.isGameOver(), group);

        double x;
        var borderX = getContext().getPosition().getBorder();
        var padding = 80d;
        // Bar width is the column width minus 80 pixels of padding, split equally left and right.
        // A content width of 1920 gives a column of 921.6 and a bar of 841.6.
        var spalteWidth = getWidth(getContext()) - padding;
        var y = 0d;

        x = padding / 2;
        var backgroundRectangle = new Rectangle(spalteWidth, HEIGHT);
        var style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
        var backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();

        // Refills the bar when the background colour or the 3D flag changes.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            backgroundRectangle.setFill(getLinearGradient(style3dProperty.get(), backgroundColorProperty.get()));
        }, backgroundColorProperty, style3dProperty));

        backgroundRectangle.setX(x);
        backgroundRectangle.setY(y);
        backgroundRectangle.arcHeightProperty().bind(arc);
        backgroundRectangle.arcWidthProperty().bind(arc);
        backgroundRectangle.strokeProperty().bind(colorForground);
        backgroundRectangle.setStrokeWidth(STROKE_SIZE);
        backgroundRectangle.setStrokeType(StrokeType.OUTSIDE);
        group.getChildren().add(backgroundRectangle);


        var image = getContext().getTeam().getImageForPlayer(player.getNumber());
        var centeredImage = getContext().getUi().getImages().getCenteredImage(image, IMAGE_SIZE, IMAGE_SIZE);
        addObserverResult(centeredImage.observerResult());

        ImageView imageView = centeredImage.imageView();
        // The portrait sits 1.5 borders right of the bar's left edge and rises above it by a third
        // of the bar height plus two borders. With a border of 10, that puts it at x 55 and y
        // about -48.7.
        imageView.setX(x + borderX + borderX / 2);
        imageView.setY(y - HEIGHT / 3 - borderX - borderX);
        imageView.setFitHeight(IMAGE_SIZE);
        imageView.setFitWidth(IMAGE_SIZE);
        imageView.setPreserveRatio(true);
        imageView.setCache(true);

        // A disc 4 pixels wider than the clipped portrait. Subtracting the bar leaves only the
        // part outside the bar, which shows as a foreground ring around the overhang.
        Circle borderCircle = new Circle(IMAGE_SIZE / 2 - borderX + STROKE_SIZE);
        borderCircle.setCenterX(imageView.getX() + IMAGE_SIZE / 2);
        borderCircle.fillProperty().bind(colorForground);
        borderCircle.setCenterY(imageView.getY() + IMAGE_SIZE / 2);
        Shape subtract = Path.subtract(borderCircle, backgroundRectangle);
        subtract.fillProperty().bind(colorForground);
        group.getChildren().add(subtract);

        group.getChildren().add(imageView);
        // The clip keeps the portrait round, with radius 100 minus the border.
        Circle clipCircle = new Circle(IMAGE_SIZE / 2 - borderX);
        clipCircle.setCenterX(imageView.getX() + IMAGE_SIZE / 2);
        clipCircle.setCenterY(imageView.getY() + IMAGE_SIZE / 2);
        imageView.setClip(clipCircle);


        // The badge radius is 200/3.5 minus 1.5 borders, about 42.1 with a border of 10. Its
        // centre lies near the portrait's upper left, at (88, about 1.3) in that example.
        var numberCircleRadius = IMAGE_SIZE / 3.5 - borderX - borderX / 2;
        Circle numberCircle = new Circle(numberCircleRadius);
        var numberCircleXCenter = imageView.getX() + IMAGE_SIZE / 5 - borderX + STROKE_SIZE - 1;
        numberCircle.setCenterX(numberCircleXCenter);
        var numberCircleYCenter = imageView.getY() + IMAGE_SIZE / 4;
        numberCircle.setCenterY(numberCircleYCenter);
        numberCircle.fillProperty().bind(backgroundColorProperty);


        group.getChildren().add(numberCircle);


        Circle numberBorderCircle = new Circle(numberCircleRadius + STROKE_SIZE);
        numberBorderCircle.setCenterX(numberCircle.getCenterX());
        numberBorderCircle.fillProperty().bind(colorForground);
        numberBorderCircle.setCenterY(numberCircle.getCenterY());
        // The badge ring is cut away wherever it overlaps the bar, the badge itself or the
        // portrait ring, so only separate outline pieces remain.
        Shape numberRing = Path.subtract(numberBorderCircle, backgroundRectangle);

        numberRing = Path.subtract(numberRing, numberCircle);
        numberRing = Path.subtract(numberRing, subtract);
        numberRing.fillProperty().bind(colorForground);
        group.getChildren().add(numberRing);


        var numberText = new Text();
        numberText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        numberText.setWrappingWidth(IMAGE_SIZE / 3.5);
        numberText.setTextAlignment(TextAlignment.CENTER);
        numberText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());

        ObjectProperty<Font> tinyFontProperty = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SMALL);
        numberText.fontProperty().bind(tinyFontProperty);
        numberText.setText(String.valueOf(player.getNumber()));
        group.getChildren().add(numberText);

        var nameText = new Text();
        var webPlayerObjectProperty = player.getWebPlayerObjectProperty();
        addObserverResult(FX.addMultiPropListener(true, () -> nameText.setText(webPlayerObjectProperty.get().name()), webPlayerObjectProperty));
        nameText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        ObjectProperty<Font> defaultFontProperty = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.DEFAULT);
        nameText.fontProperty().bind(defaultFontProperty);

        // Text positions depend on the rendered font heights, so they are recomputed when the
        // default or small font changes. Placing the baseline a quarter of the text height below a
        // centre line roughly centres the glyphs vertically.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            double nameX = x + IMAGE_SIZE + borderX + borderX;
            nameText.setX(nameX);
            var rectHeight = backgroundRectangle.getLayoutBounds().getHeight();
            var fontHeightPX = nameText.getLayoutBounds().getHeight();

            var fontY = y + rectHeight / 2 + (fontHeightPX / 4);
            nameText.setY(fontY);

            // Centres the number's wrapping box horizontally on the badge.
            numberText.setX(numberCircle.getCenterX() - (numberText.getWrappingWidth() / 2));
            var fontNumberheight = numberText.getLayoutBounds().getHeight();
            numberText.setY(numberCircle.getCenterY() + (fontNumberheight / 4));

            // The points box ends two borders inside the bar's right edge and shares the name's
            // baseline.
            pointsText.setX(x + spalteWidth - borderX - borderX - POINTS_WIDTH);
            pointsText.setY(fontY);
        }, defaultFontProperty, tinyFontProperty));
        nameText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        group.getChildren().add(nameText);

        pointsText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        pointsText.setWrappingWidth(POINTS_WIDTH);
        pointsText.setTextAlignment(TextAlignment.RIGHT);
        pointsText.setText(String.valueOf(player.getPoints()));
        pointsText.fontProperty().bind(defaultFontProperty);
        pointsText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        group.getChildren().add(pointsText);

        group.setCache(true);

        // The scale applies to the whole group, so every pixel value above is displayed at 82
        // percent.
        var scale = (float) 0.82;
        group.setScaleX(scale);
        group.setScaleY(scale);

        group.setCacheHint(CacheHint.SPEED);
    }

    @Override
    public Node getNode() {
        return group;
    }

    /**
     * Get the Stops for the given color
     *
     * @param is3d  boolean
     * @param color color
     * @return stops
     */
    private Stop[] getStops(boolean is3d, Color color) {
        // 3D style gives a brighter top stop and a twice-darkened bottom stop. Flat style returns
        // a single stop, which paints as a solid colour.
        if (is3d) {
            Color c = color.brighter();
            Color c2 = color.darker().darker();
            return new Stop[]{
                    new Stop(0, c),
                    new Stop(1, c2)
            };
        } else {
            return new Stop[]{
                    new Stop(0, color),
            };

        }
    }

    /**
     * Builds and starts the animation inside an Exec.nonUi task, and returns that task's future.
     */
    private CompletableFuture<?> handleGameOver(boolean isGameOverValue, Node playerNode) {
        return Exec.nonUi(() -> createGameOverTransion(isGameOverValue, playerNode).play());
    }

    private AnimationSet createGameOverTransion(boolean isGameOver, Node playerNode) {
        AnimationSet set = new AnimationSet();

        var seconds = Duration.seconds(1);

        // Opacity goes from 1 to 0.4 when the player is out and from 0.4 to 1 when back in.
        // Grayscale runs in the matching direction over the same second.
        var point = isGameOver ? new Point2D(MAX_FADE, MIN_FADE) : new Point2D(MIN_FADE, MAX_FADE);

        var modus = isGameOver ?
                GrayscaleAnimation.Modus.COLOR_TO_GRAY :
                GrayscaleAnimation.Modus.GRAY_TO_COLOR;

        set.getChildren().add(new GrayscaleAnimation(playerNode, modus, seconds).get());
        set.getChildren().add(new FadeAnimation(playerNode,
                seconds,
                point.getX(), point.getY()).get());
        return set;
    }

    private void handlePointsChanged(Number oldValue, Number newValue) {
        Exec.ui(() -> {
            pointsText.setText(String.valueOf(newValue));
        });
    }


    /**
     * Column width: half the content width minus two borders, each one percent of the content
     * width. A content width of 1000 gives 10-pixel borders and a result of 480.
     */
    public static double getWidth(Context context) {
        var width = context.getPosition().getContentWidth();
        var borderX = width / 100;
        return width / 2 - (borderX * 2);
    }

    /**
     * A proportional gradient from the top (0,0) to the bottom (0,1) of the filled shape, with no
     * cycling.
     */
    private LinearGradient getLinearGradient(Boolean isStyle3d, Color color) {
        var stops = getStops(isStyle3d, color);
        return new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);
    }

}
