package ads.mediation.rewarded;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.yandex.mobile.ads.rewarded.Reward;

/**
 * Adapter class that adapts the Yandex {@link Reward} object for use with AdMob's {@link RewardItem} interface.
 */
public final class RewardItemAdapter implements RewardItem {
    public final Reward reward;

    public RewardItemAdapter(Reward reward) {
        this.reward = reward;
    }

    /**
     * Amount and type are read from the wrapped reward on each call, so a null reward fails only
     * when they are read.
     */
    @Override
    public int getAmount() {
        return reward.getAmount();
    }

    @Override
    public String getType() {
        return reward.getType();
    }
}
