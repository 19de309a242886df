package de.sollavan.maestro.controller;

import org.springframework.http.ResponseEntity;

/**
 * Liefert gespeicherte Bilder und Videos über ihre interne Id.
 */
public interface MediaController {

    ResponseEntity<byte[]> getImage(String internalUuid);

    ResponseEntity<byte[]> getVideo(String internalUuid);
}
