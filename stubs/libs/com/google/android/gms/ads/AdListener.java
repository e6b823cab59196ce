// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the banner events an AdView reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
