package de.sollavan.maestro.controller;

import org.springframework.http.ResponseEntity;

/**
 * Serves stored images and videos by their internal id.
 */
public interface MediaController {

    ResponseEntity<byte[]> getImage(String internalUuid);

    ResponseEntity<byte[]> getVideo(String internalUuid);
}
