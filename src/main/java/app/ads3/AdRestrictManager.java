/*
 * Holds the ad restriction state. A restriction string comes either from local storage through
 * ErrorReporter at init or from the Ox_Restrict remote config value, and each goes to
 * applyRestrict for JSON parsing. A remote value is persisted through ErrorReporter when
 * AdsManager is ready and is otherwise kept in pendingRestrict. isLoadRestricted and
 * isShowRestricted log the ad format with device model, CPU count, OS version and free memory, and
 * return false. The device fields are read once, when the singleton is built.
 */
package app.ads3;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ads2.AppUtils;
import app.ads4.AdsManager;
import config.RemoteConfig;

public class AdRestrictManager {
  public final String deviceModel = AppUtils.getDeviceModel();
  public final String cpuCount = ""+AppUtils.getCpuCount();
  public final String systemVersion = AppUtils.getOsVersion();

  public boolean initialized;
  public String pendingRestrict;

  public static AdRestrictManager instance;

  public static synchronized AdRestrictManager getInstance() {
    if (instance == null) {
      instance = new AdRestrictManager();
    }
    return instance;
  }

  /**
   * ErrorReporter is initialised with the context before read. initialized is set even when
   * nothing was stored, and an empty string skips parsing.
   */
  public void init(Context context) {
    ErrorReporter.getInstance().init(context);
    String restrict = ErrorReporter.getInstance().read();
    AdLog.debug("AdRestrict Local : " + restrict);
    initialized = true;
    if (TextUtils.isEmpty(restrict)) {
      return;
    }
    applyRestrict(restrict);
  }

  public boolean isLoadRestricted(String adFormat) {
    AdLog.debug("AdRestrict Load adFormat : " + adFormat
      + ", deviceModel : " + deviceModel
      + ", CPU Count " + cpuCount
      + ", systemVersion : " + systemVersion
      + ", Memory : " + AppUtils.getAvailableMemoryMb());
    boolean restricted = false;
    AdLog.debug("AdRestrict Load : " + restricted);
    return restricted;
  }

  public void loadFirebaseRestrict() {
    String firebaseRestrict = RemoteConfig.getString("Ox_Restrict", "");
    AdLog.debug("AdRestrict Firebase : " + firebaseRestrict);
    if (TextUtils.isEmpty(firebaseRestrict)) {
      return;
    }
    applyRestrict(firebaseRestrict);
    // Saving needs the app context from AdsManager, so before AdsManager is ready the value is
    // only held in memory.
    if (AdsManager.getInstance().isReady()) {
      ErrorReporter.getInstance().init(AdsManager.getInstance().getAppContext());
      ErrorReporter.getInstance().save(firebaseRestrict);
    } else {
      pendingRestrict = firebaseRestrict;
    }
    initialized = true;
  }

  public boolean isShowRestricted(String adFormat) {
    AdLog.debug("AdRestrict Show adFormat : " + adFormat
      + ", deviceModel : " + deviceModel
      + ", CPU Count " + cpuCount
      + ", systemVersion : " + systemVersion
      + ", Memory : " + AppUtils.getAvailableMemoryMb());
    boolean restricted = false;
    AdLog.debug("AdRestrict Show : " + restricted);
    return restricted;
  }

  public final void applyRestrict(String restrict) {
    try {
      RestrictConfig config = new Gson().fromJson(restrict, RestrictConfig.class);
      ObjectChecks.checkNotNull(config);
      throw null;
    } catch (Throwable ex) {
      AdLog.debug(ex.getMessage());
    }
  }
}
