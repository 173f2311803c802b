/*
 * On creation, registers AdSdkInitializer2 as the remote config listener, starts the fetch with
 * the XML defaults, then handles the launch intent; later intents are handled in onNewIntent. Ad
 * and payment callbacks are reported to Stats as Ad_event and Payment_event, with their arguments
 * as parameters.
 */
package com.welsalin.block88;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.stats.Stats;
import com.teltano.sugar.SugarActivity;

import app.common.AdSdkInitializer2;

/** The game's activity. */
public class AppActivity extends SugarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited instance field points to another activity, this one skips all setup
        // after the base onCreate.
        if (instance != this) {
            return;
        }
        // The listener is set before fetchRemoteConfig, so it is already in place when the fetch
        // starts.
        setRemoteConfigListener(new AdSdkInitializer2(this));
        fetchRemoteConfig(R.xml.remote_config_defaults);
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    public String getAppKey() {
        return getString(R.string.app_key);
    }

    @Override
    public String getGameId() {
        return getString(R.string.game_id);
    }

    @Override
    public void onAdEvent(int ad) {
        Bundle params = new Bundle();
        params.putInt("ad", ad);
        Stats.onEvent("Ad_event", params);
    }

    @Override
    public void onPaymentEvent(int action, int pdtType, String pdtId, String orderId, boolean succ) {
        Bundle params = new Bundle();
        params.putInt("action", action);
        params.putInt("pdt_type", pdtType);
        params.putString("pdt_id", pdtId);
        params.putString("order_id", orderId);
        params.putBoolean("succ", succ);
        Stats.onEvent("Payment_event", params);
    }
}
