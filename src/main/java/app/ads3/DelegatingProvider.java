/*
 * Stores an AdRequestContext as an AdsListener and adds no behavior of its own.
 */
package app.ads3;

public final class DelegatingProvider implements AdsListener {

    public final AdRequestContext delegate;

    public DelegatingProvider(AdRequestContext delegate) {
        this.delegate = delegate;
    }

}
