/*
 * A mutable request whose fields are set through setters. a() writes the account, then the member
 * list through d.a, then extra, under the codes 21 and 5. With no constructor, each field stays
 * null until its setter runs.
 */
package com.netease.nimlib.superteam.request;

import com.netease.nimlib.d.c.a_2;
import com.netease.nimlib.push.packet.c.b;
import com.netease.nimlib.push.packet.c.d;

import java.util.List;

public class TeamUpdateRequest extends a_2 {

    private String account;

    private List<String> members;

    private String extra;

    @Override
    public b a() {
        b packet = new b();
        packet.b(account);
        // Unlike TeamAddMembersRequest, no empty-list default applies here, so whatever setMembers
        // stored is passed on as it is.
        d.a(packet, members);
        packet.a(extra);
        return packet;
    }

    @Override
    public byte b() {
        return 21;
    }

    @Override
    public byte c() {
        return 5;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
