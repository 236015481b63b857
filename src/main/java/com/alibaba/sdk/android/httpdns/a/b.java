package com.alibaba.sdk.android.httpdns.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b {

    private static f a;
    private static h a_6;
    private static boolean f = false;

    /**
     * Returns a new list on each call. The list stays empty while disabled, which is the initial
     * state.
     */
    public static List<e> a() {
        List<e> list = new ArrayList<>();
        if (!f) {
            return list;
        }

        list.addAll(a.a());

        return list;
    }

    public static void a(Context context) {
        a(context, null);
    }
    /**
     * A null monitor is replaced by a new h, whose constructor starts its own worker thread. Each
     * call replaces both fields.
     */
    public static void a(Context context, h statusMonitor) {
        a = new a_2(context);
        a_6 = statusMonitor;
        if (statusMonitor == null) {
            a_6 = new h();
        }
    }

    public static void a(e record) {
        if (record == null) {
            return;
        }
        a.a(record);
    }

    public static boolean a_6() {
        return f;
    }

    /**
     * 异步刷新当前网络名称（WiFi SSID 或 SIM 运营商）
     */
    public static void b(Context context) {
        if (context == null) {
            return;
        }

        a_6.c(context);
    }

    public static void b(e record) {
        if (record == null) {
            return;
        }
        a.b(record);
    }

    public static void c(boolean enabled) {
        f = enabled;
    }

    public static String g() {
        return a_6.g();
    }
}
