// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the events a mediated banner reports back (none are reported here).
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
}
