// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the error an ad load fails with. Here every banner load fails with it, as no
// banner is ever served.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
