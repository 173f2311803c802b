/*
 * Appends the Mobile Ads SDK version and the delimiter to buffer, then logs the buffer's full
 * contents, including any earlier text, under key.
 */
package ads.helpers;

import com.google.android.gms.ads.MobileAds;

import tech.jalvalor.core_sdk.core.CoreLogger;

public abstract class VersionReporter {
	public static void reportVersion(StringBuilder buffer, String delimiter, CoreLogger logger, String key) {
		buffer.append(MobileAds.getVersion()).append(delimiter);
		logger.log(key, buffer.toString());
	}
}
