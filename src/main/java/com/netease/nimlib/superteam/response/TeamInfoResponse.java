/*
 * Fills its fields from an incoming f in a fixed read order: the team id, a counted list of c
 * entries, a more-flag and then a timestamp. The getters return these values after a() has run.
 */
package com.netease.nimlib.superteam.response;

import com.netease.nimlib.d.d.a_2;
import com.netease.nimlib.d.d.b_2;
import com.netease.nimlib.push.packet.b.c;
import com.netease.nimlib.push.packet.c.d;
import com.netease.nimlib.push.packet.c.f;

import java.util.ArrayList;
import java.util.List;

@b_2(a = 21, b = {"113"})
public class TeamInfoResponse extends a_2 {

    private String teamId;

    private List<c> members;

    private long timestamp;

    private boolean hasMore = false;

    // Returns null in every case. Before this runs, members is null and hasMore is false.
    @Override
    public f a(f packet) throws Exception {
        teamId = packet.i();
        int count = packet.g();
        // The count sizes the list before the loop adds that many entries, so a count of 0 gives
        // an empty list.
        this.members = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            members.add(d.a(packet));
        }
        hasMore = packet.k();
        timestamp = packet.h();
        return null;
    }

    public String getTeamId() {
        return teamId;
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
