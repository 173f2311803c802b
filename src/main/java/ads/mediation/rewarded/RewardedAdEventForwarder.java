/*
 * Relays a Yandex rewarded ad's events to AdMob's mediation callback, turning each one into the
 * matching AdMob call. The callback and the mapper are fixed at construction.
 */
package ads.mediation.rewarded;

import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import ads.mediation.AdErrorMapper;
import ads.mediation.AdRequestErrorMapper;

/**
 * {@link RewardedAdEventForwarder} forwards calls from an {@link RewardedAdEventListener} to an {@link
 * MediationRewardedAdCallback}.
 */
public final class RewardedAdEventForwarder implements RewardedAdEventListener {
  /**
   * Keeps reference to the object that callbacks will be forwarded to.
   */
  public final MediationRewardedAdCallback callback;

    public final AdErrorMapper adErrorConverter;

  /**
   * Constructor.
   *
   * @param callback Callback that will receive the forwarded calls
   */
  public RewardedAdEventForwarder(final MediationRewardedAdCallback callback, final AdErrorMapper adErrorConverter) {
    this.callback = callback;
    this.adErrorConverter = adErrorConverter;
  }

  @Override
  public void onAdShown() {
    // On the AdMob side the ad is opened first and the video is started second.
    callback.onAdOpened();
    callback.onVideoStart();
  }

  @Override
  public void onAdDismissed() {
    callback.onAdClosed();
  }

  @Override
  public void onAdClicked() {
    callback.reportAdClicked();
  }

  @Override
  public void onAdImpression(ImpressionData impressionData) {
    // The Yandex impression data is not passed on; only the fact that an impression happened is
    // reported.
    callback.reportAdImpression();
  }

  @Override
  public void onAdFailedToShow(final AdError adError) {
    // With a null argument the mapper takes its default branch, so every show failure goes out
    // with code 0, the Yandex description and the Yandex domain.
    final int code = AdRequestErrorMapper.getErrorCode(null);
    callback.onAdFailedToShow(new com.google.android.gms.ads.AdError(code, adError.getDescription(), "com.yandex.mobile.ads"));
  }

  @Override
  public void onRewarded(final Reward reward) {
    // AdMob reads the amount and type from the wrapped Yandex reward.
    final RewardItemAdapter rewardItem = new RewardItemAdapter(reward);
    callback.onUserEarnedReward(rewardItem);
  }
}
