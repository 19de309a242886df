/*
 * Base class for the program's animated scene nodes. The constructor stores the context and
 * program id, then takes the node's animation from the overridable createAnimation, which by
 * default returns the shared empty set. Subclasses register each listener handle they create
 * through addObserverResult. destroy later releases all of those handles and empties the
 * animation's children. Static helpers build a node by class name through reflection and apply
 * stored editor offsets and scales to a node tree.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.DBEditorModification;
import de.sollavan.maestro.util.FX;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;

public abstract class AbstractAnimatedNode implements AnimatedNode {

  private AnimationSet animationSet = new AnimationSet();

  private final Context context;

  private final String programId;

  /**
   * Holds every listener handle passed to addObserverResult so that destroy can release them; it
   * is wrapped as a synchronized list so concurrent adds go through one lock.
   */
  private final List<FX.ObserverResult> observerResultList = Collections.synchronizedList(new ArrayList<>());

  public AbstractAnimatedNode(final Context context, final String programId) {

    super();
    this.context = context;
    this.programId = programId;
    animationSet = createAnimation();

  }

  public void addObserverResult(final FX.ObserverResult observerResult) {

    observerResultList.add(observerResult);

  }

  public String getProgramId() {

    return programId;

  }

  /**
   * Looks up a constructor taking (Context, String) on the named class, makes it accessible even
   * if it is not public, and invokes it. An empty name, a missing class or constructor, or an
   * exception thrown inside the constructor prints a stack trace and returns null, so callers must
   * check the result for null.
   */
  public static AbstractAnimatedNode fromClassName(final Context context, final String className, final String programId) {

    if (!className.isEmpty()) {

      try {

        final Constructor<?> c = Class.forName(className).getDeclaredConstructor(Context.class, String.class);
        c.setAccessible(true);
        return (AbstractAnimatedNode) c.newInstance(context, programId);
      }

      catch (NoSuchMethodException | SecurityException | ClassNotFoundException | InstantiationException
          | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

        e.printStackTrace();
      }
    }

    return null;

  }

  public static void apply(final Node node, final double x, final double y, final double scaleX, final double scaleY) {

    node.setTranslateX(x);
    node.setTranslateY(y);
    node.setScaleX(scaleX);
    node.setScaleY(scaleY);

  }

  /**
   * Walks the tree depth-first. A node whose id equals a modification's id takes the first
   * matching entry, using x and y as translation and z as a uniform scale: x=10, y=20, z=1.5 gives
   * translate (10, 20) and scale 1.5 on both axes. A node with no id or no match stays unchanged,
   * but its children are still visited.
   */
  public static void applyModifications(final Node node, final List<DBEditorModification> modifications) {

    if (node != null) {

      final String id = node.getId();

      if (id != null) {

        final Optional<DBEditorModification> first = modifications.stream().filter(m -> m.getId().equals(id))
            .findFirst();

        if (first.isPresent()) {

          final DBEditorModification dbEditorModification = first.get();
          final double x = dbEditorModification.getX();
          final double y = dbEditorModification.getY();
          final double scale = dbEditorModification.getZ();
          apply(node, x, y, scale, scale);

        }
      }

      if (node instanceof final Parent parent) {

        final ObservableList<Node> childrenUnmodifiable = parent.getChildrenUnmodifiable();
        for (final Node child : childrenUnmodifiable) {

          applyModifications(child, modifications);
        }
      }
    }
  }

  protected AnimationSet createAnimation() {

    return AnimationSet.EMPTY_ANIMATION_SET;

  }

  @Override
  public AnimationSet getAnimationSet() {

    return animationSet;

  }

  public Context getContext() {

    return context;
  }

  /**
   * Releases every registered listener handle before clearing the list, then removes all children
   * from the node's animation set.
   */
  @Override
  public void destroy() {

    observerResultList.forEach(FX.ObserverResult::destroy);
    observerResultList.clear();
    final AnimationSet animationSetToClear = getAnimationSet();
    animationSetToClear.getChildren().clear();
  }

}
