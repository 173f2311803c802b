// Stand-in for the Smaato SDK's native ad assets.
package com.smaato.sdk.nativead;

/**
 * Holds text assets and a rating only; Smaato's assets also include an icon and images.
 */
public class NativeAdAssets {
    private final String title;
    private final String text;
    private final String cta;
    private final String sponsored;
    private final Double rating;

    NativeAdAssets(String title, String text, String cta, String sponsored, Double rating) {
        this.title = title;
        this.text = text;
        this.cta = cta;
        this.sponsored = sponsored;
        this.rating = rating;
    }

    public String title() {
        return title;
    }

    public String text() {
        return text;
    }

    public String cta() {
        return cta;
    }

    public String sponsored() {
        return sponsored;
    }

    public Double rating() {
        return rating;
    }
}
