/*
 * Lazily builds and caches one AdSource chosen by the order string from UserValueManager2. Once a
 * strategy is cached, it is returned without reading the order again.
 */
package app.ads3;

public class AdStrategyFactory {
    public static AdStrategyFactory instance;
    public AdSource strategy = null;

    public static synchronized AdStrategyFactory getInstance() {
        if (instance == null) {
            instance = new AdStrategyFactory();
        }
        return instance;
    }

    public AdSource getStrategy() {
        if (strategy != null) {
            return strategy;
        }
        String order = UserValueManager2.getInstance().getOrder();
        // Only "quantity", "duration" and "summary" map to a strategy. Any other value leaves
        // strategy null, so the next call reads the order again.
        switch (order){
            case "quantity":strategy = new EcpmSegmentProvider();break;
            case "duration":strategy = new DurationValueManager();break;
            case "summary":strategy = new SegmentEcpmProvider();break;
        }

        return strategy;
    }
}
