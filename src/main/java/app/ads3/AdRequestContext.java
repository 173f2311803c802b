package app.ads3;

/** Marks what an ad request runs in. */
public interface AdRequestContext {
}
