// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a banner loaded by a mediation adapter, shown through its view. Kotlin, because the app
// overrides the view as a property.
package com.google.android.gms.ads.mediation

import android.view.View

interface MediationBannerAd {
    val view: View
}
