/*
 * Holds eight integer settings for native ads that callers outside the class can read through
 * getters but cannot change. Values are filled in through the nested NativeAdOptionsBuilder, whose
 * chained setters each return the same builder, and build() then copies all eight values into a
 * new NativeAdOptions2. Any value that was never set stays 0.
 */
package ads;

public class NativeAdOptions2 {

    private int backoffFactor;

    private int batchSize;

    private int initialDelay;

    private int maxAttempts;

    private int maxDelay;

    private int minDelay;

    private int pollInterval;

    private int timeout;

    /**
     * A directly constructed instance has all eight settings at 0, since only the builder assigns
     * the private fields.
     */
    public NativeAdOptions2() {
    }

    public int getBackoffFactor() {
        return this.backoffFactor;
    }

    public int getBatchSize() {
        return this.batchSize;
    }

    public int getInitialDelay() {
        return this.initialDelay;
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public int getMaxDelay() {
        return this.maxDelay;
    }

    public int getMinDelay() {
        return this.minDelay;
    }

    public int getPollInterval() {
        return this.pollInterval;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public static class NativeAdOptionsBuilder {

        private int backoffFactor;

        private int batchSize;

        private int initialDelay;

        private int maxAttempts;

        private int maxDelay;

        private int minDelay;

        private int pollInterval;

        private int timeout;

        public NativeAdOptionsBuilder() {
        }

        /**
         * Each call creates a new object from the builder's current values. The builder can be
         * reused, and later setter calls do not change options that were already built.
         */
        public NativeAdOptions2 build() {
            NativeAdOptions2 options = new NativeAdOptions2();
            options.minDelay = this.minDelay;
            options.initialDelay = this.initialDelay;
            options.maxDelay = this.maxDelay;
            options.pollInterval = this.pollInterval;
            options.timeout = this.timeout;
            options.backoffFactor = this.backoffFactor;
            options.batchSize = this.batchSize;
            options.maxAttempts = this.maxAttempts;
            return options;
        }

        /**
         * The setters do no range checks, so zero or negative values are stored as given.
         */
        public NativeAdOptionsBuilder setBackoffFactor(int backoffFactor) {
            this.backoffFactor = backoffFactor;
            return this;
        }

        public NativeAdOptionsBuilder setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public NativeAdOptionsBuilder setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public NativeAdOptionsBuilder setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public NativeAdOptionsBuilder setMaxDelay(int maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        public NativeAdOptionsBuilder setMinDelay(int minDelay) {
            this.minDelay = minDelay;
            return this;
        }

        public NativeAdOptionsBuilder setPollInterval(int pollInterval) {
            this.pollInterval = pollInterval;
            return this;
        }

        public NativeAdOptionsBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }
    }
}
