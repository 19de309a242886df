/*
 * Base for the programs in this package: it holds one JavaFX root group, a background property, a
 * hotkey, an editor and a presentation window, all kept in step with a DBLayer property. The
 * constructor registers a listener on that property that copies scale, key, following id, validity
 * window, background and name from the layer. It then asks the subclass for its animated nodes,
 * groups them under the root, clips them to the center rectangle and keeps their animation sets
 * for play and stop. Everything registered through addDestroyable, including that listener, is
 * released in destroy, which also empties the root on the UI thread. Subclasses choose content and
 * default background by overriding createAnimatedNodes and getDefaulBackground.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.background.SimpleColorBackground;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.util.Destroyable;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

abstract class GenericProgram implements Program {

  private final String id;
  private KeyCode keyCode;
  /**
   * Collects listeners and nodes to release in destroy; subclasses append to it from
   * createAnimatedNodes while the base constructor is still running.
   */
  private final List<Destroyable> destroyableList = Collections.synchronizedList(new ArrayList<>());

  public void addDestroyable(final Destroyable destroyable) {
    destroyableList.add(destroyable);
  }

  /**
   * Equality and hash use only id, so two programs built from the same layer id count as equal in
   * sets and maps.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GenericProgram that)) return false;
    return Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  /**
   * After construction this is the unmodifiable list produced by toList; destroy swaps in an empty
   * list, so later play or stop calls have nothing to act on.
   */
  private volatile List<AnimationSet> animatedNodeAnimations = Collections.synchronizedList(new ArrayList<>());
  private Group root;
  private ObjectProperty<Background> background = new SimpleObjectProperty<>(Background.NO_BACKGROUND);
  private Context context;
  private String name;
  private Property<DBLayer> dbLayerProperty;
  private Editor editor;
  /**
   * Stays empty until the layer listener copies the following id from the layer.
   */
  private String followingProgramUuid = "";

  private boolean isIgnorePresentation = false;
  private boolean isUseValidity = false;
  private long validFrom = 0L;
  private long validTo = 0L;

  @Override
  public void destroy() {
    // The layer listener registered by the constructor is among these, released together with the
    // subclass nodes.
    destroyableList.forEach(Destroyable::destroy);
    destroyableList.clear();

    if (animatedNodeAnimations != null) {
      animatedNodeAnimations = new ArrayList<>();
    }
    editor = null;
    context = null;
    // Scene-graph and binding changes go through Exec.ui, while editor and context above are
    // cleared on the calling thread.
    Exec.ui(
        () -> {
          if (this.root != null) {
            this.root.getChildren().clear();
            this.root = null;
          }
          background.setValue(Background.NO_BACKGROUND);
          background.unbind();
          dbLayerProperty.unbind();
        });
  }

  /**
   * Lazily creates the root, because the layer listener and the constructor body both call this
   * and either may be first.
   */
  private Group getRoot() {
    if (root == null) {
      root = new Group();
    }
    return root;
  }

  /**
   * Layer keys are stored by name; "SPACE" is mapped by hand because KeyCode.getKeyCode looks up
   * display names such as "Space" and returns null for unknown names, which leaves the program
   * without a hotkey.
   */
  private static KeyCode fromString(String s) {
    if (s == null) return null;
    if (s.equals("SPACE")) return KeyCode.SPACE;
    return KeyCode.getKeyCode(s);
  }

  public GenericProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
    this.id = id;
    this.context = context;
    this.dbLayerProperty = dbLayerProperty;

    destroyableList.add(
        FX.addMultiPropListener(
            true,
            () -> {
              // Runs on each change of the layer property; context inside this lambda is the
              // constructor parameter, not the field that destroy sets to null.
              DBLayer dbLayer = dbLayerProperty.getValue();
              double scale = dbLayer.getScale();

              getRoot().setScaleX(scale);
              getRoot().setScaleY(scale);
              keyCode =
                  fromString(
                      dbLayer
                          .getKey());

              followingProgramUuid = dbLayer.getFollowingId();
              isIgnorePresentation = dbLayer.isIgnorePresentation();
              isUseValidity = dbLayer.isUseValidity();
              validFrom = dbLayer.getValidFrom();
              validTo = dbLayer.getValidTo();

              if (context != null) {
                String backgroundName =
                    dbLayer.getBackground();
                // An empty background name falls back to the subclass default, and BGS.fromString
                // falls back to that default again for names it does not know.
                if (backgroundName.isEmpty()) {
                  backgroundName = getDefaulBackground().name();
                }

                final String backgroundString = backgroundName;
                Background.BGS bgs =
                    Background.BGS.fromString(backgroundString, getDefaulBackground());

                String backgroundColorString = dbLayer.getBackgroundColor();

                // A plain color background is built only for DynamicColorBackground with a
                // non-empty color: "forground" and "background" take the current theme colors, and
                // any other text goes to Color.web, which throws on text it cannot parse. Every
                // other case asks the context's background producer.
                if (bgs.equals(Background.BGS.DynamicColorBackground)
                    && backgroundColorString != null
                    && !backgroundColorString.isEmpty()) {
                  Color web;
                  if (backgroundColorString.equals("forground")) {
                    web = getContext().getUi().getColors().getForgroundColorProperty().get();
                  } else if (backgroundColorString.equals("background")) {
                    web = getContext().getUi().getColors().getBackgroundColorProperty().get();
                  } else {
                    web = Color.web(backgroundColorString);
                  }

                  background.setValue(new SimpleColorBackground(context, web));
                } else {
                  background.setValue(context.getBackgroundProducer().apply(bgs));
                }

                String name = dbLayer.getName();
                // A layer without a name gets the simple class name, e.g. "FinaleProgram".
                this.name = Objects.requireNonNullElseGet(name, () -> getClass().getSimpleName());
                BooleanProperty globalEditProperty =
                    context.getSetup().getBooleanProperty(Setup.BooleanField.GLOBAL_EDIT_MODE);
                BooleanProperty editProperty =
                    context.getSetup().getBooleanProperty(Setup.BooleanField.EDIT_MODE);
                // A fresh editor is created on each layer change and replaces the previous one.
                editor = new Editor(context, getRoot(), editProperty, globalEditProperty);
              } else {
                // Without a context there is no editor, so onKeyReleased ignores keys.
                editor = null;
                background.setValue(Background.NO_BACKGROUND);
              }
            },
            dbLayerProperty));

    // This runs before the subclass constructor body, so subclass fields that have initializers
    // still hold default values here.
    List<AnimatedNode> animatedNodes = createAnimatedNodes(context);
    Group group = new Group();

    for (AnimatedNode animatedNode : animatedNodes) {
      Node node = animatedNode.getNode();
      group.getChildren().add(node);

    }

    // Without a context or position property no clip is set; the center rectangle is fetched
    // separately for group and root rather than shared, as JavaFX rejects a node that is already
    // another node's clip.
    if ((context != null) && (context.getPositionProperty() != null)) {
      Rectangle centerRect = context.getPositionProperty().get().getCenterRect();
      group.setClip(centerRect);
      centerRect = context.getPositionProperty().get().getCenterRect();
      getRoot().setClip(centerRect);
    }
    // One animation set per node, in the order createAnimatedNodes returned them; play and stop
    // work only on this list.
    animatedNodeAnimations = animatedNodes.stream().map(AnimatedNode::getAnimationSet).toList();
    getRoot().getChildren().add(group);
  }

  public Property<DBLayer> getDbLayerProperty() {
    return this.dbLayerProperty;
  }

  /**
   * Reads the live layer value rather than the scale already applied to the root.
   */
  @Override
  public double getScale() {
    return this.dbLayerProperty.getValue().getScale();
  }

  public void setScale(double scale) {
    this.dbLayerProperty.getValue().setScale(scale);
  }

  abstract List<AnimatedNode> createAnimatedNodes(Context context);

  /**
   * Returns the field without creating it, so after destroy this is null.
   */
  @Override
  public Group getNode() {
    return root;
  }

  /**
   * @return a CompletableFuture that completes when all animations of this programm are finished
   */
  @Override
  public CompletableFuture<Void> play() {
    // allOf over an empty array completes at once, so a program with no animation sets, or a
    // destroyed one, reports finished immediately.
    @SuppressWarnings("unchecked")
    CompletableFuture<Void>[] futures = new CompletableFuture[animatedNodeAnimations.size()];
    for (int i = 0; i < animatedNodeAnimations.size(); i++) {
      futures[i] = animatedNodeAnimations.get(i).play();
    }
    return CompletableFuture.allOf(futures);
  }

  @Override
  public void stop() {
    animatedNodeAnimations.forEach(AnimationSet::stop);
  }

  /**
   * When the layer key is missing or unknown, keyCode is null and only a null code matches.
   */
  @Override
  public boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler) {
    return code == keyCode;
  }

  @Override
  public void onKeyReleased(KeyEvent event, KeyCode code, KeyHoldHandler keyholdHandler) {
    // editor is null when there was no context, and again after destroy.
    if (editor != null) {
      editor.onKeyReleased(event, code, keyholdHandler);
    }
  }

  @Override
  public ObjectProperty<Background> getBackground() {
    return background;
  }

  @Override
  public boolean isAllowOverlay() {
    return false;
  }

  public Context getContext() {
    return context;
  }

  @Override
  public KeyCode getKeyCode() {
    return keyCode;
  }

  @Override
  public String getName() {
    return name;
  }

  public Background.BGS getDefaulBackground() {
    return Background.BGS.CircleBackgroundNode;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean isNeedPlayerSelection() {
    return false;
  }

  @Override
  public List<Action> actions() {
    return Collections.emptyList();
  }

  @Override
  public List<String> colors() {
    return Collections.emptyList();
  }

  @Override
  public boolean isActionActive(Action action) {
    return false;
  }

  @Override
  public void setActionActive(Action action, boolean isActive) {}

  @Override
  public String followingProgramUuid() {
    return followingProgramUuid;
  }

  /**
   * The ignore flag wins over the window; with validity on, both bounds are exclusive: with
   * validFrom 1000 and validTo 2000, now = 1500 ms passes but exactly 1000 or 2000 does not.
   */
  @Override
  public boolean isPresentationValid() {
    if (isIgnorePresentation) {
      return false;
    }
    if (isUseValidity) {
      Instant now = Instant.now();

      return now.isAfter(Instant.ofEpochMilli(validFrom)) && now.isBefore(Instant.ofEpochMilli(validTo));

    } else {
      return true;
    }
  }

  @Override
  public String toString() {
    return "GenericProgram{" +
        "id='" + id + '\'' +
        ", name='" + name + '\'' +
        '}';
  }
}
