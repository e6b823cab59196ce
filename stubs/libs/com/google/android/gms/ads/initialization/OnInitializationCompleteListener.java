// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): called once MobileAds has initialised.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
