// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): the settings given to
// TTAdSdk.init. The stand-in needs none of them.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
