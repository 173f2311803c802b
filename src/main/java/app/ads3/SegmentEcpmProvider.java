/*
 * Returns the integer UserValueManager2 stores under the prefix plus
 * SegmentConfig.targetSegmentKey and logs it; reset does nothing.
 */
package app.ads3;

public class SegmentEcpmProvider implements AdSource {
    @Override
    public int resolvePriority(String prefix) {
        int intOrOverride = UserValueManager2.getInstance().getIntOrOverride(prefix + SegmentConfig.targetSegmentKey);
        AdLog.debugWithTag("OxUserValueManager", "getEcpmBySummary targetSegment == " + intOrOverride);
        return intOrOverride;
    }

    @Override
    public void reset() {
    }
}
