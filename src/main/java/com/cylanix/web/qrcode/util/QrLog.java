/*
 * Level-filtered wrapper over android.util.Log: d and e compare the global level field with their
 * own level before formatting and printing.
 */
package com.cylanix.web.qrcode.util;

import android.util.Log;

public class QrLog {
    public static LogLevel level = LogLevel.All;

    public static LogLevel getLevel() {
        return level;
    }

    public static void d(String tag, String msg, Object... args) {
        // With the level set to Error (1), 1 > 0 returns here, so debug messages are dropped while
        // e still prints.
        if (getLevel().getLevel() > LogLevel.Debug.getLevel()) return;
        print(LogLevel.Debug, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        if (getLevel().getLevel() > LogLevel.Error.getLevel()) return;
        print(LogLevel.Error, tag, msg, args);
    }

    private static void print(LogLevel ll, String tag, String msg, Object[] args) {
        String content = null;
        // msg is treated as a format string only when arguments are given, so a lone message
        // containing % prints unchanged.
        if (args != null && args.length != 0) content = String.format(msg, args);
        else content = msg;
        switch (ll) {
            case Debug:
                Log.d(tag, content);
                break;
            case Error:
                Log.e(tag, content);
                break;
        }
    }
}
