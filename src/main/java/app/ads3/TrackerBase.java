/*
 * AdEventListener base that adds one abstract hook for recording ad revenue events.
 */
package app.ads3;

import app.ads.rewarded.RewardInfo;

public abstract class TrackerBase implements AdEventListener {
  public abstract void trackAdEvent(
      RewardInfo rewardInfo,
      String adUnitId,
      String networkName,
      String placement,
      String adFormat,
      int precision,
      String currency,
      double revenue);
}
