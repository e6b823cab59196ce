/*
 * Handles the server reply to a photo post. On status 1 it clears the image's scaled bytes, marks
 * the photo as updated, deletes the local photo file, closes the upload dialog and reloads the
 * photo list. Any other status only closes the dialog.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.volley.VolleyResponseHandler

import org.json.JSONArray
import org.json.JSONObject

class PostPhotoResponseHandler(private val data: ImageData, private val fragment: ProfilePhotosFragment) :
    VolleyResponseHandler() {

    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
        if (status == 1) {
            data.scaledImageArray = null
            fragment.photoUpdated = true
            if (fragment.photoFile != null && fragment.photoFile!!.exists()) {
                fragment.photoFile!!.delete()
            }
            if (fragment.uploadDialog != null){
                fragment.uploadDialog!!.dismiss()
            }
            // This is set before getPhotoList, so the reload runs with the first photo selected.
            fragment.selectedIndex = 0
            fragment.getPhotoList()

        } else if (fragment.uploadDialog != null) {
            fragment.uploadDialog!!.dismiss()
        }
    }
}
