package res;

import com.welsalin.block88.R;

/** Layouts of the ad screens. */
public final class AdSizeType {
    public static final int nativeInterstitialLayout = R.layout.native_interstitial;
}
