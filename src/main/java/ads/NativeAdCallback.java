/*
 * Abstract callback type for native ads, adding nothing to AdLifecycleAdapter.
 */
package ads;

import app.ads3.AdLifecycleAdapter;

public abstract class NativeAdCallback extends AdLifecycleAdapter
{
	public NativeAdCallback()
    {
        super();
    }
}
