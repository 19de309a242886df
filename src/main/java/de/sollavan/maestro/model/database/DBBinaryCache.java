/*
 * Stores images, videos and fonts as database rows keyed by a random UUID string, and serves image
 * bytes through an on-disk cache. Each cache file's name is the cache directory, then the UUID,
 * then a suffix built from the converter rows attached to that UUID. getDBBinaryObjectByInternalId
 * returns the cached file when it exists. Otherwise it loads the row, then either runs the
 * converter chain and writes a PNG or writes the raw bytes. getOrCreateCacheFiletByInternalId
 * calls it only to fill the cache. deleteImageOrVideo removes the row, its converter rows and the
 * related cache files together.
 */
package de.sollavan.maestro.model.database;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.model.ui.converter.ImageConverterFactory;
import de.sollavan.maestro.persistence.FileStorage;
import de.sollavan.maestro.persistence.MediaMetaData;
import de.sollavan.maestro.persistence.MediaMetadataService;
import de.sollavan.maestro.persistence.MetaFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.text.Font;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class DBBinaryCache {

    @Lazy
    @Autowired
    private DBBinaryObjectRepository dbBinaryObjectRepository;

    @Autowired
    private FileStorage fileStorage;

    @Lazy
    @Autowired
    private MediaMetadataService mediaMetadataService;

    @Lazy
    @Autowired
    private Context context;

    @Lazy
    @Autowired
    private DBImageConverterRepository dbImageConverterRepository;

    @Autowired
    private ImageConverterFactory imageConverterFactory;


    /**
     * Returns the name part stored by storeImageOrVideo, which is the text before the first dot of
     * the uploaded name.
     */
    public String getFileName(String internalUUID) {
        return dbBinaryObjectRepository.getFileNameIdByInternalname(internalUUID);
    }

    public boolean existDBBinaryObjectByInternalId(String internalUUID) {
        return dbBinaryObjectRepository.countIdByInternalname(internalUUID) > 0;
    }

    public MetaFile getOrCreateCacheFiletByInternalId(String internalUUID) {
        String cachedir = fileStorage.getCacheDir();
        String converterString = getConverterNameString(internalUUID);
        // The parts are joined with no separator, and the path must be built exactly as in
        // getDBBinaryObjectByInternalId so that both methods look at the same file.
        String name = cachedir + internalUUID + converterString;

        File file = new File(name);
        // A null UUID skips creation, and any failure while creating is swallowed, so the returned
        // MetaFile can point at a file that does not exist.
        if (!file.exists() && internalUUID != null) {
            try {
                // Erzeugt die Cache-Datei als Nebeneffekt
                this.getDBBinaryObjectByInternalId(internalUUID);
            } catch (Exception ignored) {

            }
        }

        // Metadata is fetched whether or not the cache file was created.
        MediaMetaData mediaMetadata = mediaMetadataService.getMediaMetadata(internalUUID);
        return new MetaFile(mediaMetadata, file);
    }

    /**
     * Sorting by position makes the suffix independent of query order. For example, "blur" at
     * position 2 and "gray" at position 1 give "CONVERT#gray#blur". No converters give "", so the
     * cache name is just the UUID.
     */
    public String getConverterNameString(String internalUUID) {
        List<DBImageConverter> converterList = dbImageConverterRepository.findIdByImageId(internalUUID);
        if (!converterList.isEmpty()) {
            StringBuilder converterString = new StringBuilder("CONVERT");
            List<String> converterNames = converterList.stream().sorted(Comparator.comparingInt(DBImageConverter::getPosition))
                    .map(DBImageConverter::getConverter).toList();
            for (String s : converterNames) {
                converterString.append("#").append(s);
            }
            return converterString.toString();
        }
        return "";
    }

    public byte[] getDBBinaryObjectByInternalId(String internalUUID) {
        String cachedir = fileStorage.getCacheDir();
        String converterString = getConverterNameString(internalUUID);

        // A different converter set yields a different file name, so changing converters never
        // reuses an older cached result.
        String name = cachedir + internalUUID + converterString;
        File file = new File(name);
        Path path = file.toPath();

        if (file.exists()) {
            try {

                return Files.readAllBytes(path);
            } catch (IOException e) {
                throw new RuntimeException("Es wurde kein Bild gefunden " + internalUUID, e);
            }
        }


        // Reached only on a cache miss.
        DBBinaryObject binaryObject = this.dbBinaryObjectRepository.findIdByInternalname(internalUUID);

        if (binaryObject == null) {
            throw new NullPointerException("idByInternalname ist null für uuid " + internalUUID);
        }

        try {
            byte[] bytes = binaryObject.getBytes();
            if (!converterString.isEmpty()) {
                // The converter list is taken from the full cache path string, which carries the
                // CONVERT suffix, not from the converter rows directly.
                List<ImageConverter> imageConverters = imageConverterFactory.extractFromString(name);
                Image storedImage = new Image(new ByteArrayInputStream(bytes));
                Image image = context.getUi().getImages().convertImage(storedImage, imageConverters);


                // Converted images are always written as PNG, whatever the stored type. The file
                // is then re-read so the returned bytes match the cache exactly.
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "PNG",
                        file);

                return Files.readAllBytes(path);

            } else {
                // Unconverted bytes are cached as they are and returned without re-reading.
                Files.write(path, bytes);
                return bytes;
            }

        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The returned UUID is the only key for later lookups, cache files and converter rows. A null
     * filename throws at split.
     */
    public String storeImageOrVideo(String filename, byte[] bytes, int width, int height) {
        String internalUuid = UUID.randomUUID().toString();
        // Only the first two dot parts are used: "clip.mp4" gives "clip" and "mp4", and "a.b.png"
        // gives "a" and "b". A name without a dot gives an empty type.
        String[] split = filename.split("\\.");
        String mineType = split.length > 1 ? split[1] : "";
        String fileName = split[0];

        DBBinaryObject obj = new DBBinaryObject();

        obj.setBytes(bytes);
        obj.setHeight(height);
        obj.setWidth(width);
        obj.setFileName(fileName);
        obj.setMineType(mineType);
        obj.setInternalUUID(internalUuid);

        this.dbBinaryObjectRepository.save(obj);
        return internalUuid;
    }

    /**
     * The row, the converter rows and the cache files are removed in that order. A missing row is
     * tolerated, so the converter rows and files are still cleaned up.
     */
    public void deleteImageOrVideo(String internalUuid) {
        DBBinaryObject obj = dbBinaryObjectRepository.findIdByInternalname(internalUuid);

        if (obj != null)
            this.dbBinaryObjectRepository.delete(obj);

        List<DBImageConverter> list = dbImageConverterRepository.findIdByImageId(internalUuid).stream().toList();
        if (!list.isEmpty())
            dbImageConverterRepository.deleteAll(list);

        String cachedir = fileStorage.getCacheDir();
        fileStorage.deleteRelated(internalUuid, cachedir);
    }

    /**
     * The font is loaded at size 20 only to read its name. A name already stored under type "ttf"
     * is skipped with a console message, so each font name is saved once.
     */
    public void storeFont(byte[] bytes) {
        Font font = Font.loadFont(new ByteArrayInputStream(bytes), 20);
        String name = font.getName();
        if (this.getAllStoredFontNames().stream().filter(n -> n.equals(name)).findFirst().isEmpty()) {
            DBBinaryObject entity = new DBBinaryObject();
            entity.setFileName(name);
            entity.setBytes(bytes);

            String internalUuid = UUID.randomUUID().toString();
            entity.setInternalUUID(internalUuid);
            // The "ttf" type is the marker that getAllStoredFontNames and getAllFontObjects filter
            // on.
            entity.setMineType("ttf");
            this.dbBinaryObjectRepository.save(entity);
        } else {
            System.out.println("Font ist bereits gespeichert " + name);
        }
    }

    private List<String> getAllStoredFontNames() {
        return this.dbBinaryObjectRepository.getNamesByMineType("ttf");
    }

    /**
     * Every call reloads all stored fonts at the requested size, and nothing is cached here.
     */
    public List<Font> getAllFontsFromDatabase(double size) {
        return this.dbBinaryObjectRepository.getAllFontObjects().stream()
                .map(obj -> Font.loadFont(new ByteArrayInputStream(obj.getBytes()), size)).toList();
    }

    /**
     * Clears only the metadata service, and cache files on disk stay in place.
     */
    public void invalidate() {
        this.mediaMetadataService.invalidate();
    }


}
