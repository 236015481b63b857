// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): StatusCode, the online status that
// AuthServiceObserver.observeOnlineStatus reports.
package com.netease.nimlib.sdk;

/**
 * Only four states here, while the SDK's StatusCode also has others, such as NET_BROKEN and
 * KICKOUT.
 */
public enum StatusCode {
    UNLOGIN,
    CONNECTING,
    LOGINING,
    LOGINED
}
