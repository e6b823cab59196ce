// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): an ad error with its code, message and domain.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }
}
