package it.quamezo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Two shared pools of four threads each. Their default threads are non-daemon, so they keep the
 * JVM running until shut down.
 */
public class AsyncExecutor {
    // Pool comune per tutte le elaborazioni
    public static final ExecutorService ELABORAZIONE_EXECUTOR = Executors.newFixedThreadPool(4);

    // Pool per task schedulati
    public static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(4);
}
