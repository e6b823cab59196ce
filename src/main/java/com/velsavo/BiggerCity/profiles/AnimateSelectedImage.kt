/*
 * Waits 1.5 seconds, then runs animateButtonLayouts on the image view at the fragment's selected
 * index; an out-of-range index or a null view is only printed.
 */
package com.velsavo.BiggerCity.profiles

import com.ortiz.touchview.TouchImageView

import kotlinx.coroutines.delay

suspend fun ProfilePhotosFragment.AdapterImages.animateSelectedImage(fragment: ProfilePhotosFragment) {
    delay(1500)
    try {
        val iv = mList?.get(fragment.selectedIndex) as TouchImageView?
        animateButtonLayouts(iv!!)
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
    } catch (e: NullPointerException) {
        e.printStackTrace()
    }
}
