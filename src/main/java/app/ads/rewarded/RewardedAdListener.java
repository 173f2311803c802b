/*
 * Listener base that adds a reward callback to AdLifecycleAdapter.
 */
package app.ads.rewarded;

import app.ads3.AdLifecycleAdapter;

public abstract class RewardedAdListener extends AdLifecycleAdapter {
    public RewardedAdListener() {

    }

    public abstract void onUserRewarded(RewardInfo rewardInfo);
}
