/*
 * Simulates a fire on a background scheduler and turns it into pixels when asked. The constructor
 * builds a 256-entry palette and starts update every 20 ms after a 5 s delay. update seeds the
 * second-to-last row and spreads values upward, while paint maps every cell through the palette
 * into a buffer for the given PixelWriter. The two share the data grid and lastCall. paint stamps
 * lastCall, and update only runs within 200 ms of a paint.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;

import java.awt.Color;
import java.nio.IntBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritablePixelFormat;

public class FireModel {

    private ScheduledExecutorService scheduledExecutorService;
    private final int[] palette;
    /**
     * One int per cell in row-major order, indexed x + width * y. Values stay in 0..255 so they
     * can index the palette directly.
     */
    private int[] data;
    private int width, height;
    private long lastCall;
    private WritablePixelFormat<IntBuffer> pixelFormat;
    private int newPixels[];

    public FireModel(Context context) {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        palette = new int[256];
        width = (int) context.getPosition().getContentWidth() / 2;
        height = 320;
        lastCall = 0;
        pixelFormat = PixelFormat.getIntArgbPreInstance();
        int color;
        newPixels = new int[width * height];
        data = new int[width * height];
        for (int x = 0; x < 256; x++) {
            float saturation = (x) > 96 ? 0 : 1 - ((x) / 128f);
            // Hue grows from 0 to 255/576 and brightness reaches 1 at index 48. Saturation falls
            // from 1 to 0.25 at index 96 and is 0 above it.
            color = Color.HSBtoRGB(0 + (x / 576f), saturation, Math.min(1, (x) / 48f));
            palette[x] = toARGB(color, x);
        }

        scheduledExecutorService.scheduleAtFixedRate(this::update, 5000, 20, TimeUnit.MILLISECONDS);
    }

    private int toARGB(int rgb, int x) {
        if (x < 4) {
            return 0x00FFFFFF & rgb;
        } else if (x < 5) {
            return 0x00FFFFFF & rgb;
        } else if (x < 10) {
            return 0x22FFFFFF & rgb;
        } else if (x >= 15) {
            // Both sides share the top byte, so the signed compare ranks the low 24 color bits.
            // Colors below 0x111111 get alpha 0x33, and the rest keep the opaque alpha from
            // HSBtoRGB.
            if ((rgb | 0xFF000000) < 0xFF111111) {
                return 0x33FFFFFF & rgb;
            } else {
                return rgb;
            }
        } else {
            return 0x33FFFFFF & rgb;
        }
    }

    public void paint(PixelWriter pixelWriter) {
        lastCall = System.currentTimeMillis();
        for (int i = 0, k = 0; i < height; i++) {
            for (int j = 0; j < width; j++, k++) {
                int point = j + width * (i);
                int argb = palette[data[point]];
                newPixels[k] = argb;
            }
        }
        pixelWriter.setPixels(0, 0, width, height, pixelFormat, newPixels, 0, width);
    }

    private void update() {
        int offset = 2;
        long now = System.currentTimeMillis();
        // Nur rechnen, solange zuletzt gezeichnet wurde
        if (lastCall == 0 || now - lastCall > 200) {
            return;
        }

        for (int i = 0; i < width; i++) {
            // About 55% of seed cells become 255 and the rest 0, which gives the bottom row its
            // flicker.
            data[i + width * (height - offset)] = Math.random() > 0.55 ? 0 : 255;
        }

        double d;
        for (int y = offset; y < height - offset; y++) {
            for (int x = offset; x < width - offset; x++) {
                int point = x + width * (y);
                d = (data[point]
                        + data[x + width * (y + 1)]
                        + data[x - 1 + width * (y + 1)]
                        + data[x + 1 + width * (y + 1)]
                        + data[x + width * (y + 2)]) / 5.045;
                // Because y ascends, the rows below y still hold last pass's values. Five cells of
                // 255 give 1275 / 5.045 = 252, then 252 * 1.01 = 254, so values decay and never
                // leave the palette range.
                data[point] = (int) ((int) d * 1.01);
            }
        }
    }

    public void invalidate() {
        scheduledExecutorService.shutdown();
        data = null;
        newPixels = null;
        pixelFormat = null;
    }
}
