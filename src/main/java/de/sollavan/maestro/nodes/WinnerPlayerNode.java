/*
 * Shows the winner screen: one oval-clipped portrait at the screen centre with a ribbon, the
 * player's name, a gender-dependent winner headline and the event name. The constructor prepares
 * the ribbon image, which is converted again with the background colour each time that colour
 * changes, and then shows the first player of the team list through setPlayer. setImage builds
 * every child into the given group and registers each observer result with addObserverResult. As a
 * result, texts, colours and fonts follow later changes of the player's web data, the setup texts
 * and the UI settings.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Gender;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.Operator;
import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Point2D;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class WinnerPlayerNode extends AbstractAnimatedNode {
    /**
     * Edge length in pixels of the square that the portrait is fitted into.
     */
    private static final double IMAGE_SIZE = 380;
    /**
     * Width of the outside strokes on the portrait outline and, in 3D style, on the headline.
     */
    private static final int STROKE_SIZE = 3;

    private final Group group = new Group();
    /**
     * Holds the converted ribbon; the ribbon view in setImage binds to it, so a background change
     * also reaches a screen that is already built.
     */
    private final ObjectProperty<Image> ribbonImageProperty;

    public WinnerPlayerNode(Context context, String programId) {
        super(context, programId);
        final Images images = getContext().getUi().getImages();
        final Image imageFromResource = images.getImageFromResource("ribbon-2549692_1920.png", 640, 320);
        this.ribbonImageProperty = new SimpleObjectProperty<>();
        FX.addInitListener(getContext().getUi().getColors().getBackgroundColorProperty(), backGroundColor -> {
            ribbonImageProperty.setValue(images.convertImage(imageFromResource, ImageConverter.colorToColorConverter(Color.WHITE, backGroundColor, Operator.LOWER_THEN)));
        });

        // The team's player list must hold at least one player, since get(0) throws on an empty
        // list.
        setPlayer(getContext().getTeam().getPlayerListProperty().get().get(0));
    }

    public void setPlayer(Player player) {
        // Centres the portrait: with a centre of (960, 540) the top-left corner is (770, 330), and
        // the extra 20 lifts it slightly above the middle.
        double x = getContext().getPosition().getCenter().getX() - IMAGE_SIZE / 2;
        double y = getContext().getPosition().getCenter().getY() - IMAGE_SIZE / 2 - 20;
        setImage(player, new Point2D(x, y), group);
    }

    @Override
    public Node getNode() {
        return group;
    }

    private MediaView getMovieView() {
        String source = "file:///Users/demo-user/spielplatz/docker/data/result39.mp4";
        Media media = new Media(source);
        MediaPlayer mediaPlayer = new MediaPlayer(media);
        mediaPlayer.setCycleCount(MediaPlayer.INDEFINITE);
        MediaView imageOrMovieNode = new MediaView(mediaPlayer);
        mediaPlayer.play();
        mediaPlayer.setOnEndOfMedia(() -> {
            mediaPlayer.stop();
            Exec.nonUi(() -> {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // playback is resumed regardless
                }
                Exec.ui(mediaPlayer::play);
            });
        });
        return imageOrMovieNode;
    }

    private Group setImage(Player player, Point2D point, Group g) {
        // Clearing first lets the same group be rebuilt for another player without stacking the
        // old children.
        g.getChildren().clear();
        double x = point.getX();
        double y = point.getY();

        ObjectProperty<Image> imageForPlayer = getContext().getTeam().getImageForPlayer(player.getNumber());
        // The image view follows the player's image property; its observer result is registered
        // like the listener results further down.
        Images.ImageViewObserverResult centeredImage = getContext().getUi().getImages().getCenteredImage(imageForPlayer, IMAGE_SIZE, IMAGE_SIZE);
        FX.ObserverResult observerResult = centeredImage.observerResult();
        addObserverResult(observerResult);

        ImageView imageOrMovieNode = centeredImage.imageView();

        imageOrMovieNode.setX(x);
        imageOrMovieNode.setY(y);
        imageOrMovieNode.setFitHeight(IMAGE_SIZE);
        imageOrMovieNode.setFitWidth(IMAGE_SIZE);
        imageOrMovieNode.setPreserveRatio(true);
        imageOrMovieNode.setCache(true);
        imageOrMovieNode.setCacheHint(CacheHint.SPEED);

        // The clip is an oval that is narrower than it is tall: radius 190 vertically and 190/1.2,
        // about 158, horizontally, centred on the square at (x+190, y+190).
        Ellipse clipEllipse = new Ellipse();
        double radius = IMAGE_SIZE / 2;
        clipEllipse.setRadiusX(radius / 1.2);
        clipEllipse.setRadiusY(radius);
        clipEllipse.setCenterX(imageOrMovieNode.getX() + IMAGE_SIZE / 2);
        clipEllipse.setCenterY(imageOrMovieNode.getY() + IMAGE_SIZE / 2);

        imageOrMovieNode.setClip(clipEllipse);

        // The outline repeats the clip's geometry with a three-pixel stroke drawn outside it, so
        // the ring stays visible around the clipped image; it is added before the image, which
        // therefore draws on top of it.
        Ellipse outlineEllipse = new Ellipse();
        outlineEllipse.setRadiusX(radius / 1.2);
        outlineEllipse.setRadiusY(radius);

        outlineEllipse.setCenterX(imageOrMovieNode.getX() + IMAGE_SIZE / 2);
        outlineEllipse.setCenterY(imageOrMovieNode.getY() + IMAGE_SIZE / 2);
        outlineEllipse.setStrokeWidth(STROKE_SIZE);
        outlineEllipse.setStrokeType(StrokeType.OUTSIDE);
        ObjectProperty<Color> backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();
        outlineEllipse.strokeProperty().bind(backgroundColorProperty);
        g.getChildren().add(outlineEllipse);

        g.getChildren().add(imageOrMovieNode);

        ImageView ribbonImageView = new ImageView();
        ribbonImageView.imageProperty().bind(ribbonImageProperty);
        ribbonImageView.setX(x);
        // The ribbon starts 208 pixels below the portrait's top edge, is stretched 2.2 times wide
        // and 1.5 times high around its own centre, and is turned upside down.
        double ribbonY = y + IMAGE_SIZE - 172;
        ribbonImageView.setY(ribbonY);
        ribbonImageView.setFitWidth(IMAGE_SIZE);
        ribbonImageView.setScaleX(2.2);
        ribbonImageView.setScaleY(1.5);
        ribbonImageView.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        ribbonImageView.setRotate(180);

        g.getChildren().add(ribbonImageView);

        Text textPlayerName = new Text();
        // Wrapping at the image width with centred alignment puts the name centred under the
        // portrait, with its baseline 14 pixels below the bottom of the square.
        textPlayerName.setWrappingWidth(IMAGE_SIZE);
        textPlayerName.setTextAlignment(TextAlignment.CENTER);
        textPlayerName.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.DEFAULT));
        textPlayerName.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        textPlayerName.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        textPlayerName.setX(x);
        textPlayerName.setY(y + IMAGE_SIZE + 14);
        g.getChildren().add(textPlayerName);

        Text textFinale = new Text();

        ObjectProperty<WebPlayer> webPlayerObjectProperty = player.getWebPlayerObjectProperty();
        final StringProperty textPropertyWinnerFemale = getContext().getSetup().getTextProperty(Setup.TextField.WINNER_FEMALE);
        final StringProperty textPropertyWinnerMale = getContext().getSetup().getTextProperty(Setup.TextField.WINNER_MALE);
        final StringProperty textPropertyWinnerVarious = getContext().getSetup().getTextProperty(Setup.TextField.WINNER_VARIOUS);
        // Re-run when the web player or any of the three winner texts changes; it refreshes the
        // name and picks the headline whose setup text matches the player's gender.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            WebPlayer webPlayer = webPlayerObjectProperty.get();
            textPlayerName.setText(webPlayer.name());
            String value = switch (Gender.of(webPlayer.gender())) {
                case MALE -> textPropertyWinnerMale.getValue();
                case FEMALE -> textPropertyWinnerFemale.getValue();
                case VARIOUS -> textPropertyWinnerVarious.getValue();
            };
            textFinale.setText(value);
        }, webPlayerObjectProperty, textPropertyWinnerFemale, textPropertyWinnerMale, textPropertyWinnerVarious));
        // Wrapping at the full screen width with x at 0 centres the headline across the screen.
        textFinale.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
        textFinale.setTextAlignment(TextAlignment.CENTER);
        ObjectProperty<Font> headerFontProperty = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER);
        textFinale.fontProperty().bind(headerFontProperty);
        textFinale.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        ObjectProperty<Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
        ObjectProperty<Color> textColorProperty = getContext().getUi().getColors().getTextColorProperty();
        BooleanProperty style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
        // In 3D style the headline gets the foreground fill and a three-pixel outside stroke in
        // the background colour; otherwise it gets the text colour and a stroke width of zero.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            if (style3dProperty.get()) {
                textFinale.setFill(forgroundColorProperty.get());
                textFinale.setStrokeWidth(STROKE_SIZE);
                textFinale.setStrokeType(StrokeType.OUTSIDE);
                textFinale.setStroke(backgroundColorProperty.get());
            } else {
                textFinale.setFill(textColorProperty.get());
                textFinale.setStrokeWidth(0);
            }
        }, style3dProperty, forgroundColorProperty, backgroundColorProperty, textColorProperty));
        textFinale.setX(0);
        // The height is read only once here, so the baseline lands at 100 plus half the height,
        // e.g. 140 for an 80-pixel headline; later font changes do not move it.
        double height = textFinale.getLayoutBounds().getHeight();
        textFinale.setY(100 + height / 2);

        g.getChildren().add(textFinale);

        Text eventNameText = new Text();
        eventNameText.textProperty().bind(getContext().getSetup().getTextProperty(Setup.TextField.EVENT_NAME));
        eventNameText.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
        eventNameText.setTextAlignment(TextAlignment.CENTER);
        ObjectProperty<Font> subHeaderFontProperty = getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SUB_HEADER);
        eventNameText.fontProperty().bind(subHeaderFontProperty);
        eventNameText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        eventNameText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
        eventNameText.setX(0);
        // Places the event name one of its own heights below the headline's baseline and repeats
        // this when either font changes; it depends on textFinale's y having been set above.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            double subTextY = textFinale.getY() + eventNameText.getLayoutBounds().getHeight();
            eventNameText.setY(subTextY);
        }, subHeaderFontProperty, headerFontProperty));

        g.getChildren().add(eventNameText);
        // setPlayer ignores the returned group, which is the same one that was passed in.
        return g;
    }
}
