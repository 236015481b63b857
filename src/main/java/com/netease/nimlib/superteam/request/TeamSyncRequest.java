/*
 * Holds a fixed account and sequence and writes them into one chained b, with the codes 21 and 25.
 */
package com.netease.nimlib.superteam.request;

import com.netease.nimlib.d.c.a_2;
import com.netease.nimlib.push.packet.c.b;

public class TeamSyncRequest extends a_2 {

    private String account;

    private long sequence;

    public TeamSyncRequest(String account, long sequence) {
        this.account = account;
        this.sequence = sequence;
    }

    @Override
    public b a() {
        // The account is written before the sequence, and swapping these calls changes the layout
        // of the body.
        return new b().b(account).a(sequence);
    }

    @Override
    public byte b() {
        return 21;
    }

    @Override
    public byte c() {
        return 25;
    }

    public String getAccount() {
        return account;
    }

    public long getSequence() {
        return sequence;
    }
}
