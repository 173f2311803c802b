/*
 * Immutable settings created through Builder; when setFetchInterval is not called, the interval
 * defaults to 12 hours.
 */
package app.config;

/** Remote config settings: the least time between two fetches, in seconds. */
public class RemoteConfigSettings {
    private final long fetchInterval;

    private RemoteConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    public long getFetchInterval() {
        return fetchInterval;
    }

    public static class Builder {
        /**
         * 12 * 60 * 60 = 43200 seconds.
         */
        private long fetchInterval = 12 * 60 * 60;

        /**
         * The value is not checked, so zero or a negative number is stored as given.
         */
        public Builder setFetchInterval(long seconds) {
            fetchInterval = seconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(fetchInterval);
        }
    }
}
