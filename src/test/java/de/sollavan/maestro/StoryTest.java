/*
 * Runs the story program end to end against the story server at the configured storyServerUrl.
 * Test images are written into one folder per story name, and the server lists them by name with
 * MD5 checksums and last-change times in epoch seconds. The tests check three things: a Story
 * program downloads and shows those images, StoryDownloader.download accepts only the exact
 * checksum, and a registered StoryChangeListener receives the images newest first.
 */
package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.configuration.StoryConfiguration;
import de.sollavan.maestro.model.database.DBTempObjectRepository;
import de.sollavan.maestro.programs.story.Image;
import de.sollavan.maestro.programs.story.StoryChangeListener;
import de.sollavan.maestro.programs.story.StoryDownloader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

/**
 * A story program shows the images that the story server holds for its story name.
 */
class StoryTest {

    @Test
    void storyImagesAreDownloadedAndShown() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        Path story = story("probe");
        Files.write(story.resolve("one.png"), MediaTest.image(java.awt.Color.RED, "png"));
        Files.write(story.resolve("two.png"), MediaTest.image(java.awt.Color.BLUE, "png"));

        String program = app.createProgram("Story", "");
        app.call("POST", "/layer/stringvalue/" + program + "/src", "{\"text\":\"probe\"}");
        DBTempObjectRepository downloads = app.bean(DBTempObjectRepository.class);
        // The test takes two rows in DBTempObjectRepository as the sign that both PNGs were
        // downloaded.
        waitFor(() -> downloads.count() >= 2, 60);

        app.switchTo(program, -1, "");
        // Only ImageViews holding an image 80 pixels wide are counted (see shownImages), so the
        // wait ends once a downloaded picture is in the node tree.
        waitFor(() -> shownImages(app.current().getNode()) > 0, 30);
        assertTrue(app.current().isPresentationValid());
    }

    @Test
    void downloadAcceptsOnlyTheServersChecksum() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        Path story = story("checked");
        Files.write(story.resolve("one.png"), MediaTest.image(java.awt.Color.GREEN, "png"));
        // an image whose MD5 begins with a zero
        byte[] zero = null;
        // Tries colours 0, 1, 2 and so on until the PNG's MD5 in hex starts with '0'. The null
        // check lets the first pass run before any digest is taken. The server pads its checksum
        // to 32 digits, so this file's checksum keeps that leading zero.
        for (int rgb = 0; zero == null || HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(zero)).charAt(0) != '0'; rgb++) {
            zero = MediaTest.image(new java.awt.Color(rgb), "png");
        }
        Files.write(story.resolve("zero.png"), zero);
        StoryDownloader downloader = app.bean(StoryDownloader.class);
        String base = app.bean(StoryConfiguration.class).getStoryServerUrl() + "/api/maestro/v2/story/";
        // The server sorts a story's files by name, so index 0 is one.png and index 1 is zero.png.
        List<Image> images = downloader.parseJson(downloader.getText(base + "?storyname=checked")).getImages();
        String url = base + "download/?storyname=checked&filename=";

        // A leading "0" makes the expected checksum 33 digits long, so it cannot match and
        // download returns null. The unaltered checksum of zero.png must give a result.
        assertNull(downloader.download(url + "one.png", "one.png", "0" + images.get(0).getChecksum(), StoryDownloader.PROGRAM_ID));
        assertNotNull(downloader.download(url + "zero.png", "zero.png", images.get(1).getChecksum(), StoryDownloader.PROGRAM_ID));
    }

    @Test
    void listenerGetsTheImagesNewestFirst() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        Path story = story("order");
        // Counted in seconds, because the server reports each file's last change as lastModified
        // divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // a.png is 600 s old, b.png 60 s and c.png 3600 s. Newest first is therefore b, a, c,
        // while the server lists a, b, c by name, so the listener must get now-60, now-600,
        // now-3600.
        long[] ages = {600, 60, 3600};
        for (int i = 0; i < ages.length; i++) {
            Path file = story.resolve((char) ('a' + i) + ".png");
            Files.write(file, MediaTest.image(java.awt.Color.GRAY, "png"));
            Files.setLastModifiedTime(file, FileTime.fromMillis((now - ages[i]) * 1000));
        }
        // a file that is no image is left out
        Files.writeString(story.resolve("d.png"), "kein Bild");
        AtomicReference<List<StoryDownloader.ImageUuidTimeStamp>> received = new AtomicReference<>();
        StoryDownloader downloader = app.bean(StoryDownloader.class);
        downloader.registerListener("order", new StoryChangeListener() {
            public void onStoryChanged(List<StoryDownloader.ImageUuidTimeStamp> images) {
                received.set(images);
            }

            public String getStoryName() {
                return "order";
            }

            public String getId() {
                return "order";
            }
        });
        waitFor(() -> received.get() != null, 60);
        // Deregistered once the first list has arrived, so later story changes are not delivered
        // to it.
        downloader.deregisterListener("order");

        assertEquals(List.of(now - 60, now - 600, now - 3600),
                received.get().stream().map(StoryDownloader.ImageUuidTimeStamp::timestamp).toList());
    }

    /**
     * The folder of this story in the stand-in's root, which MaestroTestApp serves.
     */
    private static Path story(String name) throws Exception {
        // createDirectories also succeeds if the folder is left over from an earlier run.
        return Files.createDirectories(Path.of(System.getProperty("user.home"), "stories", name));
    }

    private static long shownImages(Node node) {
        return MaestroTestApp.nodes(node).stream()
                .filter(n -> n instanceof ImageView view && view.getImage() != null && view.getImage().getWidth() == 80)
                .count();
    }
}
