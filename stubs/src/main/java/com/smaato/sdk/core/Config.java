// Stand-in for the Smaato SDK's configuration.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

/**
 * Carries only the log level, INFO unless set.
 */
public class Config {
    final LogLevel logLevel;

    private Config(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private LogLevel logLevel = LogLevel.INFO;

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Config build() {
            return new Config(logLevel);
        }
    }
}
