package ads.mediation;

import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public final class AdMobNetworkInfo {

    /**
     * Returns additional ad network-specific information for Google Mobile Ads.
     *
     * @return a map containing network-specific information.
     */
    public static HashMap getNetworkInfo() {
      // Uses a raw HashMap. The SDK version key is absent if MobileAds.getVersion throws, so
      // readers must handle a missing key.
      HashMap json = new HashMap();
      json.put("adapter_network_name", "admob");

      String networkSdkVersion = null;
      try {
        networkSdkVersion = MobileAds.getVersion().toString();
      } catch (Throwable error) {
        // the SDK version is left out when it cannot be obtained
      }
      if (networkSdkVersion != null) {
        json.put("adapter_network_sdk_version", networkSdkVersion);
      }

      // The adapter version is a fixed string, not read from any SDK.
      json.put("adapter_version", "7.18.1.0");

      return json;
    }
}
