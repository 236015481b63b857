// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): one self-rendered
// ad's data. The app only carries it as a list element.
package com.qq.e.ads.nativ;

public class NativeUnifiedADData {
    NativeUnifiedADData() {
    }
}
