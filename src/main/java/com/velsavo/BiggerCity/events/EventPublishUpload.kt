/*
 * Passes the image data unchanged to the fragment's publishEvent.
 */
package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.utils.ImageData

fun publishUploadedPhoto(fragment: EventPublishFragment, data: ImageData) {
    fragment.publishEvent(data)
}
