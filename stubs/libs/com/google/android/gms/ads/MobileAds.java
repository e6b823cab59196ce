// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): initialisation completes at once (on the main thread) and the request
// configuration is kept; no ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    public static void setRequestConfiguration(RequestConfiguration value) {
        requestConfiguration = value;
    }
}
