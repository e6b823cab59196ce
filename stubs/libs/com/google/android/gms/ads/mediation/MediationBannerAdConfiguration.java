// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a mediation request for a banner of a given size.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import java.util.Map;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, boolean isTestRequest, Map<String, Object> mediationExtras,
                                          AdSize adSize) {
        super(context, isTestRequest, mediationExtras);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
