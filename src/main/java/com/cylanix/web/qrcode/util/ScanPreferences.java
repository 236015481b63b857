/*
 * Keeps a flag for each scan type in the private wq_sp preferences file; both flags count as
 * enabled until disable writes false.
 */
package com.cylanix.web.qrcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ScanPreferences {

    // scanType 3: Alipay, 2: WeChat
    public static boolean isEnabled(Context context, int scanType) {
        boolean enabled = false;
        SharedPreferences prefs = getPrefs(context);
        // Any scanType other than 2 or 3 reports false without reading a preference.
        if (scanType == 3) enabled = prefs.getBoolean("aliPay", true);
        else if (scanType == 2) enabled = prefs.getBoolean("wx", true);
        return enabled;
    }

    public static void disable(Context context, int scanType) {
        SharedPreferences prefs = getPrefs(context);
        // commit writes synchronously, so the flag is saved before this returns; this class has no
        // way to set it back to true.
        if (scanType == 3) prefs.edit().putBoolean("aliPay", false).commit();
        else if (scanType == 2) prefs.edit().putBoolean("wx", false).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("wq_sp", Context.MODE_PRIVATE);
    }
}
