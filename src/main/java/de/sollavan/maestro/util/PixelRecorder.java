/*
 * Renders a CircleBackgroundNode frame by frame at fixed animation positions. Each 400 by 400
 * snapshot is passed as ARGB ints to a SaveableFrame together with its step number. record runs
 * the whole loop in one task on the JavaFX thread, which JavaFX snapshots require, and completes
 * its future after the last step. If the frame reports that all frames already exist, nothing is
 * rendered.
 */
package de.sollavan.maestro.util;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.nodes.background.CircleBackgroundNode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public class PixelRecorder {

    public static final int width = 400;
    public static final int height = 400;
    private SaveableFrame frame;
    private Node node = new Group();
    /**
     * The black fill shows wherever the node draws nothing, and the viewport limits the snapshot
     * to the square from the origin to 400 by 400.
     */
    private SnapshotParameters params = new SnapshotParameters();
    private CircleBackgroundNode circleBackgroundNode;
    private PixelReader pixelReader;
    private WritableImage image;

    public PixelRecorder(Context context, ScheduledExecutorService executorService) {
        params.setFill(Color.BLACK);
        params.setViewport(new Rectangle2D(0, 0, 400, 400));
        frame  = new SaveableFrame(context, 400,400, executorService);
    }

    public CompletableFuture<Void> record(CircleBackgroundNode circleBackgroundNode) {
        this.circleBackgroundNode = circleBackgroundNode;
        node = circleBackgroundNode.getNode();
        if (circleBackgroundNode != null) {
            circleBackgroundNode.getAnimationSet();
        }

        int durationSeconds = 20;
        int framesPerSec = 40;
        // This gives 800 steps; the loop includes both ends, so 801 frames are rendered, for steps
        // 0 through 800.
        int stepSize = durationSeconds * framesPerSec;
        AtomicInteger currentStep = new AtomicInteger(0);
        CompletableFuture<Void> future = new CompletableFuture<>();
        if(!frame.isAllExist()) {
            Exec.ui(() -> {
                // The whole loop runs inside a single UI task, so the JavaFX thread stays busy
                // until every frame is done.
                while (currentStep.get() <= stepSize) {
                    if (circleBackgroundNode != null) {
                        try {
                            final double d;
                            if (currentStep.get() == 0) {
                                d = 0;
                            } else {
                                // Animation position as a fraction of the run: step 200 gives 0.25
                                // and step 800 gives 1.0, while step 0 gives 0 in either branch.
                                d = (1 / (double) stepSize) * currentStep.get();
                            }
                            snapshot(d, currentStep.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // A failed step is skipped, so the loop still ends.
                            currentStep.addAndGet(1);
                        }
                    }
                }
                future.complete(null);
            });
        } else {
            future.complete(null);
        }
        return future;
    }

    private void snapshot(double animationTime, int step) {
        circleBackgroundNode.setAnimationStep(animationTime);
        image = new WritableImage(width, height);
        pixelReader = node.snapshot(params, image).getPixelReader();
        // Indexed as [x][y], so the first index is the column.
        int[][] ints = new int[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                ints[x][y] = pixelReader.getArgb(x, y);
            }
        }
        frame.saveFrame(step, ints);
    }

    public SaveableFrame getFrame() {
        return frame;
    }
}
