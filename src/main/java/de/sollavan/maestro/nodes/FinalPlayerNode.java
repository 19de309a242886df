/*
 * Builds the final-match screen: two player portraits left and right of the centre, a "VS" label
 * between them, and a "FINALE" header with the event name below it. The constructor listens to the
 * team's player list and to every player's rank. On each change, the player ranked 0 is drawn into
 * the left slot group and the player ranked 1 into the right, each through setImage on the UI
 * thread. setImage rebuilds a slot from scratch, and every listener handle created here is
 * registered so destroy can release it. The header and the label restyle themselves when colours,
 * fonts or the 3D setting change.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.Colors;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.InnerShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class FinalPlayerNode extends AbstractAnimatedNode {

  /**
   * Edge length of the square portrait area; the slot positions, the name width and the name
   * offset all derive from it.
   */
  private static final double IMAGE_SIZE = 360.0;

  private Point2D playerOnePoint2d;

  private Point2D playerTwoPoint2d;

  private Group playerOneGroup = new Group();

  private Group playerTwoGroup = new Group();

  private final Group group = new Group();

  public FinalPlayerNode(final Context context, final String programId) {

    super(context, programId);
    final Position position = getContext().getPosition();

    // Centres the left portrait at a quarter of the content width, with its centre 20 above the
    // vertical centre: with content width 1920, x = 480 - 180 = 300, and the top is at centreY -
    // 200.
    final double x = (position.getContentWidth() / 4.0) - IMAGE_SIZE / 2;
    final double y = position.getCenter().getY() - 180 - 20;
    playerOnePoint2d = new Point2D(x, y);

    // Same rule at three quarters of the width: with content width 1920, x = 1440 - 180 = 1260.
    final double x2 = (position.getContentWidth() / 4.0 * 3.0) - IMAGE_SIZE / 2;
    playerTwoPoint2d = new Point2D(x2, y);

    // Rank properties come from all players, including unused ones, so a rank change on any player
    // re-runs the slot assignment, as does a change to the player list itself.
    final List<IntegerProperty> rankProperties = context.getTeam().getAllPlayerIncludeNotUsed().stream()
        .map(Player::getRankProperty)
        .toList();
    final ObjectProperty<List<Player>> playerListProperty = context.getTeam().getPlayerListProperty();
    final List<ObservableValue<?>> observableValues = new ArrayList<>();
    observableValues.add(playerListProperty);
    observableValues.addAll(rankProperties);
    final ObservableValue<?>[] observableValuesArray = observableValues.toArray(new ObservableValue<?>[0]);
    // Only players in the current list are considered. Ranks other than 0 and 1 are ignored, and a
    // slot keeps its old content when no player holds its rank.
    final FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> playerListProperty.get().forEach(
        player -> {
          final int rank = player.getRankProperty().get();
          if (rank == 0) {

            // setImage changes scene children, so it is queued on the UI thread instead of running
            // inside the listener.
            Exec.ui(() -> setImage(player, playerOnePoint2d, playerOneGroup));
          }

          else if (rank == 1) {

            Exec.ui(() -> setImage(player, playerTwoPoint2d, playerTwoGroup));
          }
        }), observableValuesArray);

    addObserverResult(observerResult);
    // The slots are filled by rank above.
    group.getChildren().add(playerOneGroup);
    group.getChildren().add(playerTwoGroup);

    // The label spans the content width and is centred, so x 0 with y at the vertical centre
    // places it between the two portraits.
    final Text text = getVsText();
    text.setX(0);
    text.setY(position.getCenter().getY());
    group.getChildren().add(text);
    group.getChildren().add(createFinaleHeaderNode());

  }

  @Override
  public Node getNode() {

    return group;

  }

  /**
   * Returns a centred "VS" label in the header font whose fill and stroke follow the colour
   * properties and the 3D flag; the caller sets its position.
   */
  public Text getVsText() {

    final UI ui = getContext().getUi();
    final Position position = getContext().getPosition();
    final Text text = new Text("VS");
    text.setWrappingWidth(position.getContentWidth());
    text.setTextAlignment(TextAlignment.CENTER);
    text.fontProperty().bind(ui.getFonts().getFontProperty(Fonts.FontField.HEADER));
    text.setEffect(ui.getTextEffects().getDropShadow());
    final BooleanProperty style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
    final ObjectProperty<Color> forgroundColorProperty = ui.getColors().getForgroundColorProperty();
    final ObjectProperty<Color> backgroundColorProperty = ui.getColors().getBackgroundColorProperty();
    final ObjectProperty<Color> textColorProperty = ui.getColors().getTextColorProperty();

    final FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {

      // In 3D style the fill is the foreground colour with a 3 px outside stroke in the background
      // colour. Otherwise the fill is the text colour with zero stroke width, which hides any
      // outline left from an earlier 3D pass.
      if (style3dProperty.get()) {

        text.setFill(forgroundColorProperty.get());
        text.setStrokeWidth(3.0);
        text.setStrokeType(StrokeType.OUTSIDE);
        text.setStroke(backgroundColorProperty.get());
      }

      else {

        text.setFill(textColorProperty.get());
        text.setStrokeWidth(0.0);
      }
    }, forgroundColorProperty, backgroundColorProperty, style3dProperty, textColorProperty);

    addObserverResult(observerResult);
    return text;

  }

  /**
   * Builds the header group: "FINALE" in the header font, with the event name below it in the
   * sub-header font.
   */
  public Group createFinaleHeaderNode() {

    final Group group = new Group();
    final Text textFinale = new Text("FINALE");
    final ObjectProperty<Font> headerFontProperty = getContext().getUi().getFonts()
        .getFontProperty(Fonts.FontField.HEADER);
    final Colors colors = getContext().getUi().getColors();

    final ObjectProperty<Color> textColorProperty = colors.getTextColorProperty();

    final ObjectProperty<Color> backgroundColorProperty = colors.getBackgroundColorProperty();
    final ObjectProperty<Color> forgroundColorProperty = colors.getForgroundColorProperty();
    final BooleanProperty style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);

    final FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {

      textFinale.setWrappingWidth(getContext().getPosition().getContentWidth());
      textFinale.setTextAlignment(TextAlignment.CENTER);
      textFinale.fontProperty().bind(headerFontProperty);
      // y is recomputed from the rendered height whenever the font changes, as y = 100 + height /
      // 2; for example, a height of 80 gives y 140.
      final double height = textFinale.getLayoutBounds().getHeight();
      textFinale.setX(0);
      textFinale.setY(100 + height / 2);
      textFinale.setEffect(getContext().getUi().getTextEffects().getDropShadow());

      if (style3dProperty.get()) {

        textFinale.setStrokeWidth(3.0);
        textFinale.setStrokeType(StrokeType.OUTSIDE);
        textFinale.setStroke(backgroundColorProperty.get());
        textFinale.setFill(forgroundColorProperty.get());
      }

      else {

        textFinale.setFill(textColorProperty.get());
        textFinale.setStrokeWidth(0.0);
      }

    }, backgroundColorProperty, forgroundColorProperty, style3dProperty, textColorProperty, headerFontProperty);
    addObserverResult(observerResult);
    group.getChildren().add(textFinale);
    final Text eventNameText = new Text();
    eventNameText.textProperty()
        .bind(getContext().getSetup().getTextProperty(Setup.TextField.EVENT_NAME));
    eventNameText.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
    eventNameText.setTextAlignment(TextAlignment.CENTER);
    final ObjectProperty<Font> subHeaderFontProperty = getContext().getUi().getFonts()
        .getFontProperty(Fonts.FontField.SUB_HEADER);
    eventNameText.fontProperty().bind(subHeaderFontProperty);
    eventNameText.fillProperty().bind(colors.getTextColorProperty());
    eventNameText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
    eventNameText.setX(0);

    final FX.ObserverResult subTextObserver = FX.addMultiPropListener(true, () -> {

      // Places the event name one of its own line heights below the header's current y, so it
      // depends on the header position having been set. It re-runs when either font changes.
      final double subTextY = textFinale.getY() + eventNameText.getLayoutBounds().getHeight();
      eventNameText.setY(subTextY);
    }, subHeaderFontProperty, headerFontProperty);
    addObserverResult(subTextObserver);
    group.getChildren().add(eventNameText);

    return group;

  }

  /**
   * Clears the slot group and rebuilds it for the player: the portrait at the given top-left
   * point, a frame, a number badge at the portrait's top-left corner and the name below. The
   * method is synchronized so concurrent rebuilds do not interleave.
   */
  public synchronized Group setImage(final Player player, final Point2D point, final Group g) {

    g.getChildren().clear();
    final double x = point.getX();
    final double y = point.getY();
    final UI ui = getContext().getUi();
    // The image is looked up by the player's number, and the observer handle returned with the
    // view is kept for destroy.
    final ObjectProperty<Image> imageProperty = getContext().getTeam().getImageForPlayer(player.getNumber());

    final Images.ImageViewObserverResult centeredImage = ui.getImages().getCenteredImage(imageProperty,
        IMAGE_SIZE, IMAGE_SIZE);
    final FX.ObserverResult observerResult = centeredImage.observerResult();
    addObserverResult(observerResult);
    final ImageView imageView = centeredImage.imageView();
    imageView.setX(x);
    imageView.setY(y);
    imageView.setFitHeight(IMAGE_SIZE);
    imageView.setFitWidth(IMAGE_SIZE);
    imageView.setPreserveRatio(true);
    imageView.setCache(true);
    final InnerShadow innerShadow = new InnerShadow();
    innerShadow.setRadius(20);
    innerShadow.setChoke(0.15);
    innerShadow.setColor(Color.BLACK);
    imageView.setEffect(innerShadow);

    // The frame takes the image view's size at this moment and is added first. It therefore draws
    // behind the portrait, and its 3 px outside stroke shows as a border.
    final Rectangle rectangle = new Rectangle(x, y, imageView.getLayoutBounds().getWidth(),
        imageView.getLayoutBounds().getHeight());

    rectangle.setStrokeWidth(3);
    rectangle.setStrokeType(StrokeType.OUTSIDE);
    rectangle.strokeProperty().bind(ui.getColors().getBackgroundColorProperty());

    if (!g.getChildren().contains(rectangle)) {

      g.getChildren().remove(rectangle);
      g.getChildren().add(rectangle);
    }

    if (!g.getChildren().contains(imageView)) {

      g.getChildren().remove(imageView);
      g.getChildren().add(imageView);
    }

    final double opacity = 0.6;
    // Number
    final Circle numberCircle = new Circle();
    final double radius = 24.0;
    numberCircle.setRadius(radius);
    numberCircle.fillProperty().bind(ui.getColors().getBackgroundColorProperty());
    // The badge centre sits 1.5 radii in from the portrait corner: 36 right and 36 down for a
    // radius of 24.
    numberCircle.setCenterX(x + radius * 1.5);
    numberCircle.setCenterY(y + radius * 1.5);
    numberCircle.setOpacity(opacity);
    numberCircle.strokeProperty().bind(ui.getColors().getForgroundColorProperty());
    numberCircle.setStrokeWidth(2.0);
    numberCircle.setStrokeType(StrokeType.OUTSIDE);
    numberCircle.setEffect(ui.getTextEffects().getDropShadow());
    g.getChildren().add(numberCircle);

    final Text numberText = new Text();
    numberText.setEffect(ui.getTextEffects().getDropShadow());
    numberText.setWrappingWidth(radius * 2.0);
    numberText.setTextAlignment(TextAlignment.CENTER);
    numberText.setText(String.valueOf(player.getNumber()));
    numberText.fillProperty().bind(ui.getColors().getTextColorProperty());
    numberText.setOpacity(opacity);
    final ObjectProperty<Font> smallfontProperty = ui.getFonts().getFontProperty(Fonts.FontField.SMALL);
    numberText.fontProperty().bind(smallfontProperty);

    final FX.ObserverResult numberTextObserver = FX.addMultiPropListener(true, () -> {
      // The text is as wide as the circle and centred in it, so x is the circle centre minus 24.
      // Setting the baseline a quarter of the text height below the centre roughly centres the
      // digits vertically; for a height of 20 the baseline is 5 below the centre.
      numberText.setX(numberCircle.getCenterX() - (numberText.getWrappingWidth() / 2.0));
      final double fontNumberheight = numberText.getLayoutBounds().getHeight();
      numberText.setY(numberCircle.getCenterY() + fontNumberheight / 4.0);
    }, smallfontProperty);
    addObserverResult(numberTextObserver);

    if (!g.getChildren().contains(numberText)) {

      g.getChildren().add(numberText);
    }

    final Text text = new Text();
    final ObjectProperty<WebPlayer> webPlayerObjectProperty = player.getWebPlayerObjectProperty();

    // The name tracks the player's web record and updates whenever that record is replaced.
    final FX.ObserverResult nameObserver = FX.addMultiPropListener(true, () -> text
        .setText(webPlayerObjectProperty.get().name()), webPlayerObjectProperty);
    addObserverResult(nameObserver);
    text.setWrappingWidth(IMAGE_SIZE * 2.0);
    text.setTextAlignment(TextAlignment.CENTER);
    final ObjectProperty<Font> fontProperty = ui.getFonts().getFontProperty(Fonts.FontField.DEFAULT);
    text.fontProperty().bind(fontProperty);
    text.fillProperty().bind(ui.getColors().getTextColorProperty());
    text.setEffect(ui.getTextEffects().getDropShadow());
    // A wrapping width of 720 starting 180 left of the portrait centres the name under it: the
    // portrait spans x to x + 360 and the text x - 180 to x + 540, both centred at x + 180.
    text.setX(x - IMAGE_SIZE / 2.0);

    final FX.ObserverResult nameTextObserver = FX.addMultiPropListener(true, () -> {

      text.getLayoutBounds().getHeight();
      // The name baseline is the portrait's bottom plus four borders: a portrait 360 high with
      // border 10 gives y + 400. It is recomputed whenever the font changes.
      final double textY = y + imageView.getLayoutBounds().getHeight()
          + (getContext().getPosition().getBorder() * 4.0);

      text.setY(textY);
    }, fontProperty);
    addObserverResult(nameTextObserver);

    if (!g.getChildren().contains(text)) {

      g.getChildren().add(text);
    }

    return g;

  }

}
