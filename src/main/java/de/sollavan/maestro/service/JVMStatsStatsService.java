/*
 * Keeps a once-per-second sample of free JVM heap as a whole percentage, so other code can read it
 * without touching Runtime. A Spring scheduled task writes the value and getFreeMemoryPercent
 * reads it, and the AtomicInteger lets the two run on different threads.
 */
package de.sollavan.maestro.service;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class JVMStatsStatsService {

    private final static Logger LOGGER = LoggerFactory.getLogger(JVMStatsStatsService.class);

    /**
     * Starts at 100, so reads before the first scheduled run report an entirely free heap.
     */
    private final AtomicInteger freeMemoryPercent = new AtomicInteger(100);
    private final Runtime runtime = Runtime.getRuntime();

    public int getFreeMemoryPercent() {
        return freeMemoryPercent.get();
    }


    @Scheduled(fixedRate = 1000) // in Millisekunden
    public void updateJVMStats() {
        try {
            long freeMemory = runtime.freeMemory();
            // The ratio is taken against the heap currently allocated, not against the largest
            // heap the JVM may grow to.
            long maxMemory = runtime.totalMemory();
            // Truncates toward zero, e.g. 299 free of 1000 total gives 29.9, stored as 29.
            double percent = (freeMemory * 100.0) / maxMemory;
            freeMemoryPercent.set((int) percent);
        } catch (Exception e) {
            LOGGER.error("Error while updating JVM Stats", e);
        }

    }

}
