// Stand-in for Google Mobile Ads' native ad mapper: the assets an adapter maps, and the hooks GMA
// calls on the ad's views when the adapter handles clicks and impressions itself.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    public void setOverrideClickHandling(boolean override) {
        overrideClickHandling = override;
    }

    public boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    public void setOverrideImpressionRecording(boolean override) {
        overrideImpressionRecording = override;
    }

    /** GMA hands over the ad's container and its clickable and other asset views once shown. */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }
}
