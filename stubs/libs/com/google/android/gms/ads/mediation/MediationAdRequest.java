// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a mediation ad request (a type only).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
