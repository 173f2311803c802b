package com.smaato.sdk.adapters.admob;

import java.util.ArrayList;
import java.util.List;

/** The clean-up of every ad the adapters loaded, run together by SMAAdMobAdapter.onDestroy. */
public final class DestroyActionsList {
    private static final List<Runnable> actions = new ArrayList<>();

    public static synchronized void add(Runnable action) {
        actions.add(action);
    }

    public static synchronized void destroy() {
        for (Runnable action : actions) {
            action.run();
        }
        actions.clear();
    }
}
