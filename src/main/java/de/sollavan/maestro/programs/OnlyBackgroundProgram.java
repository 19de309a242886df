/*
 * Program with no visible content of its own, so only the background chosen by the layer, or the
 * circle background by default, is shown. The one empty node still gives play and stop a single
 * animation set to work on, and it is registered so destroy releases it.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.EmptyAnimatedNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.Property;

public class OnlyBackgroundProgram extends GenericProgram {
  public OnlyBackgroundProgram(String id, Context context, Property<DBLayer> propertySupplier) {
    super(id, context, propertySupplier);
  }

  @Override
  List<AnimatedNode> createAnimatedNodes(Context context) {
    EmptyAnimatedNode emptyAnimatedNode = new EmptyAnimatedNode(context);
    addDestroyable(emptyAnimatedNode);
    return Collections.singletonList(emptyAnimatedNode);
  }

  @Override
  public Type getType() {
    return Type.Background;
  }

  @Override
  public String getName() {
    // Fixed name, so a name stored on the layer is not used for this program.
    return "Background";
  }

  @Override
  public Background.BGS getDefaulBackground() {
    return Background.BGS.CircleBackgroundNode;
  }
}
