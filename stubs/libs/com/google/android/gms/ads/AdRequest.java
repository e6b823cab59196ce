// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): an ad request, built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
