package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.model.database.DBTempObjectRepository;

import java.nio.file.Files;
import java.nio.file.Path;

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
        Path story = Path.of(System.getProperty("user.home"), "stories", "probe");
        Files.createDirectories(story);
        Files.write(story.resolve("one.png"), MediaTest.image(java.awt.Color.RED, "png"));
        Files.write(story.resolve("two.png"), MediaTest.image(java.awt.Color.BLUE, "png"));

        String program = app.createProgram("Story", "");
        app.call("POST", "/layer/stringvalue/" + program + "/src", "{\"text\":\"probe\"}");
        DBTempObjectRepository downloads = app.bean(DBTempObjectRepository.class);
        waitFor(() -> downloads.count() >= 2, 60);

        app.switchTo(program, -1, "");
        waitFor(() -> shownImages(app.current().getNode()) > 0, 30);
        assertTrue(app.current().isPresentationValid());
    }

    private static long shownImages(Node node) {
        return MaestroTestApp.nodes(node).stream()
                .filter(n -> n instanceof ImageView view && view.getImage() != null && view.getImage().getWidth() == 80)
                .count();
    }
}
