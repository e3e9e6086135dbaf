/*
 * Runs work on one static pool of three threads shared by all callers; execute discards the
 * outcome, while submit returns a Future carrying the result or the thrown exception.
 */
package com.evledex.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
    public static <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(callable);
    }

}
