// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.auth): AuthService, the login and
// logout service (reached through NIMClient.getService; NimUIKit logs in and out through it).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
