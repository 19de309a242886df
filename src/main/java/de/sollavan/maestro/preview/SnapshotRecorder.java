/*
 * Saves PNG snapshots of JavaFX nodes into the cache directory when the setup flag for preview
 * images is on. record sizes the viewport from the current position, takes each node's snapshot
 * through Exec.ui, and writes the image through Exec.nonUi. The file is named after the program
 * id.
 */
package de.sollavan.maestro.preview;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.util.Exec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.SnapshotResult;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class SnapshotRecorder {

    private final static Color WEBSITE_BACKGROUND_COLOR = Color.web("#eff5fe");

    enum LayerLever {CONTENT, BACKGROUND}

    @Lazy
    @Autowired
    private Context context;

    /**
     * @param programId ProgramId, the file will contain this name
     * @param nodes     the nodes that will be snapshoted sequentielly! the snapshot will be PNG
     */
    public void record(String programId, Node... nodes) {
        // When the flag is off, nothing is captured and no file is touched.
        BooleanProperty recordPreviewImageProperty = context.getSetup().getBooleanProperty(Setup.BooleanField.RECORD_PREVIEW_IMAGE);
        if (!recordPreviewImageProperty.get()) {
            return;
        }
        File file = getFileForProgramId(programId);
        Position position = context.getPosition();
        // The absolute size is truncated to whole pixels, e.g. 1920.6 becomes 1920, and the
        // viewport starts at 0,0.
        int width = (int) position.getAbsoluteWidth();
        int height = (int) position.getAbsoluteHeigth();
        SnapshotParameters params = new SnapshotParameters();
        params.setViewport(new Rectangle2D(0, 0, width, height));
        params.setDepthBuffer(false);
        // Areas the node doesn't cover are filled with this color instead of staying transparent.
        params.setFill(WEBSITE_BACKGROUND_COLOR);
        WritableImage image = new WritableImage(width, height);
        // Every node writes to the same file, so the file holds whichever write finishes last; the
        // single WritableImage is passed to each snapshot call.
        for (Node node : nodes) {
            Exec.ui(() -> {
                node.snapshot(snapshotResult -> {
                    Exec.nonUi(() -> {
                        WritableImage snapshotImage = snapshotResult.getImage();
                        // Converting to a BufferedImage lets ImageIO encode the PNG; a write
                        // failure is only printed, leaving the file absent or unchanged.
                        BufferedImage bufferedImage = SwingFXUtils.fromFXImage(snapshotImage, null);
                        try {
                            ImageIO.write(bufferedImage, "png", file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                    //No nullpointer check
                    return null;
                }, params, image);
            });
        }

    }

    public File getFileForProgramId(String programId) {
        // For example, program id 7 maps to the cache directory plus snapshot7.png.
        String name = context.getFileStorage().getCacheDir() + "snapshot" + programId + ".png";
        return new File(name);
    }

}
