package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上次签到或者任务执行日期
 */
public class SomeTask {

    /**
     * Stores today (yyyyMMdd) as the day a task was last done.
     */
    public static void lastTaskDay(Activity activity) {
        SPUtil.setLastTaskDay(activity, today());
    }

    /**
     * Same as lastTaskDay, for the second record (last_task_day2).
     */
    public static void lastTaskDay2(Activity activity) {
        SPUtil.setLastTaskDay2(activity, today());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
