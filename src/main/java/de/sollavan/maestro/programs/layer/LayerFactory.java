/*
 * Builds the JavaFX node tree for a program from its stored layers and keeps one observable
 * property per layer so built nodes can react to edits. getProperty loads a layer on first use and
 * caches it. toAnimatedNode creates a content node for the layer, wraps it with its stored
 * animations, and recurses into child layers ordered by position, nesting each child group in its
 * parent's group. invalidate drops both caches.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.animation.AnimationFactory;
import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.controller.LayerControllerImpl;
import de.sollavan.maestro.controller.ProgramCreatorControllerImpl;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.DBAnimation;
import de.sollavan.maestro.model.database.DBAnimationRepository;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javafx.animation.Animation;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.Node;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class LayerFactory {

  /**
   * One property per layer id; all nodes built for a layer share it, so a value set here reaches
   * each of them.
   */
  private final Map<String, Property<DBLayer>> layerPropertyMap = new ConcurrentHashMap<>();
  /**
   * Per program, a millisecond timestamp that updateProgramProperty bumps; a new entry starts at
   * 0.
   */
  private final Map<String, Property<Long>> programUpdateProertyMap = new ConcurrentHashMap<>();

  @Autowired
  private DBLayerRepository dbLayerRepository;

  public Property<Long> getProgramProperty(final String programId) {
    Property<Long> longProperty = programUpdateProertyMap.get(programId);
    if (longProperty == null) {
      longProperty = new SimpleObjectProperty<>();
      longProperty.setValue(0L);
      programUpdateProertyMap.put(programId, longProperty);
    }
    return longProperty;
  }

  public void updateProgramProperty(final String programId) {
    if (programId != null) {
      this.getProgramProperty(programId).setValue(System.currentTimeMillis());
    }
  }

  @Autowired
  private LayerControllerImpl layerControllerImpl;

  @Lazy
  @Autowired
  private ProgramCreatorControllerImpl programCreatorControllerImpl;

  @Autowired
  private AnimationFactory animationFactory;

  @Autowired
  private DBAnimationRepository dbAnimationRepository;

  /**
   * The property is cached even when the repository has no such layer, so it then stays null until
   * set; later calls never query the repository again for that id.
   */
  public Property<DBLayer> getProperty(final String layerId) {
    Property<DBLayer> property = layerPropertyMap.get(layerId);
    if (property == null) {
      property = new SimpleObjectProperty<>();
      dbLayerRepository.findById(layerId).ifPresent(property::setValue);
      layerPropertyMap.put(layerId, property);
    }
    return property;
  }

  /**
   * Clearing the value lets listeners of the layer see its removal, and the parent is then
   * refreshed. A layer never loaded or already null is left alone.
   */
  public void deleteProperty(final String layerId) {
    final var property = layerPropertyMap.get(layerId);
    if (property != null) {
      final var value = property.getValue();
      if (value != null) {
        property.setValue(null);
        updateParentLayer(value);
      }
    }
  }

  /**
   * A layer with an empty parent id hangs directly under its program, so the program layer is the
   * one refreshed.
   */
  public void updateParentLayer(DBLayer layer) {
    String parentId = layer.getParentId();
    if (parentId.isEmpty()) {
      parentId = layer.getProgramId();
    }
    updateLayer(parentId);
  }

  /**
   * Loads the layer if needed and assigns its current value back to the property; for a program
   * layer the creator controller's initProgram runs as well.
   */
  public void updateLayer(String id) {
    System.out.println("updateLayer " + id);
    Property<DBLayer> property = getProperty(id);
    if (property != null) {
      DBLayer value = property.getValue();
      property.setValue(value);
      if (value != null) {
        if (value.isProgram()) {
          programCreatorControllerImpl.initProgram();
        }
      }
    }
  }

  /**
   * The id passed as programId may be any layer: the call builds that layer's own content into a
   * group clipped to the centre rectangle, then adds one nested group per direct child in the same
   * way. Every level's listener handle goes into observerResultList; destroying the returned node
   * ends only this level's listener.
   */
  public AnimatedNode toAnimatedNode(final AnimationSet animationSet, final Context context, final String programId, final List<FX.ObserverResult> observerResultList) {

    final Group group = new Group();
    group.maxHeight(context.getPosition().getContentHeight());
    group.maxWidth(context.getPosition().getContentWidth());
    group.minHeight(context.getPosition().getContentHeight());
    group.minWidth(context.getPosition().getContentWidth());
    group.setClip(context.getPosition().getCenterRect());

    final Property<DBLayer> programProperty = this.getProperty(programId);
    final FX.ObserverResult observerResult = toAnimatedNode(animationSet, group, context, programId, programProperty);
    observerResultList.add(observerResult);

    // Only children whose parent id matches this layer are kept, so a deeper descendant is added
    // by its own parent's call rather than here.
    final List<WebLayer> sorted = layerControllerImpl.getChildrenLayer(programId).stream()
        .filter(Objects::nonNull)
        .filter(e -> e.parentId() != null)
        .filter(e -> programId.equals(e.parentId()))
        .sorted(Comparator.comparingInt(WebLayer::position))
        .toList();
    final List<String> childIds = sorted.stream().map(WebLayer::id).toList();

    for (String childId : childIds) {
      AnimatedNode animatedNode = toAnimatedNode(animationSet, context, childId, observerResultList);
      group.getChildren().add(animatedNode.getNode());
    }

    return new AnimatedNode() {

      @Override
      public Node getNode() {
        return group;
      }

      @Override
      public AnimationSet getAnimationSet() {
        return animationSet;
      }

      @Override
      public void destroy() {
        if (observerResult != null) {
          observerResult.destroy();
        }
      }
    };
  }

  private void fillGeneric(Node node, DBLayer dbLayer) {
    node.setId(dbLayer.getId());
    node.setTranslateX(dbLayer.getTranslateX());
    node.setTranslateY(dbLayer.getTranslateY());
    node.setScaleX(dbLayer.getScale());
    node.setScaleY(dbLayer.getScale());
    node.setRotate(dbLayer.getRotate());
  }

  /**
   * Picks the node class from the layer type. A program layer gets no content node, only the child
   * groups added by toAnimatedNode; a missing layer also yields null.
   */
  private AbstractLayerNode createLayerNode(final Context context, final String programId, final Property<DBLayer> dbLayerProperty) {
    AbstractLayerNode root = null;
    DBLayer dbLayer = dbLayerProperty.getValue();
    if (dbLayer != null) {
      root = switch (dbLayer.getLayerTypeIml()) {
        case TEXT -> new TextLayerNode(context, programId, dbLayerProperty);
        case GROUP -> new GroupLayerNode(context, programId, dbLayerProperty);
        case IMAGE -> new ImageLayerNode(context, programId, dbLayerProperty);
        case VIDEO -> new VideoLayerNode(context, programId, dbLayerProperty);
        case QRCODE -> new QRCodeLayerNode(context, programId, dbLayerProperty);
        case WEBSITE -> new WebLayerNode(context, programId, dbLayerProperty);
        case PROGRAM -> null;
      };
    }
    return root;
  }

  @Nullable
  public FX.ObserverResult toAnimatedNode(final AnimationSet animationSet, final Group root, final Context context, final String programId, final Property<DBLayer> dbLayerProperty) {
    final DBLayer dbLayer = dbLayerProperty.getValue();
    if (dbLayer != null) {
      final AbstractLayerNode layerNode = createLayerNode(context, programId, dbLayerProperty);
      if (layerNode != null) {
        final List<Animation> layerAnimations = new ArrayList<>();
        return FX.addMultiPropListener(true, () -> Exec.ui(() -> {
          // Only the animation group of the previous build is removed, so child layer nodes that
          // the recursive builder added to root stay.
          root.getChildren().removeIf(node -> node.getUserData() == layerNode);
          // The animations of the previous build are stopped and dropped from the set.
          layerAnimations.forEach(Animation::stop);
          animationSet.getChildren().removeAll(layerAnimations);
          layerAnimations.clear();
          final Node content = layerNode.getNode();
          final AnimationSet nodeAnimationSet = layerNode.getAnimationSet();
          animationSet.add(nodeAnimationSet);
          final List<DBAnimation> animations = dbAnimationRepository.findIdByLayerId(dbLayer.getId()).stream()
              .sorted(Comparator.comparingInt(DBAnimation::getPosition)).toList();
          final Group animationLayerGroup = new Group();
          animationLayerGroup.setUserData(layerNode);
          animationLayerGroup.getChildren().add(content);
          animationLayerGroup.setCache(true);
          animations.forEach(animation -> {
            AnimationFactory.get(animationLayerGroup, animation.getAnimation()).ifPresent(layerAnimations::add);
          });
          animationSet.add(layerAnimations);
          // The layer's own content stays below its child layers.
          root.getChildren().add(0, animationLayerGroup);
          root.setCache(true);
        }), dbLayerProperty);
      }
    }
    return null;
  }

  /**
   * Nodes already built keep listening to the old property objects; only later lookups get fresh
   * ones loaded from the repository.
   */
  public void invalidate() {
    layerPropertyMap.clear();
    programUpdateProertyMap.clear();
  }
}
