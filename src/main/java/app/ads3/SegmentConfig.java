/*
 * Holds mutable static keys and one integer value used for user segment settings.
 */
package app.ads3;

public abstract class SegmentConfig {
    public static String targetSegmentKey = "uv_target_segment";
    public static int userValueSegmentKey = 120;
    public static String useDefaultSegmentKey = "is_use_def_seg";
}
