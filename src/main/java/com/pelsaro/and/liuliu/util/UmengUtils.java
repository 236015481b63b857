package com.pelsaro.and.liuliu.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 友盟相关
 */
public class UmengUtils {

    /** Manifest meta-data (in application) that holds the install channel. */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    /**
     * The install channel from the manifest meta-data UMENG_CHANNEL; "" when it is not set.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                Object v = meta.get(CHANNEL_META_KEY);
                if (v != null) {
                    return String.valueOf(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
