// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): requested ad size
// (-1 = full width, -2 = automatic height). The placeholder ad does not use it.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
