/*
 * Runs tasks on a shared cached thread pool and exposes each one as a CompletableFuture completed
 * with the task's value or exception. Every submit first checks a volatile shutdown flag. Once
 * shutdown has run, submits return a future already completed with null and the task never runs.
 * shutdown also interrupts running tasks through shutdownNow on both executors.
 */
package de.sollavan.maestro.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonUiThread {

    private static final Logger LOGGER = LoggerFactory.getLogger(NonUiThread.class);
    private static final ExecutorService nonUiSingleThread = Executors.newSingleThreadExecutor();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so submitted tasks do not
     * queue behind each other.
     */
    private static final ExecutorService nonUiThread = Executors.newCachedThreadPool();
    private static volatile boolean isShutdown = false;

    public static CompletableFuture<Void> submit(Runnable run) {
        if (isShutdown) {
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        nonUiThread.submit(() -> {
            try {
                run.run();
                future.complete(null);
            } catch (Exception e) {
                LOGGER.warn("Future abgebrochen", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Blocks a pool thread on future.get until the given future finishes; the lambda binds to the
     * Callable overload, so the value or the failure is passed on.
     */
    public static <T> CompletableFuture<T> submit(CompletableFuture<T> future) {
        return submit(() -> future.get());
    }

    public static void shutdown() {
        LOGGER.info("NonUiThread shutdown");
        isShutdown = true;
        nonUiThread.shutdownNow();
        nonUiSingleThread.shutdownNow();
        LOGGER.info("NonUiThread shutdown done");
    }

    /**
     * The consumer decides when the future completes; it is completed here only when the consumer
     * throws.
     */
    public static <T> CompletableFuture<T> submit(Consumer<CompletableFuture<T>> c) {
        if (isShutdown) {
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        nonUiThread.submit(() -> {
            try {
                c.accept(future);
            } catch (Exception e) {
                LOGGER.warn("Future abgebrochen", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    public static <T> CompletableFuture<T> submit(Callable<T> task) {
        // After shutdown the caller receives null as the value in place of the task's result.
        if (isShutdown) {
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        nonUiThread.submit(() -> {
            try {
                future.complete(task.call());
            } catch (Exception e) {
                LOGGER.warn("Future abgebrochen", e);
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
