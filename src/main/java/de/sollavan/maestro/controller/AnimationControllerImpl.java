/*
 * Serves the animation endpoints from the DBAnimationRepository and keeps the on-screen layers in
 * sync. After every add or delete it looks up the animation's layer through LayerFactory and asks
 * the factory to update that layer's parent. New animations are always appended after the layer's
 * current highest position.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.animation.AnimationId;
import de.sollavan.maestro.model.database.DBAnimation;
import de.sollavan.maestro.model.database.DBAnimationRepository;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.web.WebAnimation;
import de.sollavan.maestro.programs.layer.LayerFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.Property;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;

@Controller
public class AnimationControllerImpl implements AnimationController {

    @Autowired
    private DBAnimationRepository dbAnimationRepository;

    /**
     * Lazy, so a proxy is injected and the real factory is resolved on first use.
     */
    @Lazy
    @Autowired
    private LayerFactory layerFactory;

    @Override
    public List<String> getAllAnimationIds() {
        // Names are listed in enum declaration order.
        return Arrays.stream(AnimationId.values()).map(Enum::name).toList();
    }

    @Override
    public List<WebAnimation> getAnimations(String id) {
        // Sorted in memory by position, so the order does not depend on how the repository returns
        // rows.
        return dbAnimationRepository.findIdByLayerId(id).stream().sorted(Comparator.comparingInt(DBAnimation::getPosition))
                .map(a -> new WebAnimation(a.getId(), a.getLayerId(), a.getPosition(), a.getAnimation())).toList();
    }

    @Override
    public WebAnimation addAnimations(PostAnimation animation) {
        WebAnimation webAnimation = animation.animation();
        // Appends at the end: positions 0, 1 and 3 give 4, and a layer without animations gives -1
        // + 1 = 0. The read and the save are separate steps, so two concurrent adds can compute
        // the same position.
        int max = getAnimations(webAnimation.layerId()).stream().mapToInt(WebAnimation::position).max().orElse(-1);
        DBAnimation dbAnimation = new DBAnimation();
        // The id is copied from the request, so what save does with it depends on whether a row
        // with that id exists.
        dbAnimation.setId(webAnimation.id());
        dbAnimation.setPosition(max + 1);
        dbAnimation.setLayerId(webAnimation.layerId());
        dbAnimation.setAnimation(webAnimation.animation());
        DBAnimation saved = dbAnimationRepository.save(dbAnimation);
        // a new animation requires the parent layer to be reloaded
        Property<DBLayer> property = layerFactory.getProperty(dbAnimation.getLayerId());
        String parentId = property.getValue().getParentId();
        layerFactory.updateLayer(parentId);
        return new WebAnimation(saved.getId(), saved.getLayerId(), saved.getPosition(), saved.getAnimation());
    }

    @Override
    public String removeAnimation(int id) {
        // An unknown id leaves everything unchanged and still returns "ok".
        Optional<DBAnimation> found = dbAnimationRepository.findById(id);
        if (found.isPresent()) {
            DBAnimation dbAnimation = found.get();
            // The parent id is read while the animation still exists, because it is taken from the
            // animation's own layer id.
            Property<DBLayer> property = layerFactory.getProperty(dbAnimation.getLayerId());
            String parentId = property.getValue().getParentId();
            // The row is deleted before the parent is reloaded, so the reload no longer finds it.
            dbAnimationRepository.delete(dbAnimation);
            layerFactory.updateLayer(parentId);
        }
        return "ok";
    }
}
