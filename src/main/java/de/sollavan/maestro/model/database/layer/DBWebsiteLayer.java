/*
 * Entity subclass for website layers: it reports LayerType.WEBSITE, and its constructors either
 * copy a web layer through DBLayer or leave defaults for JPA.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;

import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

@Entity
public class DBWebsiteLayer extends DBLayer {

    public DBWebsiteLayer(WebLayer webLayer) {
        super(webLayer);
    }

    public DBWebsiteLayer() {
    }

    @Override
    @Transient
    public LayerType getLayerTypeIml() {
        return LayerType.WEBSITE;
    }
}
