// Stand-in for the Smaato SDK's native ad request.
package com.smaato.sdk.nativead;

public class NativeAdRequest {
    final String adSpaceId;

    private NativeAdRequest(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String adSpaceId;

        public Builder adSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        /**
         * Here this and the next three setters ignore their argument, unlike the Smaato SDK, which
         * keeps each.
         */
        public Builder mediationAdapterVersion(String version) {
            return this;
        }

        public Builder mediationNetworkSdkVersion(String version) {
            return this;
        }

        public Builder mediationNetworkName(String name) {
            return this;
        }

        public Builder shouldReturnUrlsForImageAssets(boolean urls) {
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(adSpaceId);
        }
    }
}
