/*
 * Shows a pause text with a sponsor carousel on the circle background and keeps the root's clip on
 * the center rectangle of the current position. Both nodes and the position listener are
 * registered for destruction, so destroy releases all three.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.PauseTextNode;
import de.sollavan.maestro.nodes.SponsorCarouselNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;

public class PauseProgram extends GenericProgram {

  public PauseProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
    super(id, context, dbLayerProperty);

    // The base constructor sets the clip only once; this listener sets it again on each change of
    // the position property.
    ObjectProperty<Position> positionProperty = getContext().getPositionProperty();

    addDestroyable(
        FX.addMultiPropListener(
            true,
            () -> {
              getNode().setClip(positionProperty.get().getCenterRect());
            },
            positionProperty));
  }

  @Override
  List<AnimatedNode> createAnimatedNodes(Context context) {
    List<AnimatedNode> nodes = new ArrayList<>();

      // The text is added first, so the carousel, added later to the same group, is drawn above
      // it.
      PauseTextNode textNode = new PauseTextNode(context, getId());
      addDestroyable(textNode);
      nodes.add(textNode);

      SponsorCarouselNode sponsorCarouselNode = new SponsorCarouselNode(context, getId());
      addDestroyable(sponsorCarouselNode);
      nodes.add(sponsorCarouselNode);

    return nodes;
  }

  @Override
  public Type getType() {
    return Type.Pause;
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
