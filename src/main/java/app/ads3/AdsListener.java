package app.ads3;

/** Marks a listener that AdsManager keeps. */
public interface AdsListener {
}
