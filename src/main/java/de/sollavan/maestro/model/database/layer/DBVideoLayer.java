/*
 * Entity subclass for video layers: it reports LayerType.VIDEO, and its constructors either copy a
 * web layer through DBLayer or leave defaults for JPA.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;

import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

@Entity
public class DBVideoLayer extends DBLayer {

    public DBVideoLayer(WebLayer webLayer) {
        super(webLayer);
    }

    public DBVideoLayer() {
    }

    @Override
    @Transient
    public LayerType getLayerTypeIml() {
        return LayerType.VIDEO;
    }
}
