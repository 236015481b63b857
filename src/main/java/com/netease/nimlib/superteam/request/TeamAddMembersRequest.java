/*
 * Packs an account, a member list and a flag into a new b for sending. b() and c() return the
 * fixed codes 21 and 29, and the getters return the constructor values unchanged.
 */
package com.netease.nimlib.superteam.request;

import com.netease.nimlib.d.c.a_2;
import com.netease.nimlib.push.packet.c.b;
import com.netease.nimlib.push.packet.c.d;

import java.util.ArrayList;

public class TeamAddMembersRequest extends a_2 {

    private String account;

    private ArrayList<String> members;

    private boolean enabled;

    public TeamAddMembersRequest(String account, ArrayList<String> members, boolean enabled) {
        this.account = account;
        // A null list becomes an empty one, so a() and getMembers() never see null members.
        this.members = members == null ? new ArrayList<>(0) : members;
        this.enabled = enabled;
    }

    @Override
    public b a() {
        b packet = new b();
        packet.b(account);
        d.a(packet, members);
        packet.a(enabled ? 1 : 0);
        return packet;
    }

    @Override
    public byte b() {
        return 21;
    }

    @Override
    public byte c() {
        return 29;
    }

    public String getAccount() {
        return account;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
