// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a banner view that keeps its unit id, size and listener. No ad ever
// loads: each loadAd reports onAdFailedToLoad to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String value) {
        adUnitId = value;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize value) {
        adSize = value;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener value) {
        adListener = value;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show.", "com.google.android.gms.ads"));
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
