// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the listener a custom-event banner reports to (a type only).
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventBannerListener {
}
