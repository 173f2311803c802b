package app.ads3;

/**
 * Adds dismiss, reset and show to BaseAd.
 */
public abstract class BaseAdController extends BaseAd {
  public abstract void dismiss();

  public abstract void reset();

  public abstract void show(String placement);
}
