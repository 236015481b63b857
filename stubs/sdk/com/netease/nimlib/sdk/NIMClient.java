// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): NIMClient, the SDK entry point. Its
// services are one small in-process NIM (InProcessNim): logins succeed, the online status and the
// observers are kept in memory, and deliverBroadcastMessage plays the server pushing a broadcast.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public class NIMClient {

    private static final InProcessNim NIM = new InProcessNim();

    /**
     * With stored login info the SDK logs in by itself, as the real one does.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            NIM.login(info);
        }
    }

    /**
     * Serves AuthService, AuthServiceObserver and MsgServiceObserve; null for any other service.
     */
    public static <T> T getService(Class<T> clazz) {
        // The NIM SDK instead gives a working proxy for each of its service interfaces.
        return clazz.isInstance(NIM) ? clazz.cast(NIM) : null;
    }

    /**
     * Delivers a system broadcast to the broadcast observers on the main thread, as the server's
     * push would arrive.
     */
    public static void deliverBroadcastMessage(BroadcastMessage message) {
        NIM.deliverBroadcastMessage(message);
    }
}
