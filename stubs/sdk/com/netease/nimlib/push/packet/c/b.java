// Stand-in for the NetEase NIM SDK's internal packet writer (com.netease.nimlib.push.packet.c,
// obfuscated): appends values in order, little-endian; b(String) writes a short string (2-byte
// length), a(String) a long one (4-byte length); null strings are written empty.
package com.netease.nimlib.push.packet.c;

import com.netease.nimlib.push.packet.b.c;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class b {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public b a(int value) {
        put(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
        return this;
    }

    public b a(long value) {
        put(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
        return this;
    }

    public b b(String value) {
        byte[] bytes = bytes(value);
        put(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) bytes.length).array());
        put(bytes);
        return this;
    }

    public b a(String value) {
        byte[] bytes = bytes(value);
        a(bytes.length);
        put(bytes);
        return this;
    }

    /** A property record: its count, then each tag and value. A null record counts 0. */
    public b a(c property) {
        if (property == null) {
            return a(0);
        }
        a(property.a().size());
        for (Integer tag : property.a()) {
            a(tag.intValue());
            b(property.c(tag));
        }
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void put(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] bytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
