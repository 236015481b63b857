// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit.api): NimUIKit, the UIKit entry point;
// it logs in and out through the NIM SDK's AuthService.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * NimUIKit.init here only keeps the application context and the options. The NIM UIKit also sets
 * up its data caches and its user and contact providers there.
 */
public class NimUIKit {

    private static Context context;
    private static UIKitOptions options;
    private static String account;

    public static void init(Context context, UIKitOptions options) {
        NimUIKit.context = context.getApplicationContext();
        NimUIKit.options = options;
    }

    public static void login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                account = result.getAccount();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }

    public static void logout() {
        account = null;
        NIMClient.getService(AuthService.class).logout();
    }
}
