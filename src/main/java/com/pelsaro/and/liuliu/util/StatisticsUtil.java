package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 访问统计
 * Counts are kept on the device in the statistics_access preference (SPUtil), one number per
 * entry: the page id for access(), "col_float" / "col_float_btn" for the floating icon.
 */
public class StatisticsUtil {

    /**
     * A visit to the page/entry with this id.
     */
    public static void access(Activity activity, int pageId) {
        count(activity, String.valueOf(pageId));
    }

    /**
     * A tap on the floating icon.
     */
    public static void col_float(Context context) {
        count(context, "col_float");
    }

    /**
     * A tap on the button of the floating icon's dialog.
     */
    public static void col_float_btn(Context context) {
        count(context, "col_float_btn");
    }

    private static synchronized void count(Context context, String key) {
        try {
            JSONObject json = SPUtil.getStatisticsAccess(context);
            json.put(key, json.optInt(key, 0) + 1);
            SPUtil.setStatisticsAccess(context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
