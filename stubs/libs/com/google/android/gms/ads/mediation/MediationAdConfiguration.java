// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): what a mediation adapter is told about an ad request. The extras are
// kept as a map of name to value.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.Map;

public class MediationAdConfiguration {
    private final Context context;
    private final boolean isTestRequest;
    private final Map<String, Object> mediationExtras;

    public MediationAdConfiguration(Context context, boolean isTestRequest, Map<String, Object> mediationExtras) {
        this.context = context;
        this.isTestRequest = isTestRequest;
        this.mediationExtras = mediationExtras;
    }

    public Context getContext() {
        return context;
    }

    public boolean isTestRequest() {
        return isTestRequest;
    }

    public Map<String, Object> getMediationExtras() {
        return mediationExtras;
    }
}
