/*
 * Updates the launcher icon's unread count for the app's launch activity. The launch activity's
 * class name is looked up first, and without one nothing is sent. The manufacturer string then
 * picks between a content-provider call and a broadcast that carry the same package, class and
 * count. Any exception on either path is only printed, so callers never see a failure.
 */
package com.pelsaro.and.liuliu.util.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * 桌面图标角标（未读数，0 清除）
 * Huawei/Honor launchers take the number through their badge provider; the others through the
 * BADGE_COUNT_UPDATE broadcast. Launchers that support neither keep no number.
 */
public class BadgeUtils {

    public static void init(Context context, int count) {
        // Negative counts are clamped, so init(ctx, -3) sends 0 and clears the badge the same way
        // an explicit 0 does.
        if (count < 0) {
            count = 0;
        }
        try {
            String className = launcherClassName(context);
            if (className == null) {
                return;
            }
            // A null MANUFACTURER becomes an empty string, and the lowercasing lets "HUAWEI" or
            // "Honor" match. Anything else falls through to the broadcast.
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
            if (maker.contains("huawei") || maker.contains("honor")) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", className);
                extra.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", className);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String launcherClassName(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity. That
        // null and a missing component both make init return without updating anything.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        ComponentName cn = launch.getComponent();
        return cn == null ? null : cn.getClassName();
    }
}
