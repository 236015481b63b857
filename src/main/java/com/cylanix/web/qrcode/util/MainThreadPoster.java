/*
 * Posts runnables to the main looper through one shared Handler created at class load, and returns
 * the Handler's result telling whether the message was queued.
 */
package com.cylanix.web.qrcode.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private static Handler mainHander = new Handler(Looper.getMainLooper());
    private static Object lock = new Object();

    public static boolean post(final Runnable r) {
        if (null == mainHander) return false;
        return mainHander.post(r);
    }

    public static boolean postDelayed(final Runnable r, long delayMillis) {
        if (null == mainHander) return false;
        return mainHander.postDelayed(r, delayMillis);
    }
}
