/*
 * One shared cached pool for background work: it starts threads on demand and reuses idle ones.
 */
package com.zalrilin.qile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static ExecutorService threadCachedPool() {
        return pool;
    }
}
