/*
 * Holds the child layers of "SPONSOR" from the layer controller as one observable list, loaded
 * once after construction and sorted by position, for callers that listen to the property.
 */
package de.sollavan.maestro.model;

import de.sollavan.maestro.controller.LayerControllerImpl;
import de.sollavan.maestro.model.web.WebLayer;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class Sponsors {
    @Lazy
    @Autowired
    private LayerControllerImpl layerController;
    private final ObjectProperty<List<WebLayer>> webSponsorObjectProperty
            = new SimpleObjectProperty<>(new ArrayList<>());

    @PostConstruct
    public void init() {
        // The lazy controller proxy is resolved here; toList gives an unmodifiable list, so
        // changes must set a new list rather than edit this one.
        final List<WebLayer> sponsor = layerController.getChildrenLayer("SPONSOR")
                .stream()
                .sorted(Comparator.comparingInt(WebLayer::position))
                .toList();
        webSponsorObjectProperty.setValue(sponsor);
    }

    public ObjectProperty<List<WebLayer>> getWebSponsorObjectProperty() {
        return webSponsorObjectProperty;
    }

    /**
     * Only removes a binding so the property can be set again; the current list stays and is not
     * reloaded.
     */
    public void invalidate() {
        webSponsorObjectProperty.unbind();
    }
}
