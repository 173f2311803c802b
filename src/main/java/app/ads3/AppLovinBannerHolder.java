/*
 * Wraps an AppLovin banner view inside a FrameLayout. create sizes the frame to an AdMob AdSize in
 * pixels, and the constructor builds the AppLovinAdView and adds it to that frame. The remaining
 * methods forward listeners and the ad to render to the view. Callers put getContainer() into
 * their own layout.
 */
package app.ads3;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdSize;

public class AppLovinBannerHolder {
    public final AppLovinAdView adView;
    public final FrameLayout container;

    /**
     * The view is added to the container during construction, so a container passed to two holders
     * ends up with two children.
     */
    public AppLovinBannerHolder(AppLovinSdk sdk, AppLovinAdSize appLovinAdSize, FrameLayout container, Context context) {
        this.adView = new AppLovinAdView(sdk, appLovinAdSize, context);
        this.container = container;
        container.addView(adView);
    }

    /**
     * 按 AdMob 的 AdSize 创建一个 AppLovin 横幅广告
     */
    public static AppLovinBannerHolder create(AppLovinSdk sdk, AppLovinAdSize appLovinAdSize, AdSize admobAdSize, Context context) {
        // 转换 AdMob AdSize 为像素尺寸
        int width = admobAdSize.getWidthInPixels(context);
        // Pixel sizes depend on the context's screen density, so the same AdSize yields different
        // frames on different devices.
        int height = admobAdSize.getHeightInPixels(context);

        // 创建 FrameLayout 以适配 AdSize
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height);
        // Only the frame follows the AdMob size; the AppLovin view keeps appLovinAdSize, so the
        // two sizes may differ.
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(frameParams);

        // The new container has no parent yet; the caller attaches it through getContainer().
        return new AppLovinBannerHolder(sdk, appLovinAdSize, container, context);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setEventListener(AppLovinAdViewEventListener listener) {
        adView.setAdViewEventListener(listener);
    }

    public void renderAd(AppLovinAd ad) {
        adView.renderAd(ad);
    }

    public void setClickListener(AppLovinAdClickListener listener) {
        adView.setAdClickListener(listener);
    }

    public void setDisplayListener(AppLovinAdDisplayListener listener) {
        adView.setAdDisplayListener(listener);
    }
}
