/*
 * Shows a placeholder screen for an empty program: a large white title and a smaller grey hint
 * line. Both are centred across the full width at fixed heights.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class EmptyOverlayNode extends AbstractAnimatedNode {

  private final Group root = new Group();

  public EmptyOverlayNode(final Context context) {

    super(context, EmptyOverlayNode.class.getSimpleName());

    final Text text = new Text("Maestro");
    // Scaling pivots on the text's centre, so the title grows in place while the full-width wrap
    // keeps it centred horizontally. The fixed y values of 300 and 500 keep the two scaled lines
    // apart.
    text.setScaleX(10.0);
    text.setScaleY(10.0);
    text.setEffect(getContext().getUi().getTextEffects().getDropShadow());

    text.setFill(Color.WHITE);
    text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
    text.setTextAlignment(TextAlignment.CENTER);
    text.setX(0);
    text.setY(300);
    root.getChildren().add(text);

    final Text hintText = new Text("Sie haben ein leeres Programm geladen.");
    hintText.setScaleX(3.0);
    hintText.setScaleY(3.0);
    hintText.setEffect(getContext().getUi().getTextEffects().getDropShadow());

    hintText.setFill(Color.GRAY);
    hintText.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
    hintText.setTextAlignment(TextAlignment.CENTER);
    hintText.setX(0);
    hintText.setY(500);
    root.getChildren().add(hintText);

    root.setAutoSizeChildren(false);

  }

  @Override
  public Node getNode() {

    return root;

  }

}
