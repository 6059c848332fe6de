// Stand-in for the Google Mobile Ads (AdMob) SearchAdRequest.
package com.google.android.gms.ads.search;

import java.util.ArrayList;
import java.util.List;

public final class SearchAdRequest {

    private final List<String> testDevices;
    private final String query;

    private SearchAdRequest(Builder builder) {
        testDevices = builder.testDevices;
        query = builder.query;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private String query;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest(this);
        }
    }
}
