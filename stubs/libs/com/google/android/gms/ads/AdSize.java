// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): a banner size in dp, converted to pixels with the display density.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    // height of an anchored adaptive banner, in dp
    private static final int ANCHORED_HEIGHT = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_HEIGHT);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
