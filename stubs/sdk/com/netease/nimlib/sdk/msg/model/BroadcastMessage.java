// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.msg.model): BroadcastMessage, a system
// broadcast the NIM server pushes to every online client; its content is the text the sender set.
package com.netease.nimlib.sdk.msg.model;

public class BroadcastMessage {
    private final String content;

    public BroadcastMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
