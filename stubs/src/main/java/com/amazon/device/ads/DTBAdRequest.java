// Stand-in for Amazon Publisher Services' bid request (no bid server): a request whose slots all
// have an id gets a bid on the main thread; one with a slot without an id fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes = List.of();

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        boolean slotsSet = !sizes.isEmpty() && sizes.stream().noneMatch(size -> TextUtils.isEmpty(size.slotUuid));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slotsSet) {
                callback.onSuccess(new DTBAdResponse(sizes));
            } else {
                callback.onFailure(new AdError("no slot id in the request"));
            }
        });
    }
}
