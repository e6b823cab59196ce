// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): how a mediation adapter reports its loaded ad or its failure.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
