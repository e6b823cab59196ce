/*
 * A banner that does not load an ad but shows one button leading to the upgrade screen. The caller
 * sets the size and listener, then calls fetchAd, which reports through the listener. destroy
 * drops the listener, so later fetches do nothing.
 */
package com.velsavo.BiggerCity.billing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator

class UpgradeBannerView : RelativeLayout {
    private var listener: UpgradeAdListener? = null
    private var adUnit: String? = null
    private var adSize: UpgradeAdSize? = null

    constructor(context: Context) : super(context)

    fun setAdUnit(sampleAdUnit: String) {
        adUnit = sampleAdUnit
    }

    fun setSize(size: UpgradeAdSize) {
        adSize = size
    }

    fun setAdListener(listener: UpgradeAdListener) {
        this.listener = listener
    }

    fun fetchAd(request: UpgradeAdRequest) {
        // Without a listener the fetch is dropped, and nothing is reported.
        listener ?: return

        // A missing size reports BAD_REQUEST, and no button is built or added.
        if (adSize == null) {
            listener?.onAdFetchFailed(UpgradeAdErrorCode.BAD_REQUEST)
            return
        }

        // Build a button that opens the upgrade screen.
        val button = Button(context)
        button.id = ViewIdGenerator.generateViewId()
        button.setText(R.string.remove_ads)
        // A click opens the upgrade screen only when the view's context is MainActivity; otherwise
        // it does nothing.
        button.setOnClickListener { _ ->
            if(context is MainActivity) {
                (context as MainActivity).openUpgradeFragment()
            }
        }
        button.setBackgroundColor(ContextCompat.getColor(context, R.color.btnBackground))
        button.setTextColor(ContextCompat.getColor(context, R.color.white))

        // The button fills the width, is 50 dp tall, has 8 dp margins and is centered in the
        // banner.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Utilities.dpToPx(50))
        layoutParams.setMargins(Utilities.dpToPx(8), Utilities.dpToPx(8), Utilities.dpToPx(8), Utilities.dpToPx(8))
        layoutParams.addRule(CENTER_HORIZONTAL)
        layoutParams.addRule(CENTER_VERTICAL)
        button.layoutParams = layoutParams

        // Success is reported before the button is added, and each successful call adds another
        // button.
        listener?.onAdFetchSucceeded()
        addView(button)
    }

    fun destroy() {
        listener = null
    }
}
