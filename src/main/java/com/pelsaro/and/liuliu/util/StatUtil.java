package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟自定义事件统计
 */
public class StatUtil {

    /**
     * Counts the event eventId (e.g. "Z204"), with its attributes when given.
     */
    public static void go(Activity activity, String eventId, Map<String, String> attrs) {
        try {
            if (attrs == null) {
                MobclickAgent.onEvent(activity, eventId);
            } else {
                MobclickAgent.onEvent(activity, eventId, attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
