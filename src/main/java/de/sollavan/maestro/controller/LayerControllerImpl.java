/*
 * Implements the layer API on the layer repository. After each change it notifies the
 * LayerFactory, which keeps one property per layer plus per-program and per-parent refresh hooks.
 * Most writes follow the same order: change the DBLayer, save it, push it into the layer's
 * property, then refresh the program or parent. Removing a subtree also clears binary cache
 * entries. Any change touching a child of the "SPONSOR" parent re-initialises Sponsors. The
 * factory, cache and sponsors are injected lazily.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Sponsors;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.database.layer.DBGroupLayer;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.database.layer.DBProgramLayer;
import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.programs.layer.LayerFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.Property;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class LayerControllerImpl implements LayerController {

    @Autowired
    private DBLayerRepository dbLayerRepository;

    @Lazy
    @Autowired
    private LayerFactory layerFactory;

    @Lazy
    @Autowired
    private DBBinaryCache dbBinaryCache;

    @Lazy
    @Autowired
    private Sponsors sponsors;

    @Override
    public List<WebLayer> getChildrenLayer(String parentId) {
        // Scans every layer in the repository and keeps those whose parent id equals parentId.
        // Sorting is by position descending, so positions 2, 0, 5 come back as 5, 2, 0.
        List<WebLayer> webLayers = dbLayerRepository
                .findAll()
                .stream()
                .filter(l -> parentId.equals(l.getParentId()))
                .map(DBLayer::toWebLayer)
                .sorted(Comparator.comparingInt(WebLayer::position).reversed())
                .toList();
        return webLayers;
    }

    @Override
    public WebLayer getLayer(String id) {
        // The reference carries the result out of the lambda; it stays null when no layer has this
        // id.
        AtomicReference<WebLayer> webLayer = new AtomicReference<>(null);
        dbLayerRepository
                .findById(id)
                .stream()
                .findAny()
                .ifPresent(layer -> webLayer.set(layer.toWebLayer()));
        return webLayer.get();
    }

    @Override
    public WebLayer deleteLayer(String id) {

        // Filled only when the requested layer itself is found in the subtree.
        AtomicReference<WebLayer> parent = new AtomicReference<>(null);
        // Contains the root itself. It holds null when the id is unknown, which is removed here.
        Set<WebLayer> toRemove = getAllLayerRecursive(id);
        toRemove.remove(null);

        toRemove
                .stream()
                .filter(Objects::nonNull)
                .filter(w -> w.id().equals(id))
                .findFirst()
                .ifPresent(deletedLayer -> parent.set(getLayer(deletedLayer.parentId())));

        // The ids of the whole subtree; each layer's factory property is dropped.
        List<String> ids = toRemove.stream().map(WebLayer::id).toList();
        ids.forEach(layerFactory::deleteProperty);

        // Image and video layers keep their media key in src, so those entries are removed from
        // the binary cache. Every layer id is also removed as a key, covering entries stored under
        // the layer id.
        List<String> srcList = toRemove.stream().filter(w -> w.layerType().equals("DBImageLayer") || w.layerType().equals("DBVideoLayer")).map(w -> w.src()).toList();

        srcList.forEach(dbBinaryCache::deleteImageOrVideo);
        ids.forEach(dbBinaryCache::deleteImageOrVideo);

        // Refreshes the program of one element of the subtree; the set has no defined order, so it
        // is whichever one the HashSet yields first.
        toRemove
                .stream().findFirst()
                .ifPresent(webLayer -> layerFactory.updateProgramProperty(webLayer.programId()));

        Optional.ofNullable(parent.get())
                .ifPresent(p -> layerFactory.updateLayer(p.id()));
        // Repository rows are deleted only after the properties, cache entries and refreshes above
        // have been handled; an unknown id leaves the set empty, so nothing is deleted and null is
        // returned.
        updateSponsoresIfNeeded(toRemove);
        dbLayerRepository.deleteAllById(ids);
        return parent.get();
    }

    /**
     * Calls Sponsors.init at most once per call, as soon as any given layer hangs directly under
     * the parent id "SPONSOR".
     */
    private void updateSponsoresIfNeeded(Collection<WebLayer> webLayers) {

        for (WebLayer webLayer : webLayers) {
            if ("SPONSOR".equals(webLayer.parentId())){
                sponsors.init();
                 return;
            }
        }
    }

    /**
     * Collects the layer and all of its descendants depth-first. Each node costs one getLayer and
     * one full repository scan. An unknown id contributes null to the set, and duplicates collapse
     * through equals.
     */
    public Set<WebLayer> getAllLayerRecursive(String id) {
        Set<WebLayer> result = new HashSet<>();

        WebLayer layer = getLayer(id);
        result.add(layer);
        for (WebLayer childLayer : getChildrenLayer(id)) {
            result.addAll(getAllLayerRecursive(childLayer.id()));
        }
        return result;
    }

    @Override
    public WebLayer addLayer(LayerController.PostLayer layer) {
        WebLayer newLayer = layer.layer();
        String parentId = newLayer.parentId();
        WebLayer parent = getLayer(parentId);

        // If the requested parent is neither a program nor a group layer, it cannot hold children.
        // The new layer then becomes its sibling: adding under an image inside group G attaches to
        // G. An unknown parent id is kept as given.
        if (parent != null) {
            String parentType = parent.layerType();

            if (!parentType.equals(DBProgramLayer.class.getSimpleName()) && !parentType.equals(DBGroupLayer.class.getSimpleName())) {
                parentId = parent.parentId();
            }
        }

        DBLayer dbLayer = DBLayer.toDBLayer(newLayer);

        boolean isProgram = false;
        // A new program layer, recognised by an empty id, gets a fresh UUID. That UUID serves as
        // both its id and its program id, so the program is its own root, and its name is taken
        // from its program type.
        if (newLayer.layerType().equals(DBProgramLayer.class.getSimpleName()) && newLayer.id().isEmpty()) {
            String id = UUID.randomUUID().toString();
            dbLayer.setId(id);
            dbLayer.setProgramId(id);
            dbLayer.setName(dbLayer.getProgramType());
            dbLayer.setProgramType(dbLayer.getProgramType());
            dbLayer.setLayerType(DBProgramLayer.class.getSimpleName());
            isProgram = true;
        }
        dbLayer.setParentId(parentId);
        Integer order = null;
        // Programs go below the smallest sibling position and all others above the largest. With
        // siblings at 0, 1, 2, a program gets -1 and any other layer gets 3. With no siblings they
        // get -1 and 0.
        if (isProgram) {
            order = getChildrenLayer(parentId).stream().map(WebLayer::position).reduce(Integer::min).orElse(0) - 1;
        } else {
            order = getChildrenLayer(parentId).stream().map(WebLayer::position).reduce(Integer::max).orElse(-1) + 1;
        }
        dbLayer.setPosition(order);

        // The saved entity is used from here on because it carries the stored id. Its property is
        // set before the program and parent refreshes so they see the new layer.
        DBLayer saved = dbLayerRepository.save(dbLayer);
        layerFactory.getProperty(saved.getId()).setValue(saved);
        layerFactory.updateProgramProperty(saved.getProgramId());
        layerFactory.updateParentLayer(saved);


        WebLayer webLayer = saved.toWebLayer();
        updateSponsoresIfNeeded(List.of(webLayer));
        return webLayer;
    }

    @Override
    public String moveUp(String id) {
        return move(id, true);
    }

    @Override
    public String moveDown(String id) {
        return move(id, false);
    }

    /**
     * Swaps the positions of the layer and its neighbour in the descending children list. Up steps
     * to the previous index and down to the next, wrapping at both ends. With positions [5, 3, 1],
     * moving the layer at 3 up swaps it with 5. Moving the layer at 5 up wraps to the end and
     * swaps it with 1. A layer without siblings is left unchanged.
     */
    private String move(String id, boolean isUp) {

        WebLayer layer = getLayer(id);
        List<WebLayer> childrenLayer = getChildrenLayer(layer.parentId());
        if (childrenLayer.size() > 1) {
            // indexOf relies on the WebLayer read by getLayer being equal to its entry in the
            // children list.
            int index = childrenLayer.indexOf(layer);
            if (index != -1) {
                int operator = 1;
                if (isUp) {
                    operator = -1;
                }
                int min = 0;
                int max = childrenLayer.size() - 1;
                int nextIndex = index + operator;

                if (nextIndex > max) {
                    nextIndex = min;
                } else if (nextIndex < min) {
                    nextIndex = max;
                }

                WebLayer otherWebLayer = childrenLayer.get(nextIndex);
                DBLayer otherDbLayer = dbLayerRepository.findById(otherWebLayer.id()).get();

                DBLayer dbLayer = dbLayerRepository.findById(layer.id()).get();
                dbLayer.setPosition(otherDbLayer.getPosition());
                // Takes the old position from the list snapshot, because dbLayer's position was
                // already overwritten on the previous line.
                otherDbLayer.setPosition(childrenLayer.get(index).position());

                dbLayerRepository.saveAll(List.of(dbLayer, otherDbLayer));
                String layerToUpdate = layer.parentId();
                // A top-level layer has an empty parent id, so the layer itself is refreshed
                // instead of a parent.
                if (layerToUpdate.isEmpty()) {
                    layerToUpdate = layer.id();
                }
                layerFactory.updateLayer(layerToUpdate);
                // Setting the program property to the current time acts as a change signal for
                // that program.
                layerFactory.getProgramProperty(layer.programId()).setValue(System.currentTimeMillis());

                // The neighbour shares the moved layer's parent, so checking it covers the sponsor
                // case for both.
                updateSponsoresIfNeeded(List.of(otherWebLayer));
            }
        }
        return "OK";
    }

    @Override
    public String setLayerStringValue(LayerController.PostLayerStringValue postLayer, String id, String key) {

        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> {
                    // Saving and notifying happen only when the layer reports a real change, so
                    // rewriting the same value triggers no refresh.
                    boolean hasChanged = dbLayer.updateStringValue(key, postLayer.text());
                    if (hasChanged) {
                        DBLayer saved = dbLayerRepository.save(dbLayer);

                        Property<DBLayer> property = layerFactory.getProperty(id);
                        property.setValue(dbLayer);
                        // Background changes, matched case-insensitively, also affect how the
                        // program and parent are drawn, so those are refreshed too.
                        if (key.equalsIgnoreCase("background") || key.equalsIgnoreCase("backgroundcolor")) {
                            layerFactory.updateProgramProperty(saved.getProgramId());
                            layerFactory.updateParentLayer(saved);
                        }
                    }
                });

        // Reads back from the repository, so an unknown id returns "" rather than the submitted
        // text.
        return getLayerStringValue(id, key);
    }

    @Override
    public String getLayerStringValue(String id, String key) {
        // Defaults to "" when the layer or the key is missing.
        AtomicReference<String> value = new AtomicReference<>("");
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> dbLayer.getStringValue(key).ifPresent(value::set));
        return value.get();
    }

    @Override
    public Long setLayerTimestampValue(LayerController.PostTimestampValue longValue, String id, String key) {
        // Only a changed value is saved and pushed to the layer's property; no program or parent
        // refresh follows.
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> {
                    boolean hasChanged = dbLayer.updateLongValue(key, longValue.longValue());
                    if (hasChanged) {
                        dbLayerRepository.save(dbLayer);
                        Property<DBLayer> property = layerFactory.getProperty(id);
                        property.setValue(dbLayer);
                    }
                });
        return getLayerTimestampValue(id, key);
    }

    @Override
    public Long getLayerTimestampValue(String id, String key) {
        // Defaults to 0 when the layer or the key is missing.
        AtomicReference<Long> value = new AtomicReference<Long>(0L);
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> dbLayer.getLongValue(key).ifPresent(value::set));
        return value.get();
    }

    @Override
    public String setLayerDoubleValue(LayerController.PostLayerDoubleValue postLayer, String id,
                                      String key) {
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> {
                    boolean hasChanged = dbLayer.updateDoubleValue(key, postLayer.doubleValue());
                    if (hasChanged) {
                        dbLayerRepository.save(dbLayer);
                        Property<DBLayer> property = layerFactory.getProperty(id);
                        property.setValue(dbLayer);
                    }
                });
        // The read-back double is returned as text, for example 1.5 as "1.5", or "0.0" when
        // absent.
        return String.valueOf(getLayerDoubleValue(id, key));
    }

    @Override
    public double getLayerDoubleValue(String id, String key) {
        // Defaults to 0.0 when the layer or the key is missing.
        AtomicReference<Double> value = new AtomicReference<Double>(0.);
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> dbLayer.getDoubleValue(key).ifPresent(value::set));
        return value.get();
    }

    @Override
    public boolean setLayerBooleanValue(LayerController.PostLayerBooleanValue postLayer, String id,
                                        String key) {
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> {
                    // As with the other setters, unchanged values are neither saved nor
                    // propagated.
                    boolean hasChanged = dbLayer.updateBooleanValue(key, postLayer.booleanValue());
                    if (hasChanged) {
                        dbLayerRepository.save(dbLayer);
                        Property<DBLayer> property = layerFactory.getProperty(id);
                        property.setValue(dbLayer);
                    }
                });
        return getLayerBooleanValue(id, key);
    }

    @Override
    public boolean getLayerBooleanValue(String id, String key) {
        // Defaults to false when the layer or the key is missing.
        AtomicBoolean value = new AtomicBoolean(false);
        dbLayerRepository
                .findById(id)
                .ifPresent(dbLayer -> dbLayer.getBooleanValue(key).ifPresent(value::set));
        return value.get();
    }
}
