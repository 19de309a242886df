/*
 * Answers media requests from the binary cache. Both public methods go through one helper, which
 * checks that the id exists before it reads the bytes, and the two differ only in the content type
 * they set.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.database.DBBinaryCache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Answers the stored bytes of an image or video from the DBBinaryCache. An unknown id gives not
 * found with no body.
 */
@Component
public class MediaControllerImpl implements MediaController {

    @Autowired
    private DBBinaryCache dbBinaryCache;

    @Override
    public ResponseEntity<byte[]> getImage(String internalUuid) {
        // The content type is fixed to PNG here and is not taken from the stored object's
        // mineType.
        return answer(internalUuid, MediaType.IMAGE_PNG);
    }

    @Override
    public ResponseEntity<byte[]> getVideo(String internalUuid) {
        // Videos are sent as a plain byte stream, whatever format the stored bytes have.
        return answer(internalUuid, MediaType.APPLICATION_OCTET_STREAM);
    }

    private ResponseEntity<byte[]> answer(String internalUuid, MediaType mediaType) {
        // An unknown id ends here with 404 and no body; the bytes are read only after this check
        // passes.
        if (!dbBinaryCache.existDBBinaryObjectByInternalId(internalUuid)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok().contentType(mediaType).body(dbBinaryCache.getDBBinaryObjectByInternalId(internalUuid));
    }
}
