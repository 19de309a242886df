/*
 * Runs delayed follow-up work for animations through one lazily created shared instance that owns
 * a single-thread scheduler. A caller schedules a runnable with a delay, and when the delay ends
 * the runnable is handed to the JavaFX application thread with Platform.runLater. Once shutdown()
 * has been called, new requests are dropped and pending ones are discarded.
 */
package de.sollavan.maestro.animation;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.util.Duration;

public class AnimationExcecutor {

    private static final Object LOCK = new Object();

    private final ScheduledExecutorService executor =  Executors.newSingleThreadScheduledExecutor();

    private static AnimationExcecutor INSTANCE;

    /**
     * Creation happens under LOCK, so concurrent first calls still produce one instance.
     */
    public static AnimationExcecutor getInstance() {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new AnimationExcecutor();
            }
        }
        return INSTANCE;
    }

    public void executeOnFinishedDelayed(final Runnable runnable,
                                         final javafx.util.Duration waitTime) {
        // The cast truncates fractional milliseconds, so a 1.9 ms wait becomes 1 ms.
        java.time.Duration time = java.time.Duration.ofMillis((long) waitTime.toMillis());
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.schedule(() -> {
                        // Checked again when the delay ends, because shutdown may have happened
                        // while the task was waiting.
                        if (!executor.isShutdown() && !executor.isTerminated()) {
                            Platform.runLater(runnable);
                        }
                    },
                    time.toMillis(),
                    TimeUnit.MILLISECONDS
            ); // Do not execute onFinish immediately.
        }
    }

    /**
     * Uses shutdownNow, so waiting tasks are dropped; any exception is printed and swallowed, and
     * null is always returned.
     */
    public Void shutdown() {
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
