// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): NativeUnifiedAD results.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> list);

    void onNoAD(AdError adError);
}
