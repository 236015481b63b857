package com.alibaba.sdk.android.httpdns.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class h {

    private final Handler b;

    /**
     * Each instance starts its own worker thread, and lookups queued through c run there one at a
     * time.
     */
    h() {
        HandlerThread workerThread = new HandlerThread("SpStatus daemon");
        workerThread.start();
        b = new a_2(workerThread.getLooper());
    }

    /**
     * Returns 1 for Wi-Fi and 2 to 4 for the listed mobile subtypes. Returns 0 when the service,
     * the subtype or the transport is unknown. Returns 255 when there is no connected network or
     * the lookup throws.
     */
    private static int a(Context context) {
        try {
            ConnectivityManager ne = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ne == null) {
                return 0;
            }
            NetworkInfo ne_A = ne.getActiveNetworkInfo();
            if (ne_A == null) {
                return 255;
            }
            if (ne_A.isAvailable() && ne_A.isConnected()) {
                if (ne_A.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (ne_A.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (ne_A.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 3;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 4;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 255;
            }
        } catch (Exception ex) {
            return 255;
        }
    }

    /**
     * Falls back to "0". That is non-empty, so d keeps it and does not switch to UNKNOWN.
     */
    private static String a_6(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(operator)) {
                return operator;
            }
        } catch (Throwable ignore) {
        }
        return String.valueOf(0);
    }

    /**
     * A null result here is turned into UNKNOWN by d.
     */
    private static String b(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                return info.getSSID();
            }
            return null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    private String o = "UNKNOWN";

    /**
     * Codes 0 and 255 leave the previous name in place. Only an empty result resets it to UNKNOWN.
     */
    private void d(Context context) {
        switch (a(context)) {

            case 1: // wifi
                this.o = b(context);
                break;

            case 2: // 2g
            case 3: // 3g
            case 4: //4g
                this.o = a_6(context);
                break;
        }

        if (TextUtils.isEmpty(this.o)) {
            this.o = "UNKNOWN";
        }
    }

    /**
     * This only queues the work, so g() may still return the old name right after this call.
     */
    void c(Context context) {
        if (context != null) {
            Message msg = Message.obtain();
            msg.obj = context;
            msg.what = 0;
            b.sendMessage(msg);
        }
    }

    String g() {
        return o;
    }

    private class a_2 extends Handler {

        a_2(Looper aLooper) {
            super(aLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 is the only message c sends.
            switch (msg.what) {
                case 0:
                    Context context = (Context) msg.obj;
                    d(context);
                    break;
            }
        }
    }
}
