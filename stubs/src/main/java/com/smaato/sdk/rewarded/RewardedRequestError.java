// Stand-in for the Smaato SDK's rewarded load error.
package com.smaato.sdk.rewarded;

public class RewardedRequestError {
    private final RewardedError error;

    public RewardedRequestError(RewardedError error) {
        this.error = error;
    }

    public RewardedError getRewardedError() {
        return error;
    }
}
