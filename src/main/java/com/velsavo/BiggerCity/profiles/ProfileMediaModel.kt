/*
 * Holds one profile photo or video entry read from a JSON object, plus whether that entry is in a
 * caller-supplied selection. storeData sets every field except canChangeSec. For each key that is
 * absent or unreadable it substitutes 0, "" or false. It then sets selected by comparing filename
 * against the list.
 */
package com.velsavo.BiggerCity.profiles

import org.json.JSONException
import org.json.JSONObject

class ProfileMediaModel {
        var viewerMemberId: Int = 0
        var mediaId: Int = 0
        var token: String = ""
        var filename: String = ""
        var desc: String = ""
        var securityId: Int = 0
        var ccs: Boolean = false
        var photosLimitReached: Boolean = false
        var reactTypes: String = ""
        var reactTotal: Int = 0
        var vReact: Int = 0
        var more: Int = 0
        var filenameStub: String = ""
        var x: String = ""
        var views: Int = 0
        var statusId: Int = 0
        var selected: Boolean = false
        var canChangeSec: Boolean = false

        fun storeData(jsonObject:JSONObject, selectedArray: ArrayList<ProfileMediaModel>){
            viewerMemberId = try{ jsonObject.getInt("viewerMemberId") }
            catch(e: JSONException){ 0 }
            // photoId takes priority, and videoId is read only when photoId is missing or 0, so an
            // entry carrying both keeps the photo id.
            mediaId = try{ jsonObject.getInt("photoId") }
            catch(e: JSONException){ 0 }

            // no photo id, so treat the entry as a video
            if(mediaId == 0) {
                mediaId = try {
                    jsonObject.getInt("videoId")
                } catch (e: JSONException) {
                    0
                }
            }

            filename = try{ jsonObject.getString("filename") }
            catch(e: JSONException){ "" }

            // fall back to the thumbnail when no usable filename was sent
            if(filename.length == 0 || filename == "null")
                filename = try{ jsonObject.getString("thumbnail") }
                catch(e: JSONException){ "" }
            // A thumbnail holding the literal text "null" is cleared here, so filename is never
            // left as "null".
            if(filename == "null")
                filename = ""

            desc = try{ jsonObject.getString("description") }
            catch(e: JSONException){ "" }
            token = try{ jsonObject.getString("t") }
            catch(e: JSONException){ "" }
            securityId = try{ jsonObject.getInt("securityId") }
            catch(e: JSONException){ 0 }
            ccs = try{ jsonObject.getBoolean("ccs") }
            catch(e: JSONException){ false }
            photosLimitReached = try{ jsonObject.getBoolean("photosLimitReached") }
            catch(e: JSONException){ false }
            reactTypes = try{ jsonObject.getString("reactTypes")}
            catch(e: JSONException) { "" }
            reactTotal = try{ jsonObject.getInt("reactTotal")}
            catch(e: JSONException) { 0 }
            vReact = try{ jsonObject.getInt("vReact")}
            catch(e: JSONException) { 0 }
            more = try{ jsonObject.getInt("more")}
            catch(e: JSONException) { 0 }
            filenameStub = try{ jsonObject.getString("filenameStub") }
            catch(e: JSONException) { "" }
            x = try{ jsonObject.getString("x") }
            catch(e: JSONException) { "" }
            // This overwrites the "description" value only when "desc" is present.
            desc = try{ jsonObject.getString("desc") }
            catch(e: JSONException) { desc }
            views = try{ jsonObject.getInt("views") }
            catch(e: JSONException) { 0 }
            statusId = try{ jsonObject.getInt("statusId") }
            catch(e: JSONException) { 0 }
            // Matching is by filename equality only, so an empty filename matches any listed entry
            // whose filename is also empty.
            var selectedNew: ProfileMediaModel? = null
            for (selected in selectedArray) {
                if(selected.filename == filename) {
                    selectedNew = selected
                    // The first match is enough, because only the presence of a match is kept.
                    break
                }
            }
            // selected is overwritten on every call, so a repeated parse clears a stale true once
            // the filename leaves the list.
            selected = selectedNew != null
        }
    }
