/*
 * Shared hub that turns network availability changes from a ConnectivityMonitor into calls on
 * every StateChangeListener added here. Listeners may be added or removed at any time, and the
 * callback reads the list when each change arrives.
 */
package app.ads3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor2 {
  public static ConnectivityMonitor2 instance;

  public List listeners = new ArrayList<>(); // 状态观察者集合

  public static synchronized ConnectivityMonitor2 getInstance() {
    if (instance == null) {
      instance = new ConnectivityMonitor2();
    }
    return instance;
  }

  public void registerNetworkListener(Context context) {
    AdLog.debugWithTag("ConnectivityManager", "ConnectivityEngine registerNetworkChangeListener");
    ConnectivityMonitor connectivityMonitor = new ConnectivityMonitor(context);
    // Each change loops over listeners in the order they were added and passes the same
    // availability flag to each.
    connectivityMonitor.register(
            isNetworkAvailable -> {
              for (StateChangeListener listener : (List<StateChangeListener>) listeners) {
                listener.onStateChanged(isNetworkAvailable);
              }
            });
  }

  public void addListener(StateChangeListener listener) {
    listeners.add(listener);
  }

  public void removeListener(StateChangeListener listener) {
    listeners.remove(listener);
  }
}
