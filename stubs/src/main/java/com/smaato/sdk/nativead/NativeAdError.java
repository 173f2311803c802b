// Stand-in for the Smaato SDK's native load errors.
package com.smaato.sdk.nativead;

public enum NativeAdError { NO_AD_AVAILABLE, INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR }
