/*
 * Static shortcuts that fetch the auth service, the auth observer and the message observer from
 * NIMClient on every call. NIMApi.init calls NIMClient.init before it uses any of them.
 */
package com.syvalio.api;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

class ServicesImpl {
    public static AuthService getAuthService() {
        return NIMClient.getService(AuthService.class);
    }

    public static AuthServiceObserver getAuthServiceObserver() {
        return NIMClient.getService(AuthServiceObserver.class);
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

}
