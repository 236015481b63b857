// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.auth.constant): LoginSyncStatus, the
// data sync state after a login that AuthServiceObserver.observeLoginSyncDataStatus reports.
package com.netease.nimlib.sdk.auth.constant;

/**
 * The SDK's enum also has NO_BEGIN, for the state before any sync has started.
 */
public enum LoginSyncStatus {
    BEGIN_SYNC,
    SYNC_COMPLETED
}
