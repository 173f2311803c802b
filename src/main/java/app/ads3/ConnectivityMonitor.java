/*
 * Watches connectivity broadcasts and tells a listener only when the state changes. The first
 * broadcast is always passed on.
 */
package app.ads3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ads2.AppUtils;

public class ConnectivityMonitor {
    public ConnectivityReceiver receiver;
    public final Context context;

    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public void register(ConnectivityListener listener) {
        receiver = new ConnectivityReceiver(listener);

        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        this.context.registerReceiver(receiver, intentFilter);
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        public boolean connected = false;
        public boolean initialized = true;
        public ConnectivityListener listener;

        public ConnectivityReceiver(ConnectivityListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent i) {
            // This local holds the no-connectivity flag, which defaults to the inverse of
            // AppUtils.isNetworkConnected. The listener therefore receives its negation.
            boolean connected = i.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !AppUtils.isNetworkConnected(context));

            // The first broadcast sets the baseline and is still forwarded. Later ones are
            // forwarded only when the flag differs from the stored value.
            if (initialized) {
                this.connected = connected;
                initialized = false;
            } else {
                if (this.connected == connected) {
                    return;  // no change
                }
            }
            this.connected = connected;

            listener.onConnectivityChanged(!connected);
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connected);
    }

}
