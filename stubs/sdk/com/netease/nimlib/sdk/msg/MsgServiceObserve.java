// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.msg): MsgServiceObserve, here only the
// system broadcast observer; register true keeps the observer, false removes it.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

public interface MsgServiceObserve {
    void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register);
}
