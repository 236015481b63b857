/*
 * Handles the codes 5 and 6. Both carry a timestamp, and only code 5 also carries a member list,
 * which getMembers hands out as a fresh copy.
 */
package com.netease.nimlib.superteam.response;

import com.netease.nimlib.d.d.a_2;
import com.netease.nimlib.d.d.b_2;
import com.netease.nimlib.push.packet.c.d;
import com.netease.nimlib.push.packet.c.f;

import java.util.ArrayList;
import java.util.List;

@b_2(a = 21, b = {"5", "6"})
public class TeamQueryResponse extends a_2 {

    private long timestamp;

    private List<String> members;

    @Override
    public f a(f packet) throws Exception {
        // only command 5 carries a member list
        if (q() == 5) {
            members = d.b(packet);
        }
        timestamp = packet.h();

        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ArrayList<String> getMembers() {
        // For code 6, members stays null and null is returned. Otherwise callers get a copy, so
        // their edits never reach this object.
        return members == null ? null : new ArrayList<>(members);
    }

    @Override
    protected boolean m() {
        // Returns true only when q() is 5 and r() is 813.
        return q() == 5 && r() == 813;
    }
}
