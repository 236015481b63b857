package com.pelsaro.and.liuliu.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 延时执行（在后台线程，界面操作请用 runOnUiThread）
 */
public class TimeoutUtil {

    private static final Timer timer = new Timer("TimeoutUtil", true);

    /**
     * Runs r once, millis from now, on the timer thread.
     */
    public static void setTimeout(long millis, final Runnable r) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, millis < 0 ? 0 : millis);
    }
}
