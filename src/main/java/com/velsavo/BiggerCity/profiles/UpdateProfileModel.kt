/*
 * Holds one user's editable profile, filled from a server JSON response and compared section by
 * section against another instance while the user edits. storeData reads every key with its own
 * fallback, so a missing or mistyped key yields a default instead of throwing. With
 * updateMediaOnly it skips the profile fields and refreshes only ppc, the index photo, the cover
 * photo and the photo and video lists, pushing those values into Authentication as it goes. Each
 * copy/HasChanged pair covers one edit section: copy pulls that section's fields from another
 * instance, and the check returns true at the first field that differs.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateProfileModel {

    var dob: Date = Date(0)         // Birth date of the user
    var lusr: Date = Date(0)
    var llcc: String = ""
    var birthdayList: Boolean = true   // Shows in birthday list
    var hCity: String = ""          // Home city
    var hLat: Double = 0.0         // Home lat
    var hLng: Double = 0.0         // Home lng
    var hShowCity: Boolean = true      // Show home city
    /**
     * Not read from JSON by storeData; it only changes through copyBasics or direct assignment.
     */
    var locationId: String = ""
    var hShowDist: Boolean = true      // Show distance
    var allowFlirts: Boolean = true    // Allow flirts
    var allowGifts: Boolean = true    // Allow gifts
    /**
     * The same object is kept for the life of this model; storeData and the copy methods assign
     * its fields rather than replacing it.
     */
    var details: ProfileDetailsModel = ProfileDetailsModel()             // Public profile details
    var username: String = ""

    var memberId: Int = 0
    var statusId: Int = 0
    var memLevel: Int = 0
    var talkSetupId: Int = 0
    var regAge: Int = 0
    /**
     * Set on every storeData call, in both modes, and pushed into Authentication when it differs
     * from the stored value.
     */
    var indexPhoto: String = ""
    var onlineStatusId: Int = 0
    var onlineTime: Date = Date(0)
    var showLastOn: Boolean = true
    var distance: Int = 0
    var unlocked: Boolean = true
    /**
     * Filled field by field from the "stats" sub-object by storeData, and partly overwritten by
     * the copy methods.
     */
    var stats: ProfileStatsModel = ProfileStatsModel()
    var require: Int = 0

    var geoUpdated: Date = Date(0)
    var noCaptures: Boolean = false
    var talk: Boolean = true
    var vFaved: Boolean = false
    var vBlocked: Boolean = false
    var vKey: Boolean = false
    var bvBadge: Boolean = false
    var eventBadges: String = ""
    var bvData: String = ""
    var ldob: Boolean = false

    // Formatter for the server's UTC timestamps
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)

    /**
     * Fill up a new user profile object from the server JSONObject response
     */
    fun storeData(jsonObject: JSONObject, updateMediaOnly: Boolean, context: Context) {

        // Reset on every call so that the literal 'Z' in the pattern is read as GMT, whatever time
        // zone the device uses.
        formatter.timeZone = TimeZone.getTimeZone("gmt")

        // Receives ppc, indexPhoto and coverPhoto from this response, and supplies the stored
        // values used for comparison and fallback.
        val authentication = Authentication(context)

        // Read outside the updateMediaOnly branch because the media section below needs it in both
        // modes; a missing or non-object "details" becomes an empty object, so every lookup on it
        // falls back to its default.
        val detailsObj: JSONObject = try {
            jsonObject.getJSONObject("details")
        } catch (_: JSONException) {
            JSONObject()
        }

        // In media-only mode none of the fields in this block are touched, so they keep whatever
        // they held before the call.
        if (!updateMediaOnly) {
            var dateStr: String = try {
                jsonObject.getString("dob")
            } catch (_: JSONException) {
                ""
            }
            // A parse that returns null gives Date(0), while a ParseException gives the current
            // time; a missing key leaves dateStr empty, and parsing an empty string throws, so it
            // also ends up as the current time.
            dob = try {
                formatter.parse(dateStr) ?: Date(0)
            } catch (_: ParseException) {
                Date()
            }
            ldob = try {
                jsonObject.getBoolean("ldob")
            } catch (_: JSONException) {
                false
            }

            dateStr = try {
                jsonObject.getString("lusr")
            } catch (_: JSONException) {
                ""
            }
            // Same parsing and fallbacks as dob: a missing or unparseable value gives the current
            // time.
            lusr = try {
                formatter.parse(dateStr) ?: Date(0)
            } catch (_: ParseException) {
                Date()
            }

            llcc = try {
                jsonObject.getString("llcc")
            } catch (_: JSONException) {
                ""
            }
            birthdayList = try {
                jsonObject.getBoolean("birthdayList")
            } catch (_: JSONException) {
                true
            }
            hCity = try {
                jsonObject.getString("hCity")
            } catch (_: JSONException) {
                ""
            }
            hShowCity = try {
                jsonObject.getBoolean("hShowCity")
            } catch (_: JSONException) {
                true
            }
            hLat = try {
                jsonObject.getDouble("hLat")
            } catch (_: JSONException) {
                0.0
            }
            hLng = try {
                jsonObject.getDouble("hLng")
            } catch (_: JSONException) {
                0.0
            }
            hShowDist = try {
                jsonObject.getBoolean("hShowDist")
            } catch (_: JSONException) {
                true
            }
            allowFlirts = try {
                jsonObject.getBoolean("allowFlirts")
            } catch (_: JSONException) {
                true
            }
            allowGifts = try {
                jsonObject.getBoolean("allowGifts")
            } catch (_: JSONException) {
                true
            }
            talkSetupId = try {
                jsonObject.getInt("talkSetupId")
            } catch (_: JSONException) {
                0
            }
            noCaptures = try {
                jsonObject.getBoolean("noCaptures")
            } catch (_: JSONException) {
                false
            }
            // Runs only in full mode; the media fields of details (coverPhoto, counts, photos,
            // videos) are assigned again further down in both modes, so those later values win.
            details.storeData(detailsObj)
            require = try {
                jsonObject.getInt("require")
            } catch (_: JSONException) {
                0
            }
            memberId = try {
                jsonObject.getInt("memberId")
            } catch (_: JSONException) {
                0
            }
            memLevel = try {
                jsonObject.getInt("memLevel")
            } catch (_: JSONException) {
                0
            }

            username = try {
                jsonObject.getString("username")
            } catch (_: JSONException) {
                ""
            }

            statusId = try {
                jsonObject.getInt("statusId")
            } catch (_: JSONException) {
                0
            }
            regAge = try {
                jsonObject.getInt("regAge")
            } catch (_: JSONException) {
                0
            }
            onlineStatusId = try {
                jsonObject.getInt("onlineStatusId")
            } catch (_: JSONException) {
                0
            }
            showLastOn = try {
                jsonObject.getBoolean("showLastOn")
            } catch (_: JSONException) {
                true
            }
            unlocked = try {
                jsonObject.getBoolean("unlocked")
            } catch (_: JSONException) {
                false
            }

            // A missing "stats" object becomes empty, so each stats field below takes its own
            // default.
            val statsObj: JSONObject = try {
                jsonObject.getJSONObject("stats")
            } catch (_: JSONException) {
                JSONObject()
            }
            stats.age = try {
                statsObj.getInt("age")
            } catch (_: JSONException) {
                0
            }

            stats.bDay = try {
                statsObj.getBoolean("bDay")
            } catch (_: JSONException) {
                false
            }
            stats.identAs =  try { statsObj.getString("identAs") } catch (_: JSONException) { "notag" }
            // Normalises identAs so callers only ever see a non-empty tag: a missing key, an empty
            // string or the text "null" all become "notag".
            if (stats.identAs.isEmpty() || stats.identAs == "null") stats.identAs = "notag"
            stats.city =  try { statsObj.getString("city") } catch (_: JSONException) { "" }
            stats.area =  try { statsObj.getString("area") } catch (_: JSONException) { "" }
            stats.flag =  try { statsObj.getString("flag") } catch (_: JSONException) { "" }
            stats.traveling = try {
                statsObj.getBoolean("traveling")
            } catch (_: JSONException) {
                false
            }
            stats.status = try {
                statsObj.getInt("status")
            } catch (_: JSONException) {
                0
            }
            stats.lookFor = try {
                statsObj.getInt("lookFor")
            } catch (_: JSONException) {
                0
            }
            stats.withA = try {
                statsObj.getInt("withA")
            } catch (_: JSONException) {
                0
            }
            stats.langs =  try { statsObj.getString("langs") } catch (_: JSONException) { "" }
            stats.contacts =  try { statsObj.getString("contacts") } catch (_: JSONException) { "" }
            // An empty value or "-1" is stored as "0", so contactsHasChanged treats those server
            // forms as the same value.
            if (stats.contacts.isEmpty() || stats.contacts == "-1") stats.contacts = "0"
            eventBadges =  try { jsonObject.getString("eventBadges")  } catch (_: JSONException) {   "" }
            bvData =  try { jsonObject.getString("bvData") } catch (_: JSONException) {  "" }

        } // (!updateMediaOnly)

        // ppc is left unchanged when the response has none
        try {
            // Unlike the other keys, a missing "ppc" leaves the stored value untouched instead of
            // writing a default.
            authentication.ppc = jsonObject.getInt("ppc")
        } catch (_: JSONException) {
        }

        // A missing key gives an empty string, and the comparison below may then write that empty
        // value into Authentication.
        indexPhoto = try {
            jsonObject.getString("indexPhoto")
        } catch (_: JSONException) {
            ""
        }

        // In media-only mode the index photo is always written back and REFRESH_MORE raised;
        // otherwise this happens only when the value differs. For example, a stored "a.jpg" and a
        // response carrying "b.jpg" lead to an update, while two "a.jpg" values leave both
        // untouched.
        if (updateMediaOnly || !indexPhoto!!.contentEquals(authentication.indexPhoto)) {
            authentication.indexPhoto = indexPhoto
            Globals.REFRESH_MORE = true
        }

        // Media Photos
        details.coverPhoto = try {
            detailsObj.getString("coverPhoto")
        } catch (_: JSONException) {
            authentication.coverPhoto
        }
        // When the key is missing, coverPhoto already holds the stored value from the fallback
        // above, so this comparison is equal and nothing is written back.
        if (details.coverPhoto != authentication.coverPhoto) {
            authentication.coverPhoto = details.coverPhoto
        }

        // The counts come from separate keys and are not derived from the array lengths below, so
        // they can differ from photos.size and videos.size.
        details.photosCount = try {
            detailsObj.getInt("photosCount")
        } catch (_: JSONException) {
            0
        }
        details.videosCount = try {
            detailsObj.getInt("videosCount")
        } catch (_: JSONException) {
            0
        }

        val photos: JSONArray = try {
            detailsObj.getJSONArray("photos")
        } catch (_: JSONException) {
            JSONArray()
        }
        // A fresh list replaces the old one on every call, so earlier media entries are always
        // dropped, even in media-only mode.
        details.photos = ArrayList()
        var photoObj: JSONObject
        // Reused as a variable across both loops, but each iteration creates a new instance, so no
        // two list entries share an object.
        var profile: ProfileMediaModel
        val photosLen = photos.length()
        for (i in 0 until photosLen) {
            // An element that is not an object becomes an empty object, so the photo is still
            // added, with id 0 and empty strings.
            photoObj = try {
                photos.getJSONObject(i)
            } catch (_: JSONException) {
                JSONObject()
            }
            profile = ProfileMediaModel()
            profile.mediaId = try {
                // Photos carry their id under "photoId"; videos use "videoId" for the same mediaId
                // field.
                photoObj.getInt("photoId")
            } catch (_: JSONException) {
                0
            }
            profile.filename = try {
                photoObj.getString("filename")
            } catch (_: JSONException) {
                ""
            }
            profile.token = try {
                photoObj.getString("t")
            } catch (_: JSONException) {
                ""
            }
            profile.securityId = try {
                photoObj.getInt("securityId")
            } catch (_: JSONException) {
                0
            }
            profile.more = try {
                photoObj.getInt("more")
            } catch (_: JSONException) {
                0
            }
            details.photos.add(profile)
        }

        val videos: JSONArray = try {
            detailsObj.getJSONArray("videos")
        } catch (_: JSONException) {
            JSONArray()
        }
        // Same replacement rule as the photo list: any earlier video entries are discarded.
        details.videos = ArrayList()
        var videoObj: JSONObject
        val videosLen = videos.length()
        for (i in 0 until videosLen) {
            videoObj = try {
                videos.getJSONObject(i)
            } catch (_: JSONException) {
                JSONObject()
            }
            profile = ProfileMediaModel()
            profile.mediaId = try {
                videoObj.getInt("videoId")
            } catch (_: JSONException) {
                0
            }
            profile.filename = try {
                // For videos the thumbnail name, not a media file name, is stored in filename.
                videoObj.getString("thumbnail")
            } catch (_: JSONException) {
                ""
            }
            profile.token = try {
                videoObj.getString("t")
            } catch (_: JSONException) {
                ""
            }
            profile.securityId = try {
                videoObj.getInt("securityId")
            } catch (_: JSONException) {
                0
            }
            // Only videos fill statusId; photo entries keep the ProfileMediaModel default.
            profile.statusId = try {
                videoObj.getInt("statusId")
            } catch (_: JSONException) {
                0
            }
            profile.more = try {
                videoObj.getInt("more")
            } catch (_: JSONException) {
                0
            }
            details.videos.add(profile)
        }
    }

    /**
     * Edit basics
     */
    fun copyBasics(userProfile: UpdateProfileModel) {
        // Only assigns fields; this model keeps its own stats and details objects, so later edits
        // to these fields on userProfile do not show up here.
        this.username = userProfile.username
        this.lusr = userProfile.lusr
        this.stats.identAs = userProfile.stats.identAs
        this.dob = userProfile.dob
        this.stats.age = userProfile.stats.age
        this.ldob = userProfile.ldob
        this.birthdayList = userProfile.birthdayList
        this.llcc = userProfile.llcc
        this.hLat = userProfile.hLat
        this.hLng = userProfile.hLng
        this.locationId = userProfile.locationId
        this.hShowCity = userProfile.hShowCity
        this.hShowDist = userProfile.hShowDist
        this.hCity = userProfile.hCity
        this.stats.city = userProfile.stats.city
        this.stats.area = userProfile.stats.area
        this.stats.flag = userProfile.stats.flag
    }

    /**
     * Checks fewer fields than copyBasics copies: lusr, llcc, locationId, ldob, stats.age and
     * stats.city are not compared, so a change to only those fields returns false.
     */
    fun basicsHasChanged(userProfile: UpdateProfileModel): Boolean {
        if (this.username != userProfile.username) return true
        if (this.stats.identAs != userProfile.stats.identAs) return true
        // Date equality compares the millisecond values, so two dates on the same day but with
        // different times count as changed.
        if (this.dob != userProfile.dob) return true
        if (this.birthdayList != userProfile.birthdayList) return true
        // Exact double comparison, so even a tiny shift in either coordinate counts as a change.
        if (this.hLat != userProfile.hLat || this.hLng != userProfile.hLng) return true
        if (this.hShowCity != userProfile.hShowCity) return true
        if (this.hShowDist != userProfile.hShowDist) return true
        if (this.hCity != userProfile.hCity) return true
        if (this.stats.area != userProfile.stats.area) return true
        if (this.stats.flag != userProfile.stats.flag) return true
        return false
    }

    /**
     * Edit intro
     */
    fun copyIntro(userProfile: UpdateProfileModel) {
        // Copies hasPersonal and require along with the text, although introHasChanged compares
        // only headline and desc.
        this.details.hasPersonal = userProfile.details.hasPersonal
        this.details.headline = userProfile.details.headline
        this.details.desc = userProfile.details.desc
        this.require = userProfile.require
    }

    fun introHasChanged(userProfile: UpdateProfileModel): Boolean {
        // Leading and trailing whitespace is ignored, so "Hi " and "Hi" count as unchanged, while
        // a change inside the text still counts.
        if (this.details.headline.trim() != userProfile.details.headline.trim()) return true
        if (this.details.desc.trim() != userProfile.details.desc.trim()) return true
        return false
    }

    /**
     * Edit about details
     */
    fun copyAbout(userProfile: UpdateProfileModel) {
        // Copies the same fields that aboutHasChanged compares, so after this call aboutHasChanged
        // against the source returns false.
        this.stats.langs = userProfile.stats.langs
        this.stats.status = userProfile.stats.status
        this.stats.lookFor = userProfile.stats.lookFor
        this.stats.withA = userProfile.stats.withA
        this.details.role = userProfile.details.role
        this.details.heightIn = userProfile.details.heightIn
        this.details.weightLbs = userProfile.details.weightLbs
        this.details.build = userProfile.details.build
        this.details.ethnicity = userProfile.details.ethnicity
        this.details.eyes = userProfile.details.eyes
        this.details.hair = userProfile.details.hair
        this.details.facialHair = userProfile.details.facialHair
        this.details.bodyHair = userProfile.details.bodyHair
        this.details.smoking = userProfile.details.smoking
        this.details.drinking = userProfile.details.drinking
    }

    fun aboutHasChanged(userProfile: UpdateProfileModel): Boolean {
        if (this.stats.langs != userProfile.stats.langs) return true
        if (this.stats.status != userProfile.stats.status) return true
        if (this.stats.lookFor != userProfile.stats.lookFor) return true
        if (this.stats.withA != userProfile.stats.withA) return true
        if (this.details.role != userProfile.details.role) return true
        // Height and weight are checked together; a change in either one returns true.
        if (this.details.heightIn != userProfile.details.heightIn || this.details.weightLbs != userProfile.details.weightLbs) return true
        if (this.details.build != userProfile.details.build) return true
        if (this.details.ethnicity != userProfile.details.ethnicity) return true
        if (this.details.eyes != userProfile.details.eyes) return true
        if (this.details.hair != userProfile.details.hair) return true
        if (this.details.facialHair != userProfile.details.facialHair) return true
        if (this.details.bodyHair != userProfile.details.bodyHair) return true
        if (this.details.smoking != userProfile.details.smoking) return true
        if (this.details.drinking != userProfile.details.drinking) return true
        return false
    }

    /**
     * Edit contacts
     */
    fun copyContacts(userProfile: UpdateProfileModel) {
        // The single field behind the contacts section; it holds the value normalised by
        // storeData.
        this.stats.contacts = userProfile.stats.contacts
    }

    fun contactsHasChanged(userProfile: UpdateProfileModel): Boolean {
        // Compared as plain strings, so "0" and "" differ; storeData maps "" to "0" only when
        // reading from JSON.
        return this.stats.contacts != userProfile.stats.contacts
    }

    /**
     * Edit traits
     */
    fun copyTraits(userProfile: UpdateProfileModel) {
        // Assigns the values from userProfile directly, with no per-item copy.
        this.details.personality = userProfile.details.personality
        this.details.interests = userProfile.details.interests
    }

    fun traitsHasChanged(userProfile: UpdateProfileModel): Boolean {
        // Uses the != operator, so the result follows the equals behaviour of the type these
        // fields hold.
        if (this.details.personality != userProfile.details.personality) return true
        if (this.details.interests != userProfile.details.interests) return true
        return false
    }

    /**
     * Edit options
     */
    fun copyOptions(userProfile: UpdateProfileModel) {
        // Copies the four options fields that optionsHasChanged compares.
        this.allowFlirts = userProfile.allowFlirts
        this.talkSetupId = userProfile.talkSetupId
        this.allowGifts = userProfile.allowGifts
        this.noCaptures = userProfile.noCaptures
    }

    fun optionsHasChanged(userProfile: UpdateProfileModel): Boolean {
        // Returns true as soon as any one option differs; the order of the checks does not change
        // the result.
        if (this.allowFlirts != userProfile.allowFlirts) return true
        if (this.talkSetupId != userProfile.talkSetupId) return true
        if (this.allowGifts != userProfile.allowGifts) return true
        if (this.noCaptures != userProfile.noCaptures) return true
        return false
    }

    /**
     * Edit goals
     */
    fun copyGoals(userProfile: UpdateProfileModel) {
        // Also copies stats.identAs, which copyBasics copies as well, so applying either section
        // overwrites the identAs set by the other.
        this.details.gStatusId = userProfile.details.gStatusId
        this.details.gSeeking = userProfile.details.gSeeking
        this.details.gComTags = userProfile.details.gComTags
        this.details.gBuilds = userProfile.details.gBuilds
        this.details.gAgeMin = userProfile.details.gAgeMin
        this.details.gAgeMax = userProfile.details.gAgeMax
        this.details.gContacts = userProfile.details.gContacts
        this.stats.identAs = userProfile.stats.identAs
    }

    /**
     * Covers the same eight fields that copyGoals copies, including stats.identAs, which
     * basicsHasChanged also checks.
     */
    fun goalsHaveChanged(userProfile: UpdateProfileModel): Boolean {
        if (this.details.gStatusId != userProfile.details.gStatusId) return true
        if (this.details.gSeeking != userProfile.details.gSeeking) return true
        if (this.details.gComTags != userProfile.details.gComTags) return true
        if (this.details.gBuilds != userProfile.details.gBuilds) return true
        if (this.details.gAgeMin != userProfile.details.gAgeMin) return true
        if (this.details.gAgeMax != userProfile.details.gAgeMax) return true
        if (this.details.gContacts != userProfile.details.gContacts) return true
        if (this.stats.identAs != userProfile.stats.identAs) return true
        return false
    }
}
