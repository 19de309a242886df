/*
 * Overlays a large white, drop-shadowed "DEMO" word blended onto the scene, with no animation of
 * its own.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.BlendMode;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class DemoOverlayNode extends AbstractAnimatedNode {

  private final Group root = new Group();

  public DemoOverlayNode(final Context context) {

    super(context, DemoOverlayNode.class.getSimpleName());

    final Text text = new Text("DEMO");
    // Scaling pivots on the text's centre, so the tenfold scale grows the word in place. Wrapping
    // to the full width with centre alignment centres it horizontally, and y at half the height
    // places it mid-screen vertically.
    text.setScaleX(10.0);
    text.setScaleY(10.0);
    text.setBlendMode(BlendMode.OVERLAY);
    text.setEffect(getContext().getUi().getTextEffects().getDropShadow());

    text.setFill(Color.WHITE);
    text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
    text.setTextAlignment(TextAlignment.CENTER);
    text.setX(0);
    text.setY(getContext().getPosition().getAbsoluteHeigth() / 2.0);
    root.getChildren().add(text);

  }

  @Override
  public Node getNode() {

    return root;

  }

}
