package com.teltano.stats;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's event statistics, sent as analytics events. Events before the game's activity exists
 * are dropped.
 */
public class Stats {
    public static void onEvent(String event) {
        onEvent(event, null);
    }

    public static void onEvent(String event, Bundle params) {
        if (Cocos2dxActivity.getContext() != null) {
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent(event, params);
        }
    }
}
