/*
 * Defines a login contract: credentials are saved first, then init and login run, and the getters
 * read the credentials back. Broadcast callbacks can be registered and released.
 */
package com.syvalio.api;

public interface INIMApi {

    void init();

    void logout();

    boolean isLogin();

    void saveLoginInfo(String token, String account, String appKey);

    void login();

    String getAccount();

    String getToken();

    String getAppKey();

    /**
     * 注册系统广播消息回调接口
     *
     * @param callback 回调接口
     */
    void observerBroadcastMessageCallback(NIMBroadcastMessageCallback callback);

    /**
     * 释放系统广播消息回调接口
     *
     * @param callback 回调接口
     */
    void releaseBroadcastMessageCallback(NIMBroadcastMessageCallback callback);
}
