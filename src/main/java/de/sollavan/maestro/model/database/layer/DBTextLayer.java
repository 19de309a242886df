/*
 * Entity subclass for text layers: it reports LayerType.TEXT, and its constructors either copy a
 * web layer through DBLayer or leave defaults for JPA.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;

import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

@Entity
public class DBTextLayer extends DBLayer {

    public DBTextLayer(WebLayer webLayer) {
        super(webLayer);
    }

    public DBTextLayer() {
    }

    @Override
    @Transient
    public LayerType getLayerTypeIml() {
        return LayerType.TEXT;
    }
}
