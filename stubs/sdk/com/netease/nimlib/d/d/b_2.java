// Stand-in for the NetEase NIM SDK's internal response annotation (com.netease.nimlib.d.d,
// obfuscated, named b_2 as the superteam sources import it): a() is the service id and b() the
// command ids a response class answers.
package com.netease.nimlib.d.d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b_2 {
    int a();

    String[] b();
}
