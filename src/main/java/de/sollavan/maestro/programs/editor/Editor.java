/*
 * Lets arrow keys walk a JavaFX node tree below a starting node and nudge or scale the selected
 * node. onKeyReleased dispatches: with X held it moves the node, with Y or Z held it scales it,
 * and otherwise it selects a sibling, the parent or the first child and tints that choice through
 * focusNode. Each move or scale records the node's translation and scale, then saves them through
 * the repository.
 */
package de.sollavan.maestro.programs.editor;

import de.sollavan.maestro.controller.EditorModificationControllerImpl;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.DBEditorModification;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.util.Exec;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.effect.BlendMode;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class Editor {
  private final Context context;
  private final BooleanProperty isEnabled;
  private final Node initNode;
  private Node lastSelectedNode;
  /**
   * Blend mode the selected node had before it was tinted; it is put back when the selection moves
   * on.
   */
  private BlendMode resetBlendMode = null;
  private Node node;
  /**
   * Static, so modifications from every Editor are saved together; keyed by node, so repeated
   * edits of one node replace its entry.
   */
  private final static Map<Node, DBEditorModification> MODIFICATION_MAP = new ConcurrentHashMap<>();
  private final BooleanProperty isGlobalMode;

  public Editor(final Context context, final Node node,
                final BooleanProperty isEnabled, final BooleanProperty isGlobalMode) {
    this.context = context;
    this.initNode = node;
    this.node = node;
    this.isEnabled = isEnabled;
    this.isGlobalMode = isGlobalMode;
  }

  public static void clearMap() {
    MODIFICATION_MAP.clear();
  }

  /**
   * Returns the next sibling, wrapping to the first: with three children and the node at index 2
   * the index becomes 3, past the end, so index 0 is returned. Null when the node has no parent.
   */
  public Node right() {
    final Parent parent = node.getParent();
    if (parent != null) {
      final ObservableList<Node> children = parent.getChildrenUnmodifiable();
      int index = children.indexOf(node);
      index++;
      if (index > children.size() - 1) {
        index = 0;
      }
      return children.get(index);
    }
    return null;
  }

  public Node left() {
    final Parent parent = node.getParent();
    if (parent != null) {
      final ObservableList<Node> children = parent.getChildrenUnmodifiable();
      int index = children.indexOf(node);
      index--;
      if (index < 0) {
        index = children.size() - 1;
      }
      return children.get(index);
    }
    return null;
  }

  /**
   * Null once the selection is back at the starting node, so navigation can't climb above it.
   */
  public Node up() {
    if (initNode.equals(node)) {
      return null;
    }
    return node.getParent();
  }

  public Node down() {
    if (node instanceof final Parent parent) {
      final ObservableList<Node> childrenUnmodifiable = parent.getChildrenUnmodifiable();
      if (!childrenUnmodifiable.isEmpty()) {
        return childrenUnmodifiable.get(0);
      }
    }
    return null;
  }

  public void moveX(final boolean isRight) {
    double xOffset = 10;
    if (!isRight) {
      xOffset *= -1;
    }
    if (node != null) {
      final double translateX = node.getTranslateX();
      final double translateXNext = translateX + xOffset;
      node.setTranslateX(translateXNext);
      store();
    }
  }

  /**
   * Only nodes with an id are recorded, and Z holds the X scale. Every call saves the whole map,
   * not just this node.
   */
  private void store() {
    if (node != null) {
      if (node.getId() != null) {
        final var mod = new DBEditorModification();
        mod.setId(node.getId());
        mod.setX(node.getTranslateX());
        mod.setY(node.getTranslateY());
        mod.setZ(node.getScaleX());
        MODIFICATION_MAP.put(node, mod);
        save();
      }
    }
  }

  public void moveY(final boolean isUp) {
    // Negative because JavaFX y grows downward, so up moves the node 10 units toward the top.
    double yOffset = -10;
    if (!isUp) {
      yOffset *= -1;
    }
    if (node != null) {
      final double translateY = node.getTranslateY();
      node.setTranslateY(translateY + yOffset);
      store();
    }
  }

  private boolean isArrowKey(final KeyCode code) {
    return switch (code) {
      case RIGHT, UP, DOWN, LEFT -> true;
      default -> false;
    };
  }

  public void move(final KeyCode code) {
    switch (code) {
      case RIGHT -> moveX(true);
      case UP -> moveY(true);
      case DOWN -> moveY(false);
      case LEFT -> moveX(false);
    }
  }

  /**
   * X takes precedence when several modifiers are held. Any other key, or an arrow that finds no
   * target, gives null, which still restores the previous node's blend mode.
   */
  public void onKeyReleased(final KeyEvent event, final KeyCode code, final KeyHoldHandler keyholdHandler) {

    if (isEnabled.get()) {
      if (keyholdHandler.isHold(KeyCode.X) && isArrowKey(code)) {
        move(code);
      } else
      if ((keyholdHandler.isHold(KeyCode.Y) || keyholdHandler.isHold(KeyCode.Z)) && isArrowKey(code)) {
        scale(code);
      } else {
        Node target = switch (code) {
          case RIGHT -> right();
          case UP -> up();
          case DOWN -> down();
          case LEFT -> left();
          default -> null;
        };
        focusNode(target);
      }
    }
  }

  public void scale(final KeyCode code) {
    // UP or RIGHT grows by 0.05, DOWN or LEFT shrinks: a scale of 1.0 becomes 1.05 or 0.95. Y is
    // set from the old X scale, so both axes end equal.
    double offset = -0.05;
    if (code == KeyCode.UP || code == KeyCode.RIGHT) {
      offset *= -1;
    }
    if (node != null) {
      final double scaleX = node.getScaleX();
      node.setScaleX(scaleX + offset);
      node.setScaleY(scaleX + offset);
      store();
    }
  }

  /**
   * Entries whose node has no id are skipped; the timestamp is set on the UI thread.
   */
  private void save() {
    final List<DBEditorModification> editorModificationList = new ArrayList<>();
    for (final var entry : MODIFICATION_MAP.entrySet()) {
      final String id = entry.getKey().getId();
      if (id != null) {
        DBEditorModification value = entry.getValue();
        editorModificationList.add(value);
      }
    }
    this.context.getDataManager().getDbEditorModificationRepository().saveAll(editorModificationList);
    Exec.ui(()-> EditorModificationControllerImpl.EDITOR_UPDATE_CHACNGED_TIME_PROPERTY.setValue(Instant.now().toEpochMilli()));
  }

  /**
   * In global mode the highlight is removed and the selection stays as it was. A null target
   * likewise only removes the highlight.
   */
  private void focusNode(Node node) {
    if (isGlobalMode.get()) {
      node = initNode;
    }
    if (lastSelectedNode != null) {
      lastSelectedNode.setBlendMode(resetBlendMode);
    }

    if (isGlobalMode.get()) {
      return;
    }

    if (node != null) {
      lastSelectedNode = node;
      resetBlendMode = node.getBlendMode();
      this.node = node;
      if (node.getId() != null) {
        this.node.setBlendMode(BlendMode.GREEN);
      } else {
        this.node.setBlendMode(BlendMode.RED);
      }
    }

  }
}
