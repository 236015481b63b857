/*
 * A static switch in front of android.util.Log. Each method calls String.format and logs only
 * while sLoggable is true, so no formatting happens while logging is off.
 */
package com.syvalio.api;

import android.util.Log;

/**
 * Simple wrapper around Android's logging facilities.
 *
 */
public class Logger {

    /**
     * This field is public and defaults to true. Logging stays on until setLoggable(false) or a
     * direct write turns it off.
     */
    public static boolean sLoggable = true;

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static boolean isLoggable() {
        return sLoggable;
    }

    public static void d(String tag, String format, Object... args) {
        if (isLoggable()) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (isLoggable()) {
            Log.w(tag, String.format(format, args));
        }
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        if (isLoggable()) {
            Log.e(tag, String.format(format, args), t);
        }
    }
}
