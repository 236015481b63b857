/*
 * Runs submitted tasks on one shared background thread, one at a time, in submission order.
 */
package com.pelsaro.and.liuliu.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolService {

    private static ExecutorService sThreadPool = Executors.newFixedThreadPool(1);

    public static void execute(Runnable executor) {
        sThreadPool.execute(executor);
    }
}
