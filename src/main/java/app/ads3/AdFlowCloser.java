/*
 * Registers activity lifecycle callbacks on the Application, at most once per AdFlowCloser
 * instance. These callbacks report each activity's creation and destruction to AdEventReporter
 * under its full class name. Activities whose class name contains FullScreenAdHelperActivity are
 * logged but not reported. getInstance gives the shared instance, and startAdFlow must be given
 * the Application before any events are seen. The other lifecycle stages are ignored.
 */
package app.ads3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ads.analytics.AdEventReporter;

public class AdFlowCloser {
  public boolean registered = false;

  public static AdFlowCloser instance;

  public static synchronized AdFlowCloser getInstance() {
    if (instance == null) {
      instance = new AdFlowCloser();
    }
    return instance;
  }

  public void startAdFlow(Application application) {
    // The registered flag turns repeat calls into no-ops, so each create or destroy is reported
    // once rather than once per registration.
    if (registered) {
      return;
    }
    registered = true;
    AdLog.debugWithTag("ReliableAdCloser", "beginAdFlow");
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        String className = activity.getClass().getName();
        AdLog.debugWithTag("ReliableAdCloser", "onActivityCreated: " + className);
        // Matching a substring of the fully qualified name skips the helper activity in any
        // package. The same test guards the Destroy report, so Create and Destroy records stay
        // paired.
        if (!className.contains("FullScreenAdHelperActivity")) {
          AdEventReporter.reportActivityRecord(className, "Create");
        }
      }

      @Override
      public void onActivityStarted(Activity activity) {
        // Do nothing
      }

      @Override
      public void onActivityResumed(Activity activity) {
        // Do nothing
      }

      @Override
      public void onActivityPaused(Activity activity) {
        // Do nothing
      }

      @Override
      public void onActivityStopped(Activity activity) {
        // Do nothing
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Do nothing
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        String className = activity.getClass().getName();
        AdLog.debugWithTag("ReliableAdCloser", "onActivityDestroyed: " + className);
        if (!className.contains("FullScreenAdHelperActivity")) {
          AdEventReporter.reportActivityRecord(className, "Destroy");
        }
      }
    });
  }
}
