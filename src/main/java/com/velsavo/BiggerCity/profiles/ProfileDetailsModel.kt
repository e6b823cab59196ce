/*
 * Holds one member's profile details in mutable fields and fills them from a JSON object in a
 * single storeData pass. Each key is read in its own try block, so a missing or mistyped key falls
 * back to a default (empty text, zero, false, or true for unlocked) and does not stop the rest of
 * the parse. The travel, photos, videos and social arrays become model objects, and each entry is
 * parsed by that model's own storeData. An entry that is not an object is parsed as an empty
 * JSONObject rather than skipped.
 */
package com.velsavo.BiggerCity.profiles

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProfileDetailsModel {
    var unlocked: Boolean = false
    var hasPersonal: Boolean = false
    var coverPhoto = ""
    var headline = ""
    var desc = ""
    var heightIn = 0.0
    var weightLbs = 0.0
    /**
     * The fields from eyes through role are read with getInt and become 0 when their key is
     * absent.
     */
    var eyes = 0
    var hair = 0
    var ethnicity = 0
    var build = 0
    var facialHair = 0
    var bodyHair = 0
    var smoking = 0
    var drinking = 0
    var role = 0
    var travel = ArrayList<TravelPlanModel>()
    var personality = ""
    var interests = ""
    var photosCount = 0
    /**
     * storeData never writes photosApp, photoTokens, videosApp, videoTokens, photosPublic,
     * photosPremium or photosLocked, so those fields keep whatever values they held before a
     * parse.
     */
    var photosApp = ArrayList<String>()
    var photoTokens = ArrayList<String>()
    var videosCount = 0
    var videosApp = ArrayList<String>()
    var videoTokens = ArrayList<String>()
    var photosPublic = 0
    var photosPremium = 0
    var photosLocked = 0
    var photos = ArrayList<ProfileMediaModel>()
    var videos = ArrayList<ProfileMediaModel>()
    var social = ArrayList<SocialLinkModel>()
    var gStatusId = 0
    var gSeeking = ""
    var gComTags = ""
    var gBuilds = ""
    var gAgeMin = 0
    var gAgeMax = 0
    var gContacts = 0

    fun storeData(details: JSONObject) {
        coverPhoto = try {
            details.getString("coverPhoto")
        } catch (e: JSONException) {
            ""
        }

        unlocked = try {
            details.getBoolean("unlocked")
        } catch (e: JSONException) {
            // A missing or non-boolean unlocked key counts as unlocked, unlike the field's initial
            // value of false.
            true
        }

        hasPersonal = try {
            details.getBoolean("hasPersonal")
        } catch (e: JSONException) {
            false
        }

        headline = try {
            details.getString("headline")
        } catch (e: JSONException) {
            ""
        }
        // The literal text "null" is mapped to empty, so it is never kept as a real headline. The
        // same check is applied to desc below.
        if (headline=="null") headline = ""

        desc = try {
            details.getString("desc")
        } catch (e: JSONException) {
            ""
        }
        if (desc=="null") desc = ""

        heightIn = try {
            details.getDouble("heightIn")
        } catch (e: JSONException) {
            0.0
        }

        weightLbs = try {
            details.getDouble("weightLbs")
        } catch (e: JSONException) {
            0.0
        }

        eyes = try {
            details.getInt("eyes")
        } catch (e: JSONException) {
            0
        }

        hair = try {
            details.getInt("hair")
        } catch (e: JSONException) {
            0
        }

        ethnicity = try {
            details.getInt("ethnicity")
        } catch (e: JSONException) {
            0
        }

        build = try {
            details.getInt("build")
        } catch (e: JSONException) {
            0
        }

        facialHair = try {
            details.getInt("facialHair")
        } catch (e: JSONException) {
            0
        }

        bodyHair = try {
            details.getInt("bodyHair")
        } catch (e: JSONException) {
            0
        }

        smoking = try {
            details.getInt("smoking")
        } catch (e: JSONException) {
            0
        }

        drinking = try {
            details.getInt("drinking")
        } catch (e: JSONException) {
            0
        }

        role = try {
            details.getInt("role")
        } catch (e: JSONException) {
            0
        }

        val travelArray = try {
            details.getJSONArray("travel")
        } catch (e: JSONException) {
            JSONArray()
        }

        // travel is replaced with a new list rather than cleared, so a list taken from an earlier
        // parse keeps its old entries.
        travel = ArrayList()
        for (i in 0 until travelArray.length()) {
            val member = try {
                travelArray.getJSONObject(i)
            } catch (e: JSONException) {
                // A non-object entry still adds a TravelPlanModel, built from an empty object, so
                // travel.size always equals the array length.
                JSONObject()
            }
            val trModel = TravelPlanModel()
            trModel.storeData(member)
            travel.add(trModel)
        }

        personality = try {
            details.getString("personality")
        } catch (e: JSONException) {
            ""
        }
        // An empty or "-1" value becomes "0", so personality is never empty after parsing. For
        // example, "" becomes "0", while "3" stays "3". The same rule is applied to interests.
        if (personality.isEmpty() || personality == "-1") personality = "0"

        interests = try {
            details.getString("interests")
        } catch (e: JSONException) {
            ""
        }
        if (interests.isEmpty() || interests == "-1") interests = "0"

        // photosCount is read separately from the photos array and can be larger than the number
        // of stored photos, because at most eight are kept.
        photosCount = try {
            details.getInt("photosCount")
        } catch (e: JSONException) {
            0
        }
        // Unlike travel and social, the photos and videos lists are cleared in place, so any
        // holder of these lists sees them emptied and refilled.
        photos.clear()
        val photosArray = try {
            details.getJSONArray("photos")
        } catch (e: JSONException) {
            JSONArray()
        }
        for (i in 0 until photosArray.length()) {
            val member = try {
                photosArray.getJSONObject(i)
            } catch (e: JSONException) {
                JSONObject()
            }
            val photo = ProfileMediaModel()
            photo.storeData(member, ArrayList())
            photos.add(photo)
            // The size check follows the clear, so it counts only this parse's entries. For
            // example, a 12-entry array leaves photos.size at 8, while photosCount keeps the
            // server's number.
            if (photos.size == 8) break
        }

        videosCount = try {
            details.getInt("videosCount")
        } catch (e: JSONException) {
            0
        }
        videos.clear()
        val videosArray = try {
            details.getJSONArray("videos")
        } catch (e: JSONException) {
            JSONArray()
        }
        for (i in 0 until videosArray.length()) {
            val member = try {
                videosArray.getJSONObject(i)
            } catch (e: JSONException) {
                JSONObject()
            }
            val video = ProfileMediaModel()
            video.storeData(member, ArrayList())
            videos.add(video)
            // Videos are capped at eight in the same way, independent of videosCount.
            if (videos.size == 8) break
        }

        // The g-prefixed values default to 0 or empty text. gAgeMin and gAgeMax are each read on
        // their own and are not compared with each other.
        gStatusId = try {
            details.getInt("gStatusId")
        } catch (e: JSONException) {
            0
        }

        gSeeking = try {
            details.getString("gSeeking")
        } catch (e: JSONException) {
            ""
        }

        gComTags = try {
            details.getString("gComTags")
        } catch (e: JSONException) {
            ""
        }

        gBuilds = try {
            details.getString("gBuilds")
        } catch (e: JSONException) {
            ""
        }

        gAgeMin = try {
            details.getInt("gAgeMin")
        } catch (e: JSONException) {
            0
        }

        gAgeMax = try {
            details.getInt("gAgeMax")
        } catch (e: JSONException) {
            0
        }

        gContacts = try {
            details.getInt("gContacts")
        } catch (e: JSONException) {
            0
        }

        val socialArray = try {
            details.getJSONArray("social")
        } catch (e: JSONException) {
            JSONArray()
        }

        // social is rebuilt as a new list, the same way travel is, with one SocialLinkModel for
        // each array entry.
        social = ArrayList()
        for (i in 0 until socialArray.length()) {
            val member = try {
                socialArray.getJSONObject(i)
            } catch (e: JSONException) {
                JSONObject()
            }
            val slModel = SocialLinkModel()
            slModel.storeData(member)
            social.add(slModel)
        }


    }
}
