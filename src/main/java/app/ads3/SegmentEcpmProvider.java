package app.ads3;

public class SegmentEcpmProvider implements AdSource {
    @Override
    public int resolvePriority(String str) {
        // The key is the given string followed by targetSegmentKey; the int found is returned
        // unchanged.
        int intOrOverride = UserValueManager2.getInstance().getIntOrOverride(str + SegmentConfig.targetSegmentKey);
        StringBuilder sb = new StringBuilder();
        sb.append("getEcpmBySummary targetSegment == ");
        sb.append(intOrOverride);
        AdLog.debugWithTag("OxUserValueManager", sb.toString());
        return intOrOverride;
    }

    /**
     * This class holds no state, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }
}
