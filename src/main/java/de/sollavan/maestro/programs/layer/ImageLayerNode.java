/*
 * Shows one image layer: the constructor loads the picture into an ImageView, centres it, and
 * keeps it in step with the layer's transform through a listener on the layer property.
 * fillImageView is overridable and runs inside this constructor, before any subclass constructor
 * body; QRCodeLayerNode replaces it to draw into the given ImageView.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageLayerNode extends AbstractLayerNode {
  private ImageView imageView;

  public ImageLayerNode(final Context context, final String layerId, final Property<DBLayer> dbLayerProperty) {
    super(context, layerId, dbLayerProperty);
    imageView = new ImageView();
    fillImageView(imageView, context, layerId, dbLayerProperty);
    imageView.setPreserveRatio(true);
    centerNode(imageView);
    addObserverResult(FX.addMultiPropListener(true, () -> fillFromPropertyValue(dbLayerProperty), dbLayerProperty));
    getRoot().getChildren().add(imageView);
    getRoot().setCache(true);
  }

  /**
   * The null check stops listener calls that arrive after destroy from touching the dropped view.
   */
  private void fillFromPropertyValue(final Property<DBLayer> dbLayerProperty) {
    final DBLayer value = dbLayerProperty.getValue();
    if (value != null) {
      if (imageView != null) {
        fillGeneric(imageView, value);
      }
    }
  }

  protected void fillImageView(final ImageView imageView, final Context context, final String layerId, final Property<DBLayer> dbLayerProperty) {
    // The current time in the query makes each URL distinct, so a fresh copy is requested rather
    // than a cached one.
    final String url = "https://localhost/public/simple/" + layerId + "/image?now=" + System.currentTimeMillis();
    final MetaFile metaFile = context.getDataManager().getSimpleImageControllerImpl().getImageFile(layerId);
    final javafx.scene.image.Image image;
    if (metaFile.file().exists()) {
      final Position position = getContext().getPositionProperty().get();
      // Decode size is capped by the content area: a 3000-pixel-wide file on a 1920-wide area is
      // requested at 1920.
      final double minWidth = Math.min(metaFile.mediaMetaData().width(), position.getContentWidth());
      final double minHeight = Math.min(metaFile.mediaMetaData().height(), position.getContentHeight());
      image = getContext().getUi().getImages().getImageFromResourcesWithoutFilterCached(metaFile, minWidth, minHeight);
    } else {
      image = new Image(url);
    }
    imageView.setImage(image);
  }

  @Override
  public void destroy() {
    super.destroy();
    getRoot().getChildren().clear();
    imageView = null;
  }

  @Override
  public Node getNode() {
    return getRoot();
  }
}
