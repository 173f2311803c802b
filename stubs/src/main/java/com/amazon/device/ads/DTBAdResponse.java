// Stand-in for Amazon Publisher Services' bid response: the slots that were bid on.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = sizes;
    }

    public List<DTBAdSize> getDTBAds() {
        return sizes;
    }
}
