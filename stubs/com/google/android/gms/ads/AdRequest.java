// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads), which is not served:
// a banner ad request, made with its Builder and passed to AdView.a(request). It holds what the app
// sets: the ad size and the test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    /** The standard banner, 320 x 50 dp. */
    public static final String AD_SIZE_BANNER = "320x50";
    /** The test device id of the emulator. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final String adSize;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        adSize = builder.adSize;
        testDevices = new ArrayList<String>(builder.testDevices);
    }

    @Override
    public String toString() {
        return "AdRequest size " + adSize + " testDevices " + testDevices.size();
    }

    public static class Builder {
        private String adSize = AD_SIZE_BANNER;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder setAdSize(String adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
