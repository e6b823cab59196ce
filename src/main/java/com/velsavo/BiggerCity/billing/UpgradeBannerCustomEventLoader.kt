/*
 * Connects a Google Mobile Ads mediation banner request to UpgradeBannerView. loadAd either fails
 * at once or builds the view. It converts the requested pixel size to dp, registers itself as the
 * listener and fetches. The view's listener callbacks then report success or failure to
 * mediationAdLoadCallback. The view property hands mediation the banner that loadAd built, so
 * loadAd must run first.
 */
package com.velsavo.BiggerCity.billing

import android.content.res.Resources
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import kotlin.math.roundToInt

class UpgradeBannerCustomEventLoader(
    private val mediationBannerAdConfiguration: MediationBannerAdConfiguration,
    private var mediationAdLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : UpgradeAdListener(), MediationBannerAd{

    private var upgradeAdView: UpgradeBannerView? = null
    private var bannerAdCallback: MediationBannerAdCallback? = null

    fun loadAd() {
        // Simulate a pseudo-random error which is not in the network range of the mediation adapter.
        val isNotInRange = (Math.random() * 10) > 0.5
        if (isNotInRange) {
            // NOT_IN_RANGE has ordinal 4, so mediation receives error code 4 with an empty message
            // and domain.
            mediationAdLoadCallback.onFailure(
                AdError(UpgradeAdErrorCode.NOT_IN_RANGE.ordinal, "", "")
            )
            return
        }

        val context = mediationBannerAdConfiguration.context
        val upgradeAdView = UpgradeBannerView(context)
        this.upgradeAdView = upgradeAdView
        upgradeAdView.setAdUnit(AD_UNIT_KEY)
        val adViewSize = mediationBannerAdConfiguration.adSize
        val width = adViewSize.getWidthInPixels(context)
        val height = adViewSize.getHeightInPixels(context)
        val displayMetrics = Resources.getSystem().displayMetrics
        // The size arrives in pixels but UpgradeAdSize takes dp, so a 640-pixel width at density
        // 2.0 becomes 320.
        val widthDp = (width / displayMetrics.density).roundToInt()
        val heightDp = (height / displayMetrics.density).roundToInt()

        val upgradeAdSize = UpgradeAdSize(widthDp, heightDp)
        upgradeAdView?.setSize(upgradeAdSize)

        // This must come before fetchAd, which returns with no callback when no listener is set,
        // and mediation would then never hear back.
        upgradeAdView?.setAdListener(this)
        val upgradeAdRequest = createSampleRequest(mediationBannerAdConfiguration)
        upgradeAdView?.fetchAd(upgradeAdRequest)
    }

    /**
     * Copies the test flag and uses the keys of the mediation extras, not their values, as
     * keywords.
     */
    fun createSampleRequest(mediationAdConfiguration: MediationAdConfiguration): UpgradeAdRequest {
        val sampleAdRequest = UpgradeAdRequest()
        sampleAdRequest.setTestMode(mediationAdConfiguration.isTestRequest)
        sampleAdRequest.setKeywords(mediationAdConfiguration.mediationExtras.keys)
        return sampleAdRequest
    }

    override val view: View
        get() {
            // Before loadAd builds the banner, each read returns a new, empty AdView.
            return if (this.upgradeAdView != null)
                this.upgradeAdView!!
            else
                AdView(mediationBannerAdConfiguration.context)
        }

    override fun onAdFetchSucceeded() {
        // fetchAd calls this before it adds the button, and the callback that onSuccess returns is
        // kept.
        bannerAdCallback = mediationAdLoadCallback.onSuccess(this)
    }

    override fun onAdFetchFailed(code: UpgradeAdErrorCode) {
        // Reports the fetch failure to the mediation load callback.
        mediationAdLoadCallback.onFailure(AdError(code.ordinal, "", ""))
    }

    companion object {
        private const val AD_UNIT_KEY = "ca-app-pub-0000000000000000/0000000000";
    }
}
