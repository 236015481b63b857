/*
 * Exposes four strings from the native jsBridge library, which is loaded when the class is first
 * used.
 */
package com.cylanix.wnads;

public class cc {
    static {
        System.loadLibrary("jsBridge");
    }
    public static native String a();
    public static native String b();
    public static native String aa();
    public static native String a1();
}
