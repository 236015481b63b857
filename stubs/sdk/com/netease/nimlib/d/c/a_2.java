// Stand-in for the NetEase NIM SDK's internal request base (com.netease.nimlib.d.c, obfuscated,
// named a_2 as the superteam sources import it): a request packs its body in a() and names its
// service id in b() and its command id in c().
package com.netease.nimlib.d.c;

import com.netease.nimlib.push.packet.c.b;

public abstract class a_2 {
    public abstract b a();

    public abstract byte b();

    public abstract byte c();
}
