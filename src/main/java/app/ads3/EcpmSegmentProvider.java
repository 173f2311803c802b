/*
 * Supplies an ad unit's priority from UserValueManager2. It reads the value stored under the ad
 * unit id followed by SegmentConfig.targetSegmentKey and logs it before returning it; reset does
 * nothing.
 */
package app.ads3;

public class EcpmSegmentProvider implements AdSource {
    public EcpmSegmentProvider() {
    }

    @Override
    public int resolvePriority(String adUnitId) {
        int value = UserValueManager2.getInstance()
                .getIntOrOverride(adUnitId + SegmentConfig.targetSegmentKey);
        AdLog.debugWithTag("OxUserValueManager", "getEcpmByQuantity targetSegment == " + value);
        return value;
    }

    @Override
    public void reset() {

    }
}
