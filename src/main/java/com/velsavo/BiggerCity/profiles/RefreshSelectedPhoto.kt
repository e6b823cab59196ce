/*
 * Waits 200 ms and, only if the view binding still exists, shows the pager on the selected photo,
 * refreshes its watermark and shows its description.
 */
package com.velsavo.BiggerCity.profiles

import android.view.View

import com.ortiz.touchview.TouchImageView

import com.velsavo.BiggerCity.R

import kotlinx.coroutines.delay

suspend fun ProfilePhotosFragment.refreshSelectedPhoto() {
    delay(200)
    if (_binding != null) {
        binding.viewPager.visibility = View.VISIBLE
        binding.viewPager.setCurrentItem(selectedIndex, false)
        (binding.viewPager.findViewWithTag(selectedIndex.toString()) as View?)?.
        findViewById<TouchImageView>(R.id.ivPhoto)?.updateWatermark()
        // The photoArray access, unlike the page lookup above, has no null fallback, so it needs
        // this bounds check.
        if (selectedIndex >= 0 && selectedIndex < photoArray.size) {
            updateDesc((photoArray[selectedIndex] as ProfileMediaModel).desc)
        }
    }
}
