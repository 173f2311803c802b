// Stand-in for the AppLovin SDK's initialization configuration.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final MaxSegmentCollection segments;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        segments = builder.segments;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    @Override
    public String toString() {
        return "key=" + sdkKey + " provider=" + mediationProvider + " segments=" + segments;
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private MaxSegmentCollection segments;

        Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segments) {
            this.segments = segments;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
