/*
 * The body of this request is only the c payload, which setPayload stores before a() runs. The
 * enabled flag is never written into the body; it only selects the value that c() returns.
 */
package com.netease.nimlib.superteam.request;

import com.netease.nimlib.d.c.a_2;
import com.netease.nimlib.push.packet.b.c;
import com.netease.nimlib.push.packet.c.b;

public class TeamSettingRequest extends a_2 {

    private c payload;

    private boolean enabled;

    public TeamSettingRequest(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public b a() {
        b packet = new b();
        packet.a(payload);
        return packet;
    }

    @Override
    public byte b() {
        return 21;
    }

    @Override
    public byte c() {
        // enabled gives 10, and not enabled gives 30.
        return enabled ? (byte) 10 : (byte) 30;
    }

    public void setPayload(c payload) {
        this.payload = payload;
    }
}
