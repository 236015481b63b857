/*
 * Posts runnables to the main thread's looper through one shared Handler, either at once or after
 * a delay in milliseconds.
 */
package com.pelsaro.and.liuliu.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程处理类
 */
public class UIThreadHandler {

    public static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    public static void runInUIThread(Runnable executor) {
        sMainThreadHandler.post(executor);
    }

    /**
     * 延迟在主线程执行
     *
     * @param executor
     * @param delayMillis
     */
    public static void runInUIThread(Runnable executor, long delayMillis) {
        // The delay counts from this call.
        sMainThreadHandler.postDelayed(executor, delayMillis);
    }
}
