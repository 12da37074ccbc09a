// Stand-in for Pangle (com.bytedance.sdk.openadsdk): the SDK's init settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * These four setters ignore their argument; Pangle's builder stores each setting.
         */
        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder coppa(int coppa) {
            return this;
        }

        public Builder setGDPR(int gdpr) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
