/*
 * Declares the callbacks an ad component uses to report each stage of an ad's life: request, load,
 * error, impression, revenue and click. Each call names the ad type, ad unit, network and
 * instance, and most also carry timings, priority and price. onAdOpened has an empty default, so
 * implementers need not override it.
 */
package app.ads3;

public interface AdEventListener {

    void reportRequest(String adType, String adUnit,
                       String network, String instance, String layer, int priority, String revenuePrecision, double price);

    void reportLoad(String adType, String adUnit, String network,
                    String instance, String layer, int priority, long duration,
                    String currency, double price, long latencyMs);

    /**
     * Error reports carry no layer, priority or price, only the time until the failure.
     */
    void reportError(String adType, String adUnit, String network,
                     String instance, long timeToError);

    void reportImpression(String adType, String adUnit, String network,
                          String instance, String layer, String currency,
                          int priority, String impressionId, long tti);

    void reportRevenue(String adType, String adUnit, long revenue,
                       String currency, String network, String instance,
                       int priority, long ttc, String layer, double price);

    void reportClick(String adType, String adUnit, String network,
                     String instance, String layer, int priority,
                     long ttc, String clickId, double price);

    default void onAdOpened() {

    }
}
