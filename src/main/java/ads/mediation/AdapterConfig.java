/*
 * Holds one AdMobNetworkInfo; the no-argument constructor creates a fresh one.
 */
package ads.mediation;

public final class AdapterConfig {

    public final AdMobNetworkInfo networkInfo;

    public AdapterConfig() {
        this(new AdMobNetworkInfo());
    }

    public AdapterConfig(AdMobNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

}
