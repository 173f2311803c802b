// Stand-in for Google Mobile Ads' mediation size helper: of the sizes that fit inside the original
// one, the largest; null when none fits.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.List;

public class MediationUtils {
    public static AdSize findClosestSize(Context context, AdSize original, List<AdSize> potentials) {
        AdSize closest = null;
        for (AdSize size : potentials) {
            boolean fits = size.getWidthInPixels(context) <= original.getWidthInPixels(context)
                    && size.getHeightInPixels(context) <= original.getHeightInPixels(context);
            if (fits && (closest == null || size.getWidth() * size.getHeight() > closest.getWidth() * closest.getHeight())) {
                closest = size;
            }
        }
        return closest;
    }
}
