/*
 * Contract for a scene element that supplies its JavaFX node, its animations and its teardown.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.util.Destroyable;

import javafx.scene.Node;

public interface AnimatedNode extends Destroyable {

  Node getNode();

  AnimationSet getAnimationSet();

  @Override
  void destroy();

}
