/*
 * Ordered thresholds for QrLog; lower numbers let more messages through, and None blocks all of
 * them.
 */
package com.cylanix.web.qrcode.util;

public enum LogLevel {
    All(-1), Debug(0), Error(1), None(Integer.MAX_VALUE);
    private int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
