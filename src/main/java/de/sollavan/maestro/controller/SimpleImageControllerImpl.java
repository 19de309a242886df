/*
 * Implements the image and video endpoints by mapping a program id to the media id held in its
 * layer's src field. Uploaded bytes are stored in the binary cache and the layer is rebound to
 * them, and each image keeps a converter list ordered by position. Each change to media or
 * converters calls initProgram on the program creator, and uploads then call
 * switchProgramIfNeeded. Image uploads are re-encoded to PNG unless the name ends in .png. A
 * video's dimensions are read by loading a temporary copy into a JavaFX media player.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.database.DBImageConverter;
import de.sollavan.maestro.model.database.DBImageConverterRepository;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.ui.converter.ImageConverterId;
import de.sollavan.maestro.model.web.WebConverter;
import de.sollavan.maestro.model.web.WebImageConverter;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.preview.SnapshotRecorder;
import de.sollavan.maestro.util.Exec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.multipart.MultipartFile;

@Component
public class SimpleImageControllerImpl implements SimpleImageController{

    @Autowired
    private DBBinaryCache dbBinaryCache;

    @Autowired
    private DBLayerRepository dbLayerRepository;

    @Autowired
    private ProgramCreatorControllerImpl programCreatorControllerImpl;

    @Autowired
    private MediaController mediaController;

    @Autowired
    private DBImageConverterRepository dbImageConverterRepository;

    @Autowired
    private SnapshotRecorder snapshotRecorder;

    @Override
    public ResponseEntity<byte[]> getVideo(final String id) {
        final String internalId = this.getInternalVideoIdForProgramId(id);
        return this.mediaController.getVideo(internalId);
    }

    /**
     * Resolves the program id first; the cache returns an existing file for that media id or
     * creates one.
     */
    public MetaFile getVideoFile(final String programId) {
        return this.dbBinaryCache.getOrCreateCacheFiletByInternalId(getInternalVideoIdForProgramId(programId));
    }

    public MetaFile getImageFile(final String programId) {
        return this.dbBinaryCache.getOrCreateCacheFiletByInternalId(getInternalImageIdForProgramId(programId));
    }

    /**
     * Answers the src of the layer whose id is programId, and programId itself when no such layer
     * exists or its src is null. A stored media id can therefore be passed straight through: "abc"
     * with no layer "abc" yields "abc".
     */
    public String getInternalVideoIdForProgramId(final String programId) {
        final AtomicReference<String> internalId = new AtomicReference<>(null);
        this.dbLayerRepository.findById(programId).ifPresent(dbLayer -> {
            internalId.set(dbLayer.getSrc());
        });
        if (internalId.get() == null) {
            internalId.set(programId);
        }
        return internalId.get();
    }

    /**
     * Images and videos share one mapping because a layer's src holds either kind.
     */
    public String getInternalImageIdForProgramId(final String programId) {
        return getInternalVideoIdForProgramId(programId);
    }

    @Override
    public ResponseEntity<byte[]> getImage(final String id) {
        final String internalId = getInternalImageIdForProgramId(id);
        return this.mediaController.getImage(internalId);
    }

    @Override
    public ResponseEntity<byte[]> getSnapshot(final String programId) {
        // A missing file and a failed read both give 404, and any file found is served as PNG.
        final File file = this.snapshotRecorder.getFileForProgramId(programId);
        if (!file.isFile()) {
            return ResponseEntity.notFound().build();
        }
        try {
            return ResponseEntity.ok().contentType(MediaType.IMAGE_PNG).body(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return ResponseEntity.notFound().build();
        }
    }

    @Override
    public void uploadImage(final MultipartFile file, String programId) {

        // An empty upload returns without storing anything or reinitializing the program.
        if (!file.isEmpty()) {

            try {
                String originalFilename = file.getOriginalFilename();
                saveImage(file.getBytes(), originalFilename, programId);

                // Runs after saveImage has stored the bytes and rebound the layer, so initProgram
                // sees the new src before the switch.
                this.programCreatorControllerImpl.initProgram();
                this.programCreatorControllerImpl.switchProgramIfNeeded(programId);
            } catch (IOException e) {
                // Also carries the IOException that saveImage throws for bytes no ImageIO reader
                // can decode.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Returns the new cache id. The layer named by programId is rebound only when it exists;
     * otherwise the stored media stays unattached and only the id is returned.
     */
    public String saveImage(byte[] bytes, String originalFilename, String programId) throws IOException {
        if (originalFilename == null) {
            originalFilename = "";
        }
        // The ending keeps its dot: "photo.JPG" gives ".JPG" and is converted, "a.PNG" passes the
        // case-insensitive check, and a name with no dot gives "" and is converted.
        final int index = originalFilename.lastIndexOf(".");
        String fileEnding = index >= 0 ? originalFilename.substring(index) : "";


        //read image to get its dimensions
        final BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
        // ImageIO.read returns null when no registered reader accepts the bytes.
        if (bufferedImage == null) {
            throw new IOException("Kein lesbares Bild: " + originalFilename);
        }
        final int height = bufferedImage.getHeight();
        final int width = bufferedImage.getWidth();

        // Width and height were already taken from the decoded image, so re-encoding leaves them
        // unchanged.
        if(!fileEnding.equalsIgnoreCase(".png")) {
            //convert image to png
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", output);
            bytes = output.toByteArray();
        }

        // The original filename is stored even when the bytes were converted to PNG.
        final String storedInternalUuid = this.dbBinaryCache.storeImageOrVideo(originalFilename, bytes, width, height);
        this.dbLayerRepository.findById(programId).ifPresent(dbLayer -> {
            //bei replace delete alte video/image
            this.dbBinaryCache.deleteImageOrVideo(dbLayer.getSrc());
            //and reset dbLayer
            dbLayer.setSrc(storedInternalUuid);
            this.dbLayerRepository.save(dbLayer);
        });
        return storedInternalUuid;
    }

    @Override
    public List<WebImageConverter> getImageConverter(final String imageId)
    {
        // Converters are stored under the resolved media id, so a program id must be resolved
        // before the lookup.
        final String internalVideoIdForProgramId = getInternalVideoIdForProgramId(imageId);
        return dbImageConverterRepository.findIdByImageId(internalVideoIdForProgramId).stream().sorted(Comparator.comparingInt(DBImageConverter::getPosition))
                .map(i -> new WebImageConverter(i.getId(), i.getImageId(), i.getPosition(), i.getConverter()))
                .toList();
    }

    @Override
    public List<WebConverter> getAllImageConverters()
    {
        // One entry per ImageConverterId constant, in declaration order.
        return Arrays.stream(ImageConverterId.values()).map(i -> new WebConverter(i.getId(), i.getName())).toList();
    }

    @Override
    public String addImageConverter(@RequestBody PostImageConverter imageConverter)
    {
        final WebImageConverter webImageConverter = imageConverter.imageConverter();
        // Appends after the highest position. Example: positions 0, 1, 2 give 3. With no
        // converters the result is 0.
        final int position = this.getImageConverter(webImageConverter.imageId()).stream().mapToInt(WebImageConverter::position).max().orElse(-1) + 1;

        final DBImageConverter dbImageConverter = new DBImageConverter();
        dbImageConverter.setPosition(position);
        // Uses the same resolved id that the position lookup used, so the new entry joins that
        // list.
        final String internalVideoIdForProgramId = getInternalVideoIdForProgramId(webImageConverter.imageId());
        dbImageConverter.setImageId(internalVideoIdForProgramId);
        dbImageConverter.setConverter(webImageConverter.converter());
        dbImageConverterRepository.save(dbImageConverter);
        this.programCreatorControllerImpl.initProgram();
        return "ok";
    }

    @Override
    public String removeImageConverter(int id)
    {
        Optional<DBImageConverter> optional = dbImageConverterRepository.findById(id);
        List<DBImageConverter> updatePositionList = new ArrayList<>();
        // An unknown id changes nothing and still answers "ok".
        if (optional.isPresent())
        {
            DBImageConverter toDelete = optional.get();
            int position = 0;
            // Renumbering closes the gap and any older gaps. Example: positions 0, 1, 2, 5 with 1
            // deleted become 0, 1, 2.
            List<DBImageConverter> list = dbImageConverterRepository.findIdByImageId(toDelete.getImageId()).stream().sorted(Comparator.comparingInt(DBImageConverter::getPosition)).toList();
            for (DBImageConverter dbImageConverter : list)
            {
                if (dbImageConverter.getId() != toDelete.getId())
                {
                    dbImageConverter.setPosition(position);
                    updatePositionList.add(dbImageConverter);
                    position++;
                }
            }
            dbImageConverterRepository.delete(toDelete);
            // Deleting first keeps the removed row out of the saved list; every other converter of
            // the image is saved with its new position.
            dbImageConverterRepository.saveAll(updatePositionList);
            this.programCreatorControllerImpl.initProgram();
        }

        return "ok";
    }

    @Override
    public String moveConverterUp(int id)
    {
        return moveConverter(id, false);
    }

    @Override
    public String moveConverterDown(int id)
    {
        return moveConverter(id, true);
    }

    /**
     * Swaps a converter's position with its neighbor, going +1 for down and -1 for up and wrapping
     * at the ends. With max 2, down from 2 gives 0 and up from 0 gives 2. When no converter holds
     * the target position, as with a gap, nothing is saved and initProgram is not called.
     */
    private String moveConverter(int id, boolean isDown)
    {
        Optional<DBImageConverter> optional = dbImageConverterRepository.findById(id);
        if (optional.isEmpty())
        {
            return "nothing to do";
        }
        DBImageConverter converter = optional.get();

        List<DBImageConverter> converters = this.dbImageConverterRepository.findIdByImageId(converter.getImageId());
        if (!converters.isEmpty())
        {
            // The list is known to be non-empty here, so getAsInt cannot fail.
            int max = converters.stream().mapToInt(DBImageConverter::getPosition).max().getAsInt();
            final int position = converter.getPosition();
            int operator = 1;
            if (!isDown)
            {
                operator = -1;
            }

            int nextIndex = position + operator;
            if (nextIndex > max)
            {
                nextIndex = 0;
            }
            else if (nextIndex < 0)
            {
                nextIndex = max;
            }
            final int otherPosition = nextIndex;
            // When several converters share the target position, only the first found is swapped.
            final Optional<DBImageConverter> otherOpt = converters.stream().filter(c -> c.getPosition() == otherPosition).findFirst();

            if (otherOpt.isPresent())
            {
                DBImageConverter otherConverter = otherOpt.get();
                // Both rows are read again by id and saved in one saveAll, so the two positions
                // are exchanged together.
                DBImageConverter otherStored = this.dbImageConverterRepository.findById(otherConverter.getId()).get();
                DBImageConverter stored = this.dbImageConverterRepository.findById(converter.getId()).get();

                otherStored.setPosition(position);
                stored.setPosition(otherPosition);
                this.dbImageConverterRepository.saveAll(List.of(stored, otherStored));
                this.programCreatorControllerImpl.initProgram();
            }
        }
        return "OK";
    }

    @Override
    public void uploadVideo(final MultipartFile file, String programId) {

        // An empty upload returns without storing anything or reinitializing.
        if (!file.isEmpty()) {
            try {
                String originalFilename = file.getOriginalFilename();
                if (originalFilename == null) {
                    originalFilename = "";
                }


                final int index = originalFilename.lastIndexOf(".");
                String fileEnding = index >= 0 ? originalFilename.substring(index) : "";

                //store in cache dir
                byte[] bytes = file.getBytes();

                // JavaFX Media needs a URI, so the upload is written to a temp file whose name
                // starts with the original filename.
                Path tempFile = Files.createTempFile(originalFilename, null);
                file.transferTo(tempFile);
                final String source = tempFile.toUri().toString();
                final Media media = new Media(source);
                // Width and height are known once a player has read the media.
                final MediaPlayer mediaPlayer = new MediaPlayer(media);
                // The future completes on ready and also on error, so the wait does not depend on
                // the media being readable. Exec.get receives it with a 30-second duration.
                final CompletableFuture<Void> ready = new CompletableFuture<>();
                mediaPlayer.setOnReady(() -> ready.complete(null));
                mediaPlayer.setOnError(() -> ready.complete(null));
                Exec.get(ready, Duration.seconds(30));

                final int height = media.getHeight();
                final int width = media.getWidth();
                MediaException error = media.getError();
                // An error is only printed, and the upload continues with whatever width and
                // height Media reports.
                if (error != null) {
                    System.out.println("fehler beim upload von video " + originalFilename + " " + error);
                }
                // Player and temp file are released before storing, because the stored bytes come
                // from the earlier in-memory copy.
                mediaPlayer.dispose();
                Files.deleteIfExists(tempFile);

                final String storedInternalUuid = this.dbBinaryCache.storeImageOrVideo(originalFilename, bytes, width, height);
                // Same rebinding as saveImage: the layer's previous media is deleted and src then
                // points at the new id.
                this.dbLayerRepository.findById(programId).ifPresent(dbLayer -> {
                    //bei replace delete altes video
                    this.dbBinaryCache.deleteImageOrVideo(dbLayer.getSrc());
                    //and reset dbLayer
                    dbLayer.setSrc(storedInternalUuid);
                    this.dbLayerRepository.save(dbLayer);
                });

                // Runs after the layer is rebound so that initProgram and the switch see the new
                // video.
                this.programCreatorControllerImpl.initProgram();
                this.programCreatorControllerImpl.switchProgramIfNeeded(programId);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

}
