// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
