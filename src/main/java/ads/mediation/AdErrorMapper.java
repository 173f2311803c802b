package ads.mediation;

import com.google.android.gms.ads.AdError;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * AdErrorMapper is responsible for mapping a {@link AdRequestError} to an {@link AdError} supported by AdMob.
 */
public final class AdErrorMapper {

    public final AdRequestErrorMapper errorCodeMapper = new AdRequestErrorMapper();

    /**
     * Constructor.
     */
    public AdErrorMapper() {

    }

    /**
     * A null error maps to code 1 with a fixed message. Otherwise the code comes from
     * AdRequestErrorMapper and the Yandex description is kept.
     */
    public AdError toAdError(final AdRequestError adRequestError) {
        if (adRequestError != null) {
            final int code = errorCodeMapper.getErrorCode(adRequestError);
            return new AdError(code, adRequestError.getDescription(), "com.yandex.mobile.ads");
        } else {
            return new AdError(1, "Failed to load ad", "com.yandex.mobile.ads", null);
        }
    }
}
