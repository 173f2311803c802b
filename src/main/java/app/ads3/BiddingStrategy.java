/*
 * Names the three bidding strategies and maps configuration text to one of them.
 */
package app.ads3;

import android.text.TextUtils;

public enum BiddingStrategy {
    STRATEGY_MAX("max"),
    STRATEGY_PANGLE("pangle"),
    STRATEGY_PRICE("price");

    public final String key;

    BiddingStrategy(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Case and surrounding spaces are ignored, so " Pangle " gives STRATEGY_PANGLE. Null, empty or
     * unrecognised text falls back to STRATEGY_MAX.
     */
    public static BiddingStrategy parse(String text) {
        if (TextUtils.isEmpty(text)) return STRATEGY_MAX;
        text = text.trim().toLowerCase();
        for (BiddingStrategy biddingStrategy : values()) {
            if (biddingStrategy.key.equals(text)) {
                return biddingStrategy;
            }
        }
        return STRATEGY_MAX;
    }

    /**
     * Returns a new array on each call, so callers may modify it.
     */
    public static BiddingStrategy[] allStrategies() {
        return new BiddingStrategy[] {STRATEGY_MAX, STRATEGY_PANGLE, STRATEGY_PRICE};
    }
}
