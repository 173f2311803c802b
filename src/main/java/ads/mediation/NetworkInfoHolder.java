package ads.mediation;

/**
 * NetworkInfoHolder holds the {@link AdMobNetworkInfo} used by this adapter.
 */
public final class NetworkInfoHolder {

  /**
   * The {@link AdMobNetworkInfo} instance.
   */
  public final AdMobNetworkInfo networkInfo;

  /**
   * Constructor.
   */
  public NetworkInfoHolder() {
    // Every holder gets its own AdMobNetworkInfo; getNetworkInfo is static, so that instance
    // carries no state.
    networkInfo = new AdMobNetworkInfo();
  }
}
