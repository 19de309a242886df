/*
 * Caches media width and height per internal id in memory and falls back to the database on a
 * miss. getMediaMetadata consults the map first. It then asks the binary cache whether the object
 * exists, and only then queries width and height from the repository. addMetadata fills the same
 * map and invalidate empties it.
 */
package de.sollavan.maestro.persistence;

import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.database.DBBinaryObjectRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class MediaMetadataService {

    @Lazy
    @Autowired
    private DBBinaryObjectRepository dbBinaryObjectRepository;
    @Lazy
    @Autowired
    private DBBinaryCache binaryCache;
    private final Map<String, MediaMetaData> cacheMap = new ConcurrentHashMap<>();

    public void addMetadata(String uuid, MediaMetaData mediaMetaData) {
        cacheMap.put(uuid, mediaMetaData);
    }

    /**
     * uuid must not be null, because ConcurrentHashMap rejects null keys. An unknown id gives 0 by
     * 0 and is not cached, so it is looked up again on the next call.
     */
    public MediaMetaData getMediaMetadata(String uuid) {
        MediaMetaData mediaMetaData = cacheMap.get(uuid);
        if (mediaMetaData != null) {
            return mediaMetaData;
        }
        if (binaryCache.existDBBinaryObjectByInternalId(uuid)) {
            mediaMetaData = getMediaDimention(uuid);
            cacheMap.put(uuid, mediaMetaData);
            return mediaMetaData;
        }
        return new MediaMetaData(0, 0);
    }

    private MediaMetaData getMediaDimention(String internalUUID) {
        if (internalUUID == null) {
            return new MediaMetaData(0, 0);
        }

        int w = 0;
        int h = 0;

        // Height is queried only when a width exists, and a missing value stays 0; for example,
        // width 640 with no height yields 640 by 0.
        Integer mediaWidth = dbBinaryObjectRepository.getMediaWidth(internalUUID);
        if (mediaWidth != null) {
            w = mediaWidth;
            Integer mediaHeight = dbBinaryObjectRepository.getMediaHeight(internalUUID);
            if (mediaHeight != null) {
                h = mediaHeight;
            }
        }
        return new MediaMetaData(w, h);
    }

    public void invalidate() {
        cacheMap.clear();
    }

}
