/*
 * Declares a banner contract in the shape of the Google Mobile Ads custom-event API:
 * requestBannerAd takes the context, listener, server parameter, size, request and extras, and
 * destroy releases the banner.
 */
package com.velsavo.BiggerCity.billing

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

interface UpgradeBannerListener {
    fun destroy()

    fun requestBannerAd(
        context: Context,
        listener: CustomEventBannerListener,
        serverParameter: String,
        size: AdSize,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle
    )
}
