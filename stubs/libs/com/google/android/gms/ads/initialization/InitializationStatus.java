// Stand-in for Google Mobile Ads (play-services-ads; the served versions lack the classes the app
// calls): the status handed to the initialisation listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
