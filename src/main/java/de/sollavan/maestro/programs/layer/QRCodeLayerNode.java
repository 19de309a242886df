/*
 * Image layer whose picture is a QR code of the layer's text instead of a loaded file.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.util.FX;
import de.sollavan.maestro.util.QRCodeGenerator;

import javafx.beans.property.Property;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class QRCodeLayerNode extends ImageLayerNode {
  public QRCodeLayerNode(final Context context, final String layerId, final Property<DBLayer> dbLayerProperty) {
    super(context, layerId, dbLayerProperty);
  }

  @Override
  protected void fillImageView(final ImageView imageView, final Context context, final String layerId, final Property<DBLayer> dbLayerProperty) {
    FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {
      DBLayer value = dbLayerProperty.getValue();
      if (value != null) {
        final String data = value.getText();
        final Image qrCodeImage = QRCodeGenerator.getQRCodeImage(data);
        if (qrCodeImage != null) {
          imageView.setImage(qrCodeImage);
        }
      }
    }, dbLayerProperty);
    addObserverResult(observerResult);
  }
}
