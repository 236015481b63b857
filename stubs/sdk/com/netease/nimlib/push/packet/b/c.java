// Stand-in for the NetEase NIM SDK's internal property record (com.netease.nimlib.push.packet.b,
// obfuscated): string values under integer tags, as a team member record is packed.
package com.netease.nimlib.push.packet.b;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class c {
    private final Map<Integer, String> values = new LinkedHashMap<>();

    public void a(int tag, String value) {
        values.put(tag, value);
    }

    public String c(int tag) {
        return values.get(tag);
    }

    public Set<Integer> a() {
        return values.keySet();
    }
}
