/*
 * Fills one preview tile once its image request answers. A loaded bitmap is shown directly, or
 * blurred when the adapter's statusId is -3; a failed request shows the placeholder drawable. The
 * adapter is held only to read statusId, and the holder only to reach its image view.
 */
package com.velsavo.BiggerCity.broadcast

import com.android.volley.VolleyError
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities

class BroadcastPreviewImageListener(
    private val adapter: BroadcastPreviewAdapter,
    private val holder: BroadcastPreviewAdapter.BroadcastPreviewViewHolder
) : ImageLoader.ImageListener {
    override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
        // A response without a bitmap changes nothing, so the tile keeps its current image.
        if (response.bitmap != null) {
            val imageBitmap = response.bitmap!!
            try {
                // blur the photo while the status id is -3
                if(adapter.statusId == -3) {
                    holder.binding.ivPhoto.setImageBitmap(Utilities.fastblur(imageBitmap, 1F, 100))
                } else {
                    holder.binding.ivPhoto.setImageBitmap(imageBitmap)
                }

            } catch (e: IllegalArgumentException) {
                holder.binding.ivPhoto.setImageResource(R.drawable.no_photo_dark_idx)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        holder.binding.ivPhoto.setImageResource(R.drawable.no_photo_dark_idx)
    }
}
