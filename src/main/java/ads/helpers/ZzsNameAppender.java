/*
 * Appends the source's name and then the delimiter to target, and returns the same builder for
 * chaining.
 */
package ads.helpers;

import tech.jalvalor.s14.ZZS18;

public abstract class ZzsNameAppender {
	public static StringBuilder appendName(ZZS18 source, StringBuilder target, String delimiter) {
		target.append(source.getName()).append(delimiter);
		return target;
	}
}
