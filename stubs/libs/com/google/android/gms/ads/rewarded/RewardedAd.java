// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a rewarded ad with no content. load hands out an ad on the main thread; show reports
// the ad shown, the reward earned and the ad closed, in that order, on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd() {
            private FullScreenContentCallback contentCallback;

            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return contentCallback;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                contentCallback = callback;
            }

            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                FullScreenContentCallback shown = contentCallback;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (shown != null) shown.onAdShowedFullScreenContent();
                    listener.onUserEarnedReward(new RewardItem() {
                    });
                    if (shown != null) shown.onAdDismissedFullScreenContent();
                });
            }
        }));
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
