/*
 * Shows a native ad full screen with a skip button that works only after a five-second countdown.
 * The ad object reaches the activity through the static adInstance field, which setAdInstance must
 * set before launch. onCreate inflates the layout, clears the container, adds the ad view, then
 * puts the countdown on top. onDestroy always detaches the ad view. Only when the activity is
 * truly finishing does it report the ad closed, destroy it and clear the static field.
 */
package com.adsdk.android.ads.interstitial.max;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import res.AdSettings;
import res.AdSizeType;

import app.ads3.AdObject;
import app.ads3.CountdownView;

public class OxNativeInterstitialActivity extends Activity {

    public static AdObject adInstance;
    public FrameLayout container;
    public CountdownView countdownView; // Skip button

    public static void setAdInstance(AdObject instance) {
        adInstance = instance;
    }

    /**
     * Converts dp to pixels by the screen density and rounds; for example, 45 dp at density 2.0
     * gives 90 px.
     */
    public final int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }

    public final void addAdView() {
        if (adInstance != null) {
            View adView = adInstance.buildAdView(this);
            // A null view closes the activity at once. onDestroy then still reports the ad closed,
            // because isFinishing is true.
            if (adView == null) {
                finish();
                return;
            }

            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            adParams.gravity = Gravity.CENTER;

            // A view can have only one parent, so it is detached from any earlier one before being
            // added; addView would throw otherwise.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView, adParams);
        }
    }

    public final int spToPx(int sp) {
        // Uses scaledDensity, which also follows the user's font-size setting; for example, 16 sp
        // at scaledDensity 3.0 gives 48 px.
        return Math.round(sp * getResources().getDisplayMetrics().scaledDensity);
    }

    public final void setupSkipCountdown() {
        // A 45 dp square pinned to the top-end corner, 25 dp below the top and 14 dp from the end
        // edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(45), dpToPx(45));
        params.gravity = Gravity.TOP | Gravity.END;
        params.setMargins(0, dpToPx(25), dpToPx(14), 0);

        countdownView = new CountdownView(this);
        countdownView.setLayoutParams(params);
        countdownView.setTotalSeconds(5);
        countdownView.setTextSize(spToPx(16));
        countdownView.setIconSize(dpToPx(18));
        countdownView.setProgressColor(Color.parseColor("#e67e22"));
        countdownView.setBackgroundColor(Color.parseColor("#33000000"));
        countdownView.setTextColor(Color.WHITE);
        countdownView.setIconColor(Color.WHITE);

        // No skip listener is set until the countdown reports it has finished, so the ad cannot be
        // dismissed through this view before then.
        countdownView.setOnCountdownFinishedListener(() -> {
            countdownView.setOnSkipClickListener(this::onSkipClicked);
        });

        countdownView.start();
    }

    public final void onSkipClicked() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which is why this order matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AdSizeType.nativeInterstitialLayout);

        container = findViewById(AdSettings.nativeInterstitialContainer);
        // Any views already in the container are removed, so only the ad and the countdown end up
        // in it.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        addAdView();
        setupSkipCountdown();
        // Added after the ad view, so the FrameLayout draws it on top.
        container.addView(countdownView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is removed from this container on every destroy, including recreation after
        // a configuration change.
        if (container != null && adInstance != null && adInstance.getAdView() != null) {
            container.removeView(adInstance.getAdView());
        }
        // The ad is told it closed, destroyed and dropped only when the activity is really
        // finishing. A destroy for recreation leaves adInstance set for the new instance.
        if (adInstance != null && isFinishing()) {
            adInstance.onAdClosed();
            adInstance.destroy();
            adInstance = null;
        }
        // Cancels the countdown view's pending messages once the activity is gone.
        if (countdownView != null) countdownView.cancelMessages();
    }
}
