/*
 * Renders a layer's text as a picture: a Text bound to the header font and foreground colour is
 * set up once, and a listener redraws it into a snapshot held by an ImageView. That ImageView is
 * centred on the screen, given the layer's transform and made the root's only child, so the Text
 * itself never appears in the scene.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class TextLayerNode extends AbstractLayerNode {
  private final Text text;
  private ImageView imageView;

  @Override
  public Node getNode() {
    return getRoot();
  }

  public TextLayerNode(final Context context, final String layerId, final Property<DBLayer> dbLayerProperty) {
    super(context, layerId, dbLayerProperty);
    imageView = new ImageView();
    text = new Text();
    text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER));
    text.fillProperty().bind(getContext().getUi().getColors().getForgroundColorProperty());
    final ObjectProperty<Color> backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();
    final ObjectProperty<Color> forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
    final BooleanProperty style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);
    text.setTextAlignment(TextAlignment.CENTER);
    text.setY(getContext().getPosition().getCenter().getY());
    text.setCache(true);

    // A snapshot does not follow later changes to the Text. It is therefore retaken whenever the
    // background, foreground, 3D style, font or layer changes.
    final var observerResult = FX.addMultiPropListener(true, () -> Exec.ui(() -> {

      DBLayer value = dbLayerProperty.getValue();
      // With no layer the previous text is kept and the redraw still runs, so colour or font
      // changes are applied to it.
      if (value != null) {
        text.setText(value.getText());
      }

      // The 3D style draws a 3-pixel outline in the background colour outside the glyphs plus a
      // drop shadow; otherwise both are removed.
      if (style3dProperty.get()) {
        text.setStrokeWidth(3);
        text.setStrokeType(StrokeType.OUTSIDE);
        text.setStroke(backgroundColorProperty.get());
        text.setEffect(getContext().getUi().getTextEffects().getDropShadow());
      } else {
        text.setStrokeWidth(0);
        text.setEffect(null);
      }

      SnapshotParameters sp = new SnapshotParameters();
      // Transparent fill so only the glyphs show, not a filled rectangle behind them.
      sp.setFill(Color.TRANSPARENT);
      WritableImage snapshot = text.snapshot(sp, null);
      imageView.setImage(snapshot);
      centerNode(imageView);
      fillGeneric(imageView, value);
      // Clearing first keeps exactly one image in the root after each redraw.
      getRoot().getChildren().clear();
      getRoot().getChildren().add(imageView);

    }), backgroundColorProperty, forgroundColorProperty, style3dProperty, text.fontProperty(), dbLayerProperty);
    addObserverResult(observerResult);
  }
}
