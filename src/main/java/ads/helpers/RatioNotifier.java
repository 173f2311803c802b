/*
 * Passes numerator divided by denominator to the callback; a zero denominator gives Infinity or
 * NaN rather than throwing.
 */
package ads.helpers;

import functions.ActivityFunction;

public abstract class RatioNotifier {
	public static void notifyRatio(double numerator, double denominator, ActivityFunction callback) {
		callback.invoke(numerator / denominator);
	}
}
