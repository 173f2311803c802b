// Stand-in for the AppLovin SDK's configuration: the user's consent geography, in the current and
// the older form.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppLovinSdkConfiguration {
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));
    private final boolean gdpr;

    AppLovinSdkConfiguration(boolean gdpr) {
        this.gdpr = gdpr;
    }

    /**
     * Here the geography comes from the device locale's country and is never UNKNOWN; the SDK gets
     * it from its own server.
     */
    static boolean inGdprRegion() {
        return GDPR_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return gdpr ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }

    public ConsentDialogState getConsentDialogState() {
        return gdpr ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }

    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }
}
