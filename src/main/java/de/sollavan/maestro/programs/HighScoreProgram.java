/*
 * Shows a single high-score node, registered so that destroy releases it, on the circle
 * background. Its overrides of isAllowOverlay and getDefaulBackground return the same values the
 * base class already returns, so layer settings, key handling and animation playback all come from
 * GenericProgram.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.HighScoreNode;
import de.sollavan.maestro.nodes.background.Background;

import java.util.List;

import javafx.beans.property.Property;

public class HighScoreProgram extends GenericProgram {


  public HighScoreProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
    super(id,context,dbLayerProperty);
  }

  @Override
  List<AnimatedNode> createAnimatedNodes(Context context) {
    HighScoreNode highScoreNode = new HighScoreNode(context,getId());
    addDestroyable(highScoreNode);
      return List.of(highScoreNode);
  }

  @Override
  public Type getType() {
    return Type.HighScore;
  }

  @Override
  public boolean isAllowOverlay() {
    return false;
  }

  @Override
  public Background.BGS getDefaulBackground() {
    return Background.BGS.CircleBackgroundNode;
  }
}
