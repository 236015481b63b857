// Stand-in for the NetEase NIM SDK's internal response base (com.netease.nimlib.d.d, obfuscated,
// named a_2 as the superteam sources import it): a response unpacks its body in a(f); q() is the
// command id and r() the result code of the packet header it came with.
package com.netease.nimlib.d.d;

import com.netease.nimlib.push.packet.c.f;

public abstract class a_2 {

    private int command;
    private int resultCode;

    public abstract f a(f packet) throws Exception;

    /** Sets the header values of the packet this response came with. */
    public void a(int command, int resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public int q() {
        return command;
    }

    public int r() {
        return resultCode;
    }

    protected boolean m() {
        return false;
    }
}
