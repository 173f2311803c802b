/*
 * Abstract rewarded ad extending BaseAd with a loaded check, show by position, dismiss and
 * release.
 */
package app.ads3;

public abstract class PangleRewardedAd extends BaseAd {

    @Override
    public abstract boolean isLoaded();

    public abstract void show(String position);

    public abstract void dismiss();

    public abstract void release();

}
