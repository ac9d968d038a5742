// Stand-in for the MoPub SDK's MoPubErrorCode (com.mopub.mobileads), which is not served: the reason
// an ad request failed. Only the one reason this stand-in ever gives is here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** The ad server had no ad for the request. */
    NO_FILL
}
