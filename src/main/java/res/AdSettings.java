package res;

import com.welsalin.block88.R;

/** View ids of the ad screens. */
public final class AdSettings {
    public static final int nativeInterstitialContainer = R.id.native_interstitial_container;
}
