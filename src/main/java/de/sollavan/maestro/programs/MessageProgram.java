/*
 * Shows one message node built with this program's id and registers it for destruction;
 * background, overlay, hotkey and editor handling come unchanged from the base class.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.MessageNode;

import java.util.List;

import javafx.beans.property.Property;

public class MessageProgram extends GenericProgram {
  public MessageProgram(String id, Context context, Property<DBLayer> propertySupplier) {
    super(id, context, propertySupplier);
  }

  @Override
  List<AnimatedNode> createAnimatedNodes(Context context) {
    MessageNode messageNode = new MessageNode(context,getId());
    addDestroyable(messageNode);
    return List.of(messageNode);
  }

  @Override
  public Type getType() {
    return Type.Message;
  }
}
