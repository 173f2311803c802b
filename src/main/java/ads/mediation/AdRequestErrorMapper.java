/*
 * Translates a Yandex AdRequestError code into an AdMob error code, and builds request errors that
 * carry code 2.
 */
package ads.mediation;

import com.yandex.mobile.ads.common.AdRequestError;

/**
 * AdRequestErrorMapper is responsible for mapping a {@link AdRequestError} to an error code supported by AdMob.
 */
public final class AdRequestErrorMapper {

    /**
     * Constructor.
     */
    public AdRequestErrorMapper() {
    }

    public static int getErrorCode(AdRequestError ad) {
         Integer adCode;
        if (ad != null) {
            adCode = ad.getCode();
        } else {
            adCode = null;
        }
        // Codes 1 and 5 map to 0, 2 to 1, 3 to 2 and 4 to 3. A null error or any other code also
        // gives 0, and errors from createRequestError map to 1.
        if((adCode != null) && adCode == 1 || (adCode != null) && adCode == 5) {
            return 0;
        } else if (adCode != null && adCode == 2) {
            return 1;
        } else if (adCode != null && adCode == 3) {
            return 2;
        } else if (adCode != null && adCode == 4) {
            return 3;
        } else {
            return 0;
        }
    }

    public static AdRequestError createRequestError(String message) {
        return new AdRequestError(2, message);
    }
}
