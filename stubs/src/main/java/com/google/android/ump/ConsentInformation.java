// Stand-in for the User Messaging Platform's consent information (see UserMessagingPlatform).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides consent on the device, unlike the real UMP, which asks its server: a locale country in
 * the list, with the request not tagged under age of consent, gives REQUIRED, else NOT_REQUIRED;
 * OBTAINED, once a shown form sets it, survives later updates.
 */
public class ConsentInformation {
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));
    final Context context;
    volatile int status = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!hasAppId()) {
                failure.onConsentInfoUpdateFailure(new FormError(3, "Publisher misconfiguration: no com.google.android.gms.ads.APPLICATION_ID in the manifest"));
                return;
            }
            if (status != ConsentStatus.OBTAINED) {
                boolean required = !params.isTagForUnderAgeOfConsent() && CONSENT_COUNTRIES.contains(Locale.getDefault().getCountry());
                status = required ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    private boolean hasAppId() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getString("com.google.android.gms.ads.APPLICATION_ID") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isConsentFormAvailable() {
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public int getConsentStatus() {
        return status;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
