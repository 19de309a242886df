/*
 * Polls a story server in the background for each registered listener's story. When the returned
 * JSON differs from the last one handled, it downloads each listed image and checks its MD5. It
 * stores each image through the image controller, records the new uuid as a temporary object and
 * passes the images to the listener, newest first. Temporary objects and their cached binaries are
 * deleted at startup and at shutdown. isRunning keeps passes from overlapping, and invalidate
 * resets all shared state.
 */
package de.sollavan.maestro.programs.story;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.sollavan.maestro.configuration.StoryConfiguration;
import de.sollavan.maestro.controller.SimpleImageControllerImpl;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.database.DBTempObject;
import de.sollavan.maestro.model.database.DBTempObjectRepository;

import jakarta.annotation.Nullable;
import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class StoryDownloader {

    public static final String PROGRAM_ID = "Story";

    private final static Logger LOGGER = LoggerFactory.getLogger(StoryDownloader.class);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    @Lazy
    @Autowired
    private SimpleImageControllerImpl simpleImageController;

    /**
     * Story name to the last JSON body handled; it is written only after a change has been fully
     * processed, so a failed pass is retried on the next cycle.
     */
    private final Map<String, String> storynameTolastStoryStringMap = new ConcurrentHashMap<>();
    /**
     * Despite its name, keyed by listener id and then by image name, as filled in
     * downloadInBackground.
     */
    private final Map<String, Map<String, ImageUuidTimeStamp>> storyNameToimageUuidMap = new ConcurrentHashMap<>();

    @Lazy
    @Autowired
    private StoryConfiguration storyConfiguration;

    @Lazy
    @Autowired
    private DBTempObjectRepository dbTempObjectRepository;

    @Lazy
    @Autowired
    private DBBinaryCache dbBinaryCache;


    /**
     * Set for the length of a pass; a call that finds it set returns at once.
     */
    private volatile boolean isRunning = false;
    /**
     * Snapshot-iterated list; registerListener keeps at most one entry per listener id.
     */
    private final List<StoryChangeListener> idChangeListeners = new CopyOnWriteArrayList<>();

    private final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.of(20, ChronoUnit.MINUTES))
            .build();

    /**
     * With the listeners cleared, later passes return at once until a listener registers again.
     * The next fetch of each story then counts as a change.
     */
    public void invalidate() {
        isRunning = false;
        storynameTolastStoryStringMap.clear();
        storyNameToimageUuidMap.clear();
        idChangeListeners.clear();
    }

    /**
     * uuid comes from saving the downloaded bytes; timestamp comes from the story and sets the
     * order.
     */
    public record ImageUuidTimeStamp(String uuid, long timestamp) {
    }

    @PostConstruct
    @PreDestroy
    private void cleandUpCacheDate() {
        try {
            List<DBTempObject> dbTempObjects = dbTempObjectRepository.findAll();

            for (DBTempObject dbTempObject : dbTempObjects) {
                String uuid = dbTempObject.getUuid();
                LOGGER.info("Lösche CacheDaten " + uuid);
                dbBinaryCache.deleteImageOrVideo(uuid);
                dbTempObjectRepository.delete(dbTempObject);
            }
        } catch (Exception e) {
            LOGGER.warn("Fehler in cleandUpCacheDate ", e);
        }
    }
    /**
     * A listener whose getId matches the new one is removed first, so re-registering replaces
     * rather than duplicates.
     */
    public void registerListener(String id, StoryChangeListener storyChangeListener) {

        List<StoryChangeListener> list = idChangeListeners.stream()
                .filter(l -> l.getId().equals(storyChangeListener.getId())).toList();

        list.forEach(idChangeListeners::remove);

        idChangeListeners.add(storyChangeListener);
    }

    public void deregisterListener(String id) {
        idChangeListeners.stream().filter(l -> l.getId().equals(id)).toList().forEach(idChangeListeners::remove);
    }

    /**
     * fixedDelay measures from the end of the previous pass, so a slow pass delays the next one
     * instead of overlapping it.
     */
    @Scheduled(fixedDelay = 10000, initialDelay = 5000)
    public void downloadInBackground() {
        try {

            if (isRunning) {
                return;
            }

            if (idChangeListeners.isEmpty()) {
                return;
            }

            try {
                isRunning = true;

                // Works on a copy, so listeners registered during the pass wait for the next one.
                Collection<StoryChangeListener> storyChangeListeners = idChangeListeners.stream().toList();

                for (StoryChangeListener storyChangeListener : storyChangeListeners) {

                    String storyName = storyChangeListener.getStoryName();

                    try {


                        // A listener with an empty story name is skipped without any request.
                        if (!storyName.isEmpty()) {

                            String urlName = storyConfiguration.getStoryServerUrl() + "/api/maestro/v2/story/";
                            String encodedStoryName = URLEncoder.encode(storyName, StandardCharsets.UTF_8);

                            String storyJsonString = getText(urlName + "?storyname=" + encodedStoryName);

                            // Null means the request threw; nothing is recorded, so the story is
                            // fetched again next cycle.
                            if (storyJsonString == null) {
                                continue;
                            }

                            // The first lookup seeds an empty string. A first non-empty body
                            // therefore counts as a change, while an empty first body matches and
                            // is skipped.
                            if (!storynameTolastStoryStringMap.computeIfAbsent(storyName, x -> "")
                                    .equals(storyJsonString)) {

                                // An empty body is remembered but does not reach the listener,
                                // which keeps its previous images.
                                if (storyJsonString.isEmpty()) {
                                    storynameTolastStoryStringMap.put(storyName, storyJsonString);
                                    continue;
                                }

                                StoryObject storyObject = parseJson(storyJsonString);

                                List<Image> images = storyObject.getImages();

                                Map<String, ImageUuidTimeStamp> imageUuidMap = storyNameToimageUuidMap.computeIfAbsent(storyChangeListener.getId(), x -> new HashMap<>());
                                // Cleared on each change, so images dropped from the story
                                // disappear from the result.
                                imageUuidMap.clear();

                                for (Image image : images) {
                                    String url = urlName + "download/?filename="
                                            + URLEncoder.encode(image.getName(), StandardCharsets.UTF_8)
                                            + "&storyname=" + encodedStoryName;

                                    LOGGER.info("download Image " + url);

                                    // download returns null on a checksum mismatch or an I/O
                                    // error; such an image is left out.
                                    String uuid = download(url, image.getName(), image.getChecksum(), PROGRAM_ID);
                                    if (uuid == null) {
                                        continue;
                                    }

                                    // Recording the uuid lets the startup and shutdown cleanup
                                    // delete the stored image.
                                    DBTempObject entity = new DBTempObject();
                                    entity.setUuid(uuid);
                                    dbTempObjectRepository.save(entity);

                                    // Keyed by image name, so a name listed twice keeps only the
                                    // later download.
                                    imageUuidMap.put(image.getName(), new ImageUuidTimeStamp(uuid, image.getTimestamp()));

                                    LOGGER.info("download Image imagemap" + imageUuidMap.size());

                                }

                                // Newest first: timestamps 100, 300 and 200 are passed on as 300,
                                // 200, 100.
                                List<ImageUuidTimeStamp> sortedImages = imageUuidMap.values().stream().sorted(Comparator.comparingLong(ImageUuidTimeStamp::timestamp).reversed()).toList();

                                // The listener receives only successfully downloaded images.
                                storyChangeListener.onStoryChanged(sortedImages);

                                // Stored only after the listener has been notified; an exception
                                // earlier leaves the old string, so the change is processed again.
                                storynameTolastStoryStringMap.put(storyName, storyJsonString);
                            }
                        }

                    } catch (Exception e) {
                        // Caught per listener, so one failing story does not stop the others.
                        LOGGER.warn("Fehler1 in downloadInBackground", e);
                    }
                }
            } finally {
                // Reset even after an exception, so the next scheduled pass can run.
                isRunning = false;
            }
        } catch (Exception e) {
            LOGGER.warn("Fehler2 in downloadInBackground", e);
        }
    }

    public StoryObject parseJson(String jsonString) throws JsonProcessingException {
        return OBJECT_MAPPER.readValue(jsonString, StoryObject.class);
    }

    /**
     * Returns the body whatever the HTTP status; only an exception gives null.
     */
    public String getText(String urlName) {

        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(urlName)).build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            return response.body();
        } catch (Exception e) {
            LOGGER.error("Fehler beim Textdownload von " + urlName + " " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Hex MD5 of the data, 32 digits with leading zeros. If MD5 is unavailable, a random UUID is returned, which cannot match,
     * so the download is rejected.
     */
    private String getCheckSum(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(data);
            BigInteger bigInt = new BigInteger(1, hash);
            // Lower-case hex; the checksum expected by download must use the same form to match.
            return String.format("%032x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(" Fehler in getCheckSum ", e);
        }
        return UUID.randomUUID().toString();
    }

    @Nullable
    public String download(String urlName, String outputFileName, String md5, String programId) {
        try {
            URL url = new URL(urlName);

            Path target = Path.of(outputFileName);

            LOGGER.info("download von " + url + " nach " + target);

            try (InputStream in = url.openStream()) {

                byte[] bytes = in.readAllBytes();

                if (!getCheckSum(bytes).equals(md5)) {
                    LOGGER.warn("fehler beim checksum von " + urlName + " nach " + outputFileName);
                    return null;
                }

                return simpleImageController.saveImage(bytes, outputFileName, programId);
            }
        } catch (IOException e) {
            LOGGER.error("fehler beim download von " + urlName + " nach " + outputFileName, e);
            return null;
        }
    }
}
