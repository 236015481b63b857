// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): loads self-rendered
// ads. loadData(n) hands back n placeholder entries through onADLoaded, posted to the main looper
// as the SDK answers asynchronously. No network.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener always gets exactly count entries and never onNoAD here, unlike the GDT SDK.
     */
    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeUnifiedADData> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeUnifiedADData());
            }
            listener.onADLoaded(list);
        });
    }
}
