/*
 * Base for layer nodes: each subclass renders into a lazily created Group returned by getRoot, and
 * the helpers position content from the screen centre and copy the stored layer transform onto a
 * node.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.util.Exec;

import javafx.beans.property.Property;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

public abstract class AbstractLayerNode extends AbstractAnimatedNode {
  private Group root;

  public AbstractLayerNode(final Context context, final String programId, final Property<DBLayer> dbLayerProperty) {
    super(context, programId);
  }

  /**
   * Places the image so its centre sits on the screen centre: a 200-wide image with centre x 960
   * gets x 860.
   */
  public void centerNode(final ImageView node) {
    final double width = node.getLayoutBounds().getWidth();
    final double height = node.getLayoutBounds().getHeight();
    final Position position = getContext().getPosition();
    final double x = position.getCenter().getX();
    node.setX(x - width / 2);
    final double y = position.getCenter().getY();
    node.setY(y - height / 2);
  }

  /**
   * Runs on the UI thread and does nothing for a null layer; the layer's single scale value sets
   * both axes.
   */
  public void fillGeneric(final Node node, final DBLayer dbLayer) {
    if (dbLayer != null) {
      Exec.ui(() -> {
        node.setTranslateX(dbLayer.getTranslateX());
        node.setTranslateY(dbLayer.getTranslateY());
        node.setScaleX(dbLayer.getScale());
        node.setScaleY(dbLayer.getScale());
        node.setRotate(dbLayer.getRotate());
      });
    }
  }

  public Group getRoot() {
    if (root == null) {
      root = new Group();
    }
    return root;
  }

  @Override
  public void destroy() {
    super.destroy();
    getRoot().getChildren().clear();
  }
}
