/*
 * Shows an ad photo on a sent message. A loaded bitmap goes straight into ivAdPhoto with no
 * account status check. A load error, or an IllegalArgumentException from setting the bitmap,
 * falls back to no_photo_lg, and a response with no bitmap changes nothing.
 */
package com.velsavo.BiggerCity.adapters

import com.android.volley.VolleyError
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageSentViewHolder
import com.velsavo.BiggerCity.utils.ImageLoader

class SentAdPhotoListener(private val holder: MessageSentViewHolder) : ImageLoader.ImageListener {
    override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
        if (response.bitmap != null) {
            val bitmap = response.bitmap!!

            try {
                holder.ivAdPhoto.setImageBitmap(bitmap)
            } catch (ex: IllegalArgumentException) {
                holder.ivAdPhoto.setImageResource(R.drawable.no_photo_lg)
            }
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        holder.ivAdPhoto.setImageResource(R.drawable.no_photo_lg)
    }
}
