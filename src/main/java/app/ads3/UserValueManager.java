/*
 * Decides which numeric segment each ad unit uses. Defaults come from the app's
 * ox.sdk.user.value.default.segment manifest meta-data, and a strategy from AdStrategyFactory can
 * override them per unit. UserValueManager2 holds the remote settings and a per-unit flag that
 * disables a default. initPeriodsFromFirebase copies the Ad_User_Value_* remote values into
 * UserValueManager2 and resets the strategy. loadSegmentsFromApp must run with an AdsManager
 * context before defaults exist; after that, getSegmentsForInit lists each unit's positive
 * segment.
 */
package app.ads3;

import android.content.Context;
import android.text.TextUtils;

import ads.analytics.AdEventReporter;
import ads2.AppUtils;
import app.ads4.AdsManager;

import config.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserValueManager {
  /**
   * volatile lets the double-checked getInstance publish a fully built instance to other threads.
   */
  public static volatile UserValueManager instance;
  public boolean initialized = false;
  public final Map segmentOverrides = new HashMap<>();
  public final Map<String, Integer> defaultSegments = new HashMap<>();

  public static UserValueManager getInstance() {
    if (instance == null) {
      synchronized (UserValueManager.class) {
        if (instance == null) {
          instance = new UserValueManager();
        }
      }
    }
    return instance;
  }

  /**
   * The default is returned only when the unit has one and its flag is false; a missing unit, a
   * null value or a true flag all give 0.
   */
  public final int getDefaultSegment(String adUnit) {
    String key = SegmentConfig.useDefaultSegmentKey + adUnit;
    boolean useDefault = UserValueManager2.getInstance().getBooleanValue(key, false);
    if (defaultSegments.containsKey(adUnit) && !useDefault) {
      Integer segment = defaultSegments.get(adUnit);
      if (segment != null) {
        return segment;
      }
    }
    return 0;
  }

  public final void loadDefaultSegments(Context context) {
    String metaData = AppUtils.getStringMetaData(context, "ox.sdk.user.value.default.segment");
    if (!TextUtils.isEmpty(metaData)) {
      // Single quotes are turned into double quotes before parsing, so {'unitA':'3'} becomes
      // {"unitA":"3"} and stores unitA → 3.
      String json = metaData.replace('\'', '"');
      try {
        JSONObject object = new JSONObject(json);
        Iterator<String> keys = object.keys();
        while(keys.hasNext()) {
          String adUnit = keys.next();
          String value = object.getString(adUnit);
          AdLog.debugWithTag("OxUserValueManager", adUnit + " -> " + value);
          // A non-numeric value throws NumberFormatException, which is reported like bad JSON;
          // the entries added before it stay in the map.
          defaultSegments.put(adUnit, Integer.parseInt(value));
        }
      } catch (JSONException | NumberFormatException e) {
        AdLog.debugWithTag("OxUserValueManager", e.getMessage());
        AdEventReporter.reportUserValueError(UserValueManager2.getInstance().getOrder(), UserValueManager2.getInstance().getFunction(), "Default Segment Error");
      }
    }
  }

  /**
   * A non-zero strategy answer wins, and otherwise the default is used. With default 2, a strategy
   * result of 5 gives 5 and a result of 0 gives 2. A missing strategy or any exception also gives
   * 2, and the exception is reported.
   */
  public int getSegmentByAdUnit(String adUnitID) {
    int defaultSegment = getDefaultSegment(adUnitID);
    try {
      AdSource strategy = AdStrategyFactory.getInstance().getStrategy();
      if (strategy != null) {
        int segment = strategy.resolvePriority(adUnitID);
        AdLog.debugWithTag("OxUserValueManager", "getSegmentByAdUnitID segment == " + segment);
        if (segment != 0) {
          return segment;
        }
      }
      return defaultSegment;
    } catch (Exception e) {
      AdLog.debugWithTag("OxUserValueManager", "getSegmentByAdUnitID : " + e.getMessage());
      AdEventReporter.reportUserValueError(
              UserValueManager2.getInstance().getOrder(),
              UserValueManager2.getInstance().getFunction(),
              "Get Waterfall By Ecpm Error : " + e.getMessage());
      return defaultSegment;
    }
  }

  /**
   * Walks only units that have a default, in HashMap order, and keeps each resolved segment above
   * zero. Duplicates stay, so two units on segment 3 add 3 twice, and with no defaults the list is
   * empty.
   */
  public List<Integer> getSegmentsForInit() {
    List<Integer> segments = new ArrayList<>();
    if (!defaultSegments.isEmpty()) {
      Iterator<Map.Entry<String, Integer>> iterator = defaultSegments.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, Integer> entry = iterator.next();
        String adUnitId = entry.getKey();
        int segmentByAdUnitID = getSegmentByAdUnit(adUnitId);
        AdLog.debugWithTag("OxUserValueManager", "getSegmentForInitSdk segmentByAdUnitID : " + segmentByAdUnitID);
        if (segmentByAdUnitID > 0) {
          segments.add(segmentByAdUnitID);
        }
      }
    }
    return segments;
  }

  /**
   * Returns early once an earlier call has stored the config and refreshed the segments, which
   * sets initialized. With a null context, UserValueManager2 is not initialized here.
   */
  public void initPeriodsFromFirebase(Context context) {
    try {
      AdLog.debugWithTag("OxUserValueManager", "initPeriodsByFirebase context : " + context);
      if (this.initialized) {
        return;
      }
      if (context != null) {
        UserValueManager2.getInstance().initialize(context);
      }

      // Missing remote values fall back to empty strings and a factor of 0, and these are still
      // stored in UserValueManager2.
      String order = RemoteConfig.getString("Ad_User_Value_Order", "");
      String function = RemoteConfig.getString("Ad_User_Value_Function", "");
      double uvFactor = RemoteConfig.getDouble("Ad_User_Value_Factor", 0);

      String duration = RemoteConfig.getString("Ad_User_Value_Duration", "");
      String quantity = RemoteConfig.getString("Ad_User_Value_Quantity", "");

      String summary = RemoteConfig.getString("Ad_User_Value_Summary", "");

      AdLog.debugWithTag("OxUserValueManager",
              "initPeriodsByFirebase Firebase Config [order : "
              + order + ", function : "
              + function + ", factor : "
              + uvFactor + ", durationPeriods : "
              + duration + ", quantityPeriods : "
              + quantity + ", summaryPeriods : "
              + summary + "]"
      );

      UserValueManager2.getInstance().setOrder(order);
      UserValueManager2.getInstance().setFunction(function);
      // The factor is read as a double and narrowed to float here.
      UserValueManager2.getInstance().setUvFactor((float)uvFactor);
      UserValueManager2.getInstance().setDuration(duration);
      UserValueManager2.getInstance().setQuantity(quantity);
      UserValueManager2.getInstance().setSummary(summary);

      // initialized is set only after the strategy reset, so an exception anywhere above leaves it
      // false and a later call tries again.
      refreshSegments();
      this.initialized = true;
    } catch (Exception ex) {
      AdLog.debugWithTag("OxUserValueManager", "initPeriodsByFirebase : " + ex.getMessage());
      AdEventReporter.reportUserValueError(
              UserValueManager2.getInstance().getOrder(),
              UserValueManager2.getInstance().getFunction(),
              "UserValue Firebase Error : " + ex.getMessage());
    }
  }

  /**
   * Does nothing until AdsManager has an app context; once it does, this sets up UserValueManager2
   * and then loads the manifest defaults.
   */
  public void loadSegmentsFromApp() {
    Context context = AdsManager.getInstance().getAppContext();
    if (context != null) {
      UserValueManager2.getInstance().initialize(context);
      loadDefaultSegments(context);
    }
  }

  /**
   * Resets the strategy that AdStrategyFactory currently returns, and skips a null strategy.
   */
  public final void refreshSegments() {
    AdSource strategy = AdStrategyFactory.getInstance().getStrategy();
    if (strategy != null) {
      strategy.reset();
    }
  }
}
