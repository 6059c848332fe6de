// Stand-in for the Google Mobile Ads (AdMob) SearchAdRequest.
package com.google.android.gms.ads.search;

public final class SearchAdRequest {

    private SearchAdRequest() {
    }

    /**
     * This stub's builder drops the test device and the query; the AdMob builder adds both to the
     * request.
     */
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setQuery(String query) {
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest();
        }
    }
}
