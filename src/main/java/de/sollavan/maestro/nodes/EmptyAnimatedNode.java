/*
 * Node with no animation; getNode returns a new empty group on every call, not a shared one.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;

import javafx.scene.Group;
import javafx.scene.Node;

public class EmptyAnimatedNode extends AbstractAnimatedNode {

  public EmptyAnimatedNode(final Context context) {

    super(context, EmptyAnimatedNode.class.getSimpleName());
  }

  @Override
  public Node getNode() {

    return new Group();
  }
}
