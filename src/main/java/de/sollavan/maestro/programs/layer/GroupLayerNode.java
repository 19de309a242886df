/*
 * Layer node whose node is the inherited root Group, to which this class adds nothing.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;

import javafx.beans.property.Property;
import javafx.scene.Node;

public class GroupLayerNode extends AbstractLayerNode {

  public GroupLayerNode(final Context context, final String programId, final Property<DBLayer> dbLayerProperty) {
    super(context, programId, dbLayerProperty);
  }

  @Override
  public Node getNode() {
    return getRoot();
  }
}
