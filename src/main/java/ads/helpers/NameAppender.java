/*
 * Appends the source's name and then the delimiter to target, and returns the same builder for
 * chaining.
 */
package ads.helpers;

import tech.jalvalor.s14.ZZS14;

public abstract class NameAppender {
	public static StringBuilder appendName(ZZS14 source, StringBuilder target, String delimiter) {
		target.append(source.getName()).append(delimiter);
		return target;
	}
}
