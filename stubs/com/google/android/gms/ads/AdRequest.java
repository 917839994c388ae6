// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdRequest. No ad is ever served here.
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
