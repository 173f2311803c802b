package app.common;

import com.teltano.stats.Stats;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.analytics.AnalyticsBridge;

/** Holds the game's analytics bridge once the game's activity exists. */
public class BaseAdHelper {
    private static final BaseAdHelper instance = new BaseAdHelper();
    private AnalyticsBridge analyticsBridge;

    public static BaseAdHelper getInstance() {
        return instance;
    }

    /** Null before the game's activity exists. */
    public synchronized AnalyticsBridge getAnalyticsBridge() {
        if (analyticsBridge == null && Cocos2dxActivity.getContext() != null) {
            analyticsBridge = new AnalyticsBridge(Cocos2dxActivity.getContext());
        }
        return analyticsBridge;
    }

    public void onPushTokenReady() {
        Stats.onEvent("Push_token_ready");
    }
}
