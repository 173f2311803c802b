package com.smaato.sdk.adapters.admob.nativead;

import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.nativead.NativeAdAssets;
import com.smaato.sdk.nativead.NativeAdRenderer;

import java.util.ArrayList;
import java.util.Map;

/**
 * A rendered Smaato native ad as GMA's native ad. Smaato itself counts the impression and clicks
 * on the views that GMA hands over; once they are handed over, onViewsTracked runs.
 */
public class AdMobUnifiedAdMapper extends UnifiedNativeAdMapper {
    private final NativeAdRenderer renderer;
    private final Runnable onViewsTracked;

    public AdMobUnifiedAdMapper(NativeAdRenderer renderer, Runnable onViewsTracked) {
        this.renderer = renderer;
        this.onViewsTracked = onViewsTracked;
        NativeAdAssets assets = renderer.getAssets();
        setHeadline(assets.title());
        setBody(assets.text());
        setCallToAction(assets.cta());
        setAdvertiser(assets.sponsored());
        setStarRating(assets.rating());
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        renderer.registerForImpression(containerView);
        renderer.registerForClicks(new ArrayList<>(clickableAssetViews.values()));
        onViewsTracked.run();
    }
}
