// Stand-in for Pangle's SDK configuration.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;
    final int paConsent;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        paConsent = builder.paConsent;
    }

    public static class Builder {
        private String appId;
        private int paConsent;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * This stub ignores it, as it does supportMultiProcess; Pangle uses these to turn on debug
         * logging and multi-process support.
         */
        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            return this;
        }

        public Builder setPAConsent(int consent) {
            paConsent = consent;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
