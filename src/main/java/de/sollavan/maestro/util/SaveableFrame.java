package de.sollavan.maestro.util;

import de.sollavan.maestro.model.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores the frames of a background animation as PNG files in the cache directory and plays them
 * back. The files outlive the object, so the recorder and the player share the frames.
 */
public class SaveableFrame {

    private static final Logger LOGGER = LoggerFactory.getLogger(SaveableFrame.class);

    /**
     * 20 s at 40 frames per second, steps 0 to 800 (see PixelRecorder).
     */
    private static final int FRAME_COUNT = 20 * 40 + 1;

    private final String directory;
    private final int width;
    private final int height;
    private final ScheduledExecutorService executorService;
    private final AtomicInteger nextFrame = new AtomicInteger(0);
    private final int[] buffer;

    public SaveableFrame(Context context, int width, int height, ScheduledExecutorService executorService) {
        this.width = width;
        this.height = height;
        this.executorService = executorService;
        this.buffer = new int[width * height];
        this.directory = context.getFileStorage().getCacheDir() + "frames_" + width + "x" + height + "/";
        new File(directory).mkdirs();
    }

    private File getFile(int step) {
        return new File(directory + step + ".png");
    }

    public boolean isAllExist() {
        for (int step = 0; step < FRAME_COUNT; step++) {
            if (!getFile(step).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a frame indexed [x][y] with one ARGB value per pixel. Without an executor it is
     * written at once.
     */
    public void saveFrame(int step, int[][] argb) {
        Runnable write = () -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, argb[x][y]);
                }
            }
            File file = getFile(step);
            File temp = new File(file.getPath() + ".tmp");
            try {
                ImageIO.write(image, "png", temp);
                if (!temp.renameTo(file)) {
                    LOGGER.warn("Bild konnte nicht gespeichert werden " + file);
                }
            } catch (IOException e) {
                LOGGER.warn("Fehler beim Speichern von " + file, e);
            }
        };
        if (executorService == null) {
            write.run();
        } else {
            executorService.execute(write);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Paints the next existing frame and starts over after the last one.
     */
    public void printNext(PixelWriter pixelWriter) {
        int step = nextFrame.getAndUpdate(s -> s + 1 < FRAME_COUNT ? s + 1 : 0);
        File file = getFile(step);
        if (!file.exists()) {
            return;
        }
        try {
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                return;
            }
            image.getRGB(0, 0, width, height, buffer, 0, width);
            pixelWriter.setPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), buffer, 0, width);
        } catch (IOException e) {
            LOGGER.warn("Fehler beim Lesen von " + file, e);
        }
    }
}
