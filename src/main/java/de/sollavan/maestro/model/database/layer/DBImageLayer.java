/*
 * Entity subclass for image layers: it reports LayerType.IMAGE, and its constructors either copy a
 * web layer through DBLayer or leave defaults for JPA.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;

import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

@Entity
public class DBImageLayer extends DBLayer {

    public DBImageLayer(WebLayer webLayer) {
        super(webLayer);
    }

    public DBImageLayer() {
    }

    @Override
    @Transient
    public LayerType getLayerTypeIml() {
        return LayerType.IMAGE;
    }
}
