/*
 * A listener that NIMApi invokes with each non-null broadcast message while it stays registered.
 */
package com.syvalio.api;

import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public interface NIMBroadcastMessageCallback {
    void updateBroadcastMessage(BroadcastMessage broadcastMessage);
}
