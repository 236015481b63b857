/*
 * Reads a counted list of c entries, a more-flag and a timestamp from an f, in that order, for the
 * getters. It follows the same steps as TeamInfoResponse but reads no leading team id.
 */
package com.netease.nimlib.superteam.response;

import com.netease.nimlib.d.d.a_2;
import com.netease.nimlib.d.d.b_2;
import com.netease.nimlib.push.packet.b.c;
import com.netease.nimlib.push.packet.c.d;
import com.netease.nimlib.push.packet.c.f;

import java.util.ArrayList;
import java.util.List;

@b_2(a = 21, b = {"109"})
public class TeamMembersResponse extends a_2 {

    private List<c> members;

    private boolean hasMore;

    private long timestamp;

    @Override
    public f a(f packet) throws Exception {
        // A count of 0 gives an empty list. members stays null until a() runs, and a() always
        // returns null.
        int count = packet.g();
        this.members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            members.add(d.a(packet));
        }
        this.hasMore = packet.k();
        timestamp = packet.h();
        return null;
    }

    public List<c> getMembers() {
        return members;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
