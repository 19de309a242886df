/*
 * Entity subclass for QR-code layers: it reports LayerType.QRCODE, and its constructors either
 * copy a web layer through DBLayer or leave defaults for JPA.
 */
package de.sollavan.maestro.model.database.layer;

import de.sollavan.maestro.model.web.WebLayer;

import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

@Entity
public class DBQRCodeLayer extends DBLayer {

    public DBQRCodeLayer(WebLayer webLayer) {
        super(webLayer);
    }

    public DBQRCodeLayer() {
    }

    @Override
    @Transient
    public LayerType getLayerTypeIml() {
        return LayerType.QRCODE;
    }
}
