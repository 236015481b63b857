// Stand-in for the NetEase NIM SDK's internal packet reader (com.netease.nimlib.push.packet.c,
// obfuscated): reads back what the writer b appends, in the same order and byte order.
package com.netease.nimlib.push.packet.c;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class f {
    private final ByteBuffer buffer;

    public f(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A short string (2-byte length). */
    public String i() {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int g() {
        return buffer.getInt();
    }

    public long h() {
        return buffer.getLong();
    }

    /** A boolean packed as an int. */
    public boolean k() {
        return g() != 0;
    }
}
