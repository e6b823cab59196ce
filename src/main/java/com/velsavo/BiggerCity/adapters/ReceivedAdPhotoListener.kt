/*
 * Shows an ad photo on a received message. The image loader calls onResponse with the fetched
 * bitmap, which is displayed blurred or as loaded depending on the account status the thread
 * adapter reports. A load error, or an IllegalArgumentException while blurring or setting the
 * bitmap, puts the no_photo_lg drawable in its place.
 */
package com.velsavo.BiggerCity.adapters

import com.android.volley.VolleyError
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageReceivedViewHolder
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities

class ReceivedAdPhotoListener(
    private val adapter: EnoteThreadAdapter,
    private val holder: MessageReceivedViewHolder
) : ImageLoader.ImageListener {
    override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
        // A response with no bitmap leaves the current image untouched; only onErrorResponse sets
        // the placeholder in that case.
        if (response.bitmap != null) {
            val bitmap = response.bitmap!!

            try {
                if (adapter.iEnoteThreadAdapter.getAccountStatusId() == -3) {
                    // blur the ad photo for account status -3
                    holder.ivAdPhoto.setImageBitmap(Utilities.fastblur(bitmap, 1f, 100))
                } else {
                    holder.ivAdPhoto.setImageBitmap(bitmap)
                }
            } catch (ex: IllegalArgumentException) {
                // Any IllegalArgumentException from the blur or from setImageBitmap lands here, so
                // the view still ends up with the placeholder.
                holder.ivAdPhoto.setImageResource(R.drawable.no_photo_lg)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        holder.ivAdPhoto.setImageResource(R.drawable.no_photo_lg)
    }

}
