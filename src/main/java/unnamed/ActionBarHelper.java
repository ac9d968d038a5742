package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner ad request, made with its AdRequestBuilder and passed to AdView.a(request).
 */
public class ActionBarHelper {

    /** The standard banner, 320 x 50 dp. */
    public static final String AD_SIZE_BANNER = "320x50";
    /** The size a request has when the builder is given none. */
    public static final String DEFAULT_BANNER_SIZE = AD_SIZE_BANNER;

    private final String adSize;
    private final List<String> testDevices;

    private ActionBarHelper(AdRequestBuilder builder) {
        adSize = builder.adSize;
        testDevices = new ArrayList<String>(builder.testDevices);
    }

    @Override
    public String toString() {
        return "ActionBarHelper size " + adSize + " testDevices " + testDevices.size();
    }

    public static class AdRequestBuilder {
        private String adSize = DEFAULT_BANNER_SIZE;
        private final List<String> testDevices = new ArrayList<String>();

        public AdRequestBuilder setAdSize(String adSize) {
            this.adSize = adSize;
            return this;
        }

        public AdRequestBuilder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public ActionBarHelper build() {
            return new ActionBarHelper(this);
        }
    }
}
