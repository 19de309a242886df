/*
 * Static helpers that move work between the JavaFX application thread and the pool in NonUiThread,
 * each returning a CompletableFuture that completes with the work's value or failure. The ui
 * variants go through runOnUiInternal and the nonUi variants through NonUiThread.submit. Several
 * of them chain the two, running on one thread and then continuing on the other. play turns the
 * end of an animation into a future, and get waits on a future with a time limit. shutDown marks
 * the process as stopping, so later failures in get are no longer pushed into their futures.
 */
package de.sollavan.maestro.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Exec {

    private static final Logger LOGGER = LoggerFactory.getLogger(Exec.class);
    /**
     * Set once by shutDown and read from any thread, hence volatile.
     */
    private static volatile boolean isShutdown = false;

    /**
     * Also shuts down the shared pool; nonUi calls made afterwards return already-completed
     * futures without running their work.
     */
    public static void shutDown() {
        LOGGER.info("Exec shutdown");
        isShutdown = true;
        NonUiThread.shutdown();
        LOGGER.info("Exec shutdown done");
    }

    /**
     * Waits at most maxDuration and returns null on timeout, interruption or failure; an
     * interruption stays set on the thread. Before shutdown the future is also completed
     * exceptionally, so other waiters see the error. The double millis are truncated, e.g. 1500.7
     * becomes 1500.
     */
    public static <T> T get(CompletableFuture<T> future, Duration maxDuration) {
        try {
            return future.get((long) maxDuration.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            if (e instanceof TimeoutException) {
                LOGGER.warn("Timeout: max = " + maxDuration, e);
            }
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (!isShutdown) {
                LOGGER.warn("Future Fehler", e);
                future.completeExceptionally(e);
            }
        }
        return null;
    }

    /**
     * Replaces any onFinished handler. The future completes after the animation ends and
     * callbackNonUi has run off the UI thread, exceptionally when callbackNonUi fails.
     */
    public static CompletableFuture<Void> play(Animation animation, Runnable callbackNonUi) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The handler is installed before play is started, so the end of the animation cannot be
        // missed.
        animation.setOnFinished(event -> {
            try {
                nonUi(callbackNonUi).thenAccept(b -> {
                    future.complete(null);
                }).exceptionally(e -> failed(future, e));
            } catch (Exception e) {
                LOGGER.warn("Future play Fehler", e);
                future.completeExceptionally(e);
            }
        });
        ui(animation::play);
        return future;
    }

    public static CompletableFuture<Void> play(Animation animation) {
        // The earlier handler is captured first so it can still run after this one takes its
        // place.
        EventHandler<ActionEvent> onFinished = animation.getOnFinished();
        CompletableFuture<Void> future = new CompletableFuture<>();
        animation.setOnFinished(event -> {
            // The lambda takes a parameter, so it binds to the Consumer overload; the future
            // passed in is not used.
            nonUi(c -> {
                try {
                    // The future completes before the earlier handler runs, and that handler is
                    // called with a null event on a pool thread rather than on the UI thread.
                    future.complete(null);
                    if (onFinished != null) {
                        onFinished.handle(null);
                    }
                } catch (Exception e) {
                    LOGGER.warn("Future play Fehler", e);
                    future.completeExceptionally(e);
                }
            });
        });
        ui(animation::play);
        return future;
    }

    /**
     * c runs on the pool, then function runs on the thread that completes it; the result gets
     * function's value, or c's failure.
     */
    public static <T, R> CompletableFuture<R> nonUi(Callable<T> c, Function<T, R> function) {
        CompletableFuture<R> result = new CompletableFuture<>();
        NonUiThread.submit(c).thenAccept(a -> {
            try {
                result.complete(function.apply(a));
            } catch (Exception e) {
                LOGGER.warn("Future nonUi Fehler", e);
                result.completeExceptionally(e);
            }
        }).exceptionally(e -> failed(result, e));
        return result;
    }

    /**
     * callback runs only after c has finished, and its value completes the result. A failure of c
     * completes it exceptionally.
     */
    public static <T> CompletableFuture<T> nonUi(Runnable c, Callable<T> callback) {
        CompletableFuture<T> result = new CompletableFuture<>();
        NonUiThread.submit(c).thenAccept(a -> {
            try {
                result.complete(callback.call());
            } catch (Exception e) {
                LOGGER.warn("Future nonUi Fehler", e);
                result.completeExceptionally(e);
            }
        }).exceptionally(e -> failed(result, e));
        return result;
    }

    /**
     * For exceptionally: completes the future with the failure of an earlier stage and returns
     * null as the stage's value.
     */
    public static Void failed(CompletableFuture<?> future, Throwable e) {
        future.completeExceptionally(e);
        return null;
    }

    /**
     * Delegates straight to the pool, so a shut-down pool yields an already-completed future and
     * the task never runs.
     */
    public static CompletableFuture<Void> nonUi(Runnable c) {
        return NonUiThread.submit(c);
    }

    /**
     * Copies the pool's outcome into a new future, so completing the returned future does not
     * touch the pool's future.
     */
    public static <T> CompletableFuture<T> nonUi(Callable<T> c) {
        CompletableFuture<T> result = new CompletableFuture<>();
        NonUiThread.submit(c).thenAccept(a -> {
            try {
                result.complete(a);
            } catch (Exception e) {
                LOGGER.warn("Future nonUi Fehler", e);
                result.completeExceptionally(e);
            }
        }).exceptionally(e -> failed(result, e));
        return result;
    }

    /**
     * Keeps a pool thread blocked on future.get until the given future finishes, then completes
     * with its value; a failure of the given future makes the returned one fail too.
     */
    public static <T> CompletableFuture<T> nonUi(CompletableFuture<T> future) {
        return nonUi(() -> future.get());
    }

    /**
     * The consumer must complete the future it receives, and until it does the returned future
     * stays pending. An exception thrown by the consumer fails it.
     */
    public static <T> CompletableFuture<T> nonUi(Consumer<CompletableFuture<T>> c) {
        return NonUiThread.submit(c);
    }

    /**
     * Same contract as the Consumer form of nonUi, but the consumer runs on the UI thread.
     */
    public static <T> CompletableFuture<T> ui(Consumer<CompletableFuture<T>> c) {
        CompletableFuture<T> future = new CompletableFuture<>();
        runOnUiInternal(() -> {
            try {
                c.accept(future);
            } catch (Exception e) {
                LOGGER.warn("Future ui Fehler", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * c runs on the UI thread, then callback runs on the pool and its value completes the result.
     * An exception thrown by c fails the result, and callback is then skipped.
     */
    public static <T> CompletableFuture<T> ui(Runnable c, Callable<T> callback) {
        CompletableFuture<T> future = new CompletableFuture<>();
        runOnUiInternal(() -> {
            try {
                c.run();
                nonUi(callback).thenAccept(future::complete);
            } catch (Exception e) {
                LOGGER.warn("Future ui Fehler", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Like the Callable form but without a value: the result completes once callback has run on
     * the pool.
     */
    public static CompletableFuture<Void> ui(Runnable c, Runnable callback) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        runOnUiInternal(() -> {
            try {
                c.run();
                nonUi(callback).thenAccept(a -> {
                    future.complete(null);
                });
            } catch (Exception e) {
                LOGGER.warn("Future ui Fehler", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private static void runOnUiInternal(Runnable runnable) {
        // On the UI thread the runnable runs inline, so a ui method can return a future that is
        // already complete; from any other thread it is queued with Platform.runLater.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    public static CompletableFuture<Void> ui(Runnable c) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        runOnUiInternal(() -> {
            try {
                c.run();
                future.complete(null);
            } catch (Exception e) {
                LOGGER.warn("Future ui Fehler", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    public static <T> CompletableFuture<T> ui(Callable<T> c) {
        CompletableFuture<T> future = new CompletableFuture<>();
        runOnUiInternal(() -> {
            try {
                future.complete(c.call());
            } catch (Exception e) {
                LOGGER.warn("Future ui Fehler", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
