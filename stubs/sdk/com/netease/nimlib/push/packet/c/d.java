// Stand-in for the NetEase NIM SDK's internal packing helpers (com.netease.nimlib.push.packet.c,
// obfuscated): string lists and property records, in the writer b / reader f format.
package com.netease.nimlib.push.packet.c;

import com.netease.nimlib.push.packet.b.c;

import java.util.ArrayList;
import java.util.List;

public class d {

    /** The count, then each string. A null list counts 0. */
    public static void a(b packet, List<String> list) {
        if (list == null) {
            packet.a(0);
            return;
        }
        packet.a(list.size());
        for (String s : list) {
            packet.b(s);
        }
    }

    public static List<String> b(f packet) {
        int count = packet.g();
        List<String> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(packet.i());
        }
        return list;
    }

    public static c a(f packet) {
        c property = new c();
        int count = packet.g();
        for (int i = 0; i < count; i++) {
            int tag = packet.g();
            property.a(tag, packet.i());
        }
        return property;
    }
}
