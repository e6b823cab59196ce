// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a banner loaded by a mediation adapter, shown through its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
