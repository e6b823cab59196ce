/*
 * Keeps the app's login session, profile fields, badge counters and feature settings as key/value
 * pairs in one private SharedPreferences file, and exposes each entry as a typed property or
 * setter. Every instance writes the same static preferences handle from its constructor, and the
 * companion getters read through that handle, so an Authentication must have been built before
 * those companion values return anything but empty strings. Writes open an editor, put values and
 * call apply, so memory is updated at once and the disk write happens later. logout and
 * clearUserData delete the session and per-user entries together in one batch.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds a Context that is used to open the preferences file and to read display density, package
 * info and locale. Instances keep no values of their own, so any two instances read and write the
 * same stored data.
 */
class Authentication(var context: Context) {

    val LOG_TAG = "Authentication"

    companion object {
        /**
         * Static, so it is shared by every instance and by the companion getters; it stays null
         * until the first instance is constructed, and each later construction replaces it with
         * the handle for the same file.
         */
        var sharedPreferences: SharedPreferences? = null

        /**
         * Read-only static view of the key that the first setCredentials overload writes; it reads
         * as empty before any instance exists, after removeKey, and after logout.
         */
        val key: String
            get() = sharedPreferences?.getString("biggercity_key", "") ?: ""

        /**
         * Filled only by setUserAgent, so it reads as empty until that method has run at least
         * once.
         */
        val userAgent: String
            get() = sharedPreferences?.getString("biggercityUserAgent", "") ?: ""

        /**
         * The code below is for token-based security
         */
        val xsrf: String
            get() = sharedPreferences?.getString("biggercityXsrf", "") ?: ""

        val jwt: String
            get() = sharedPreferences?.getString("biggercityJwt", "") ?: ""

        val aft: String
            get() = sharedPreferences?.getString("biggercityAft", "") ?: ""
    }

    init {
        // Runs on every construction and opens the same private file each time, so the static
        // handle keeps pointing at that one file.
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
    }

    /**
     * Uses the same stored key as the companion aft; this property adds a setter, while the
     * companion copy is read-only and can be used without an instance.
     */
    var aft: String
        get() = sharedPreferences?.getString("biggercityAft", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityAft", value)
            editor?.apply()
        }

    var jwt: String
        get() = sharedPreferences?.getString("biggercityJwt", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityJwt", value)
            editor?.apply()
        }

    /**
     * The stored key name must match the one the second setCredentials overload writes and logout
     * removes, otherwise the three would operate on different entries; an unset value reads as 0.
     */
    var jwtExpSecs: Int
        get() = sharedPreferences?.getInt("biggercityJwtExcSec", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityJwtExcSec", value)
            editor?.apply()
        }

    var xsrf: String
        get() = sharedPreferences?.getString("biggercityXsrf", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityXsrf", value)
            editor?.apply()
        }

    var wsat: String
        get() = sharedPreferences?.getString("biggercityWsat", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityWsat", value)
            editor?.apply()
        }

    /**
     * Saves the key-based login in a single batch. It does not touch the JWT, XSRF, WSAT or cover
     * photo entries, so values left there by the other overload remain in place.
     */
    fun setCredentials(key: String, username: String, indexPhoto: String, memLevel: Int, memberId: Int, tid: Int, regAge: Int, camLock: Boolean) {
        val editor = sharedPreferences?.edit()
        editor?.putString("biggercity_key", key)
        editor?.putString("biggercity_username", username)
        editor?.putString("biggercity_indexPhoto", indexPhoto)
        editor?.putInt("biggercity_memLevel", memLevel)
        editor?.putInt("biggercity_memberId", memberId)
        editor?.putInt("biggercityRegAge", regAge)
        editor?.putBoolean("biggercityCamLock", camLock)
        // A tid of 0 means no tid was given, so the previously stored tid is kept rather than
        // replaced with 0; logout does not remove it either.
        if (tid != 0) {
            editor?.putInt("biggercity_tid", tid)
        }

        editor?.apply()
    }

    /**
     * Saves the token-based login and the profile in one apply, so readers never see only some of
     * these fields updated. It does not write the key that the first overload stores.
     */
    fun setCredentials(jwt: String, jwtExpSecs: Int, xsrf: String, wsat: String, username: String, indexPhoto: String,
                       coverPhoto: String, memLevel: Int, memberId: Int, tid: Int, regAge: Int, camLock: Boolean) {
        val editor = sharedPreferences?.edit()
        editor?.putString("biggercityJwt", jwt)
        editor?.putInt("biggercityJwtExcSec", jwtExpSecs)
        editor?.putString("biggercityXsrf", xsrf)
        editor?.putString("biggercityWsat", wsat)
        editor?.putString("biggercity_username", username)
        editor?.putString("biggercity_indexPhoto", indexPhoto)
        editor?.putString("biggercity_coverPhoto", coverPhoto)
        editor?.putInt("biggercity_memLevel", memLevel)
        editor?.putInt("biggercity_memberId", memberId)
        editor?.putInt("biggercityRegAge", regAge)
        editor?.putBoolean("biggercityCamLock", camLock)
        if (tid != 0) {
            editor?.putInt("biggercity_tid", tid)
        }

        editor?.apply()
    }

    var encryptedPassword: String
        get() = sharedPreferences?.getString("biggercity_encrypted_password", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercity_encrypted_password", value)
            editor?.apply()
        }

    var password: String
        get() = sharedPreferences?.getString("biggercity_password", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercity_password", value)
            editor?.apply()
        }

    var legacyPassword: Boolean
        get() = sharedPreferences?.getBoolean("biggercity_legacy_password", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercity_legacy_password", value)
            editor?.apply()
        }

    val memberId: Int
        get() = sharedPreferences?.getInt("biggercity_memberId", 0) ?: 0

    var username: String
        get() = sharedPreferences?.getString("biggercity_username", "") ?: ""
        set(username) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercity_username", username)
            editor?.apply()
        }

    var indexPhoto: String
        get() = sharedPreferences?.getString("biggercity_indexPhoto", "") ?: ""
        set(indexPhoto) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercity_indexPhoto", indexPhoto)
            editor?.apply()
        }

    var coverPhoto: String
        get() = sharedPreferences?.getString("biggercity_coverPhoto", "") ?: ""
        set(coverPhoto) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercity_coverPhoto", coverPhoto)
            editor?.apply()
        }

    /**
     * Removes only the key and the JWT; the user's profile, tokens and settings stay stored, in
     * contrast to logout.
     */
    fun removeKey() {
        val editor = sharedPreferences?.edit()
        editor?.remove("biggercity_key")
        editor?.remove("biggercityJwt")
        editor?.apply()
    }

    var memberLevel: Int
        get() = sharedPreferences?.getInt("biggercity_memLevel", 0) ?: 0
        set(memberLevel) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercity_memLevel", memberLevel)
            editor?.apply()
        }

    /**
     * Read-only here; only the setCredentials overloads write it, and only when they receive a
     * nonzero value.
     */
    val tid: Int
        get() = sharedPreferences?.getInt("biggercity_tid", 0) ?: 0

    /**
     * Creates a new random UUID on every call and overwrites the old one, so callers that want a
     * stable id should call this only when instanceId reads as empty.
     */
    fun setInstanceId() {
        val editor = sharedPreferences?.edit()
        editor?.putString("biggercity_instanceId", UUID.randomUUID().toString())
        editor?.apply()
    }

    /**
     * An unset id reads as an empty string.
     */
    val instanceId: String
        get() = sharedPreferences?.getString("biggercity_instanceId", "") ?: ""

    /**
     * Delegates entirely to logout, so both calls clear exactly the same set of entries.
     */
    fun clearUserData() {
        logout()
    }

    var emailToken: String
        get() = sharedPreferences?.getString("biggercityEmailToken", "") ?: ""
        set(emailToken) {
            try {
                val editor = sharedPreferences?.edit()
                editor?.putString("biggercityEmailToken", emailToken)
                editor?.apply()
            } catch (e: NullPointerException) {
            }

        }

    /**
     * Overwrites the stored total directly, without changing the per-category counts or applying
     * the badge flags the way setBadgeCount does.
     */
    fun setTotalBadgeCount(badgeCount: Int) {
        val editor = sharedPreferences?.edit()
        editor?.putInt("biggercityBadgeCount", badgeCount)
        editor?.apply()
    }

    /**
     * Stores the four per-category counts and a total in one apply. The total is computed from the
     * arguments together with the stored enable flags and event-module values, not from the counts
     * stored earlier.
     */
    fun setBadgeCount(newEnotes: Int, newFlirts: Int, newNotifications: Int, newVisits: Int) {
        val editor = sharedPreferences?.edit()
        editor?.putInt("biggercityNewEnotes", newEnotes)
        editor?.putInt("biggercityNewFlirts", newFlirts)
        editor?.putInt("biggercityNewNotifications", newNotifications)
        editor?.putInt("biggercityNewVisits", newVisits)

        // Example: enotes 2, flirts 1, notifications 4, visits 3, with notification badges on and
        // visit badges off, and the event module on with an emCount of 5, gives 2 + 1 + 4 + 5 =
        // 12.
        var bcount = newEnotes + newFlirts

        if (notificationBadgeEnabled)
            bcount += newNotifications
        if (visitBadgeEnabled)
            bcount += newVisits
        // Checks eventModule explicitly here, although emCount already reads as 0 while the module
        // is off.
        if (this.eventModule > 0)
            bcount += emCount
        editor?.putInt("biggercityBadgeCount", bcount)
        editor?.apply()
    }

    /**
     * Written only by setBadgeCount and setTotalBadgeCount, whichever ran last; an unset value
     * reads as 0.
     */
    val badgeCount: Int
        get() = sharedPreferences?.getInt("biggercityBadgeCount", 0) ?: 0

    var newEnotes: Int
        get() = sharedPreferences?.getInt("biggercityNewEnotes", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityNewEnotes", value)
            editor?.apply()
        }

    var newFlirts: Int
        get() = sharedPreferences?.getInt("biggercityNewFlirts", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityNewFlirts", value)
            editor?.apply()
        }

    var newNotifications: Int
        get() = sharedPreferences?.getInt("biggercityNewNotifications", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityNewNotifications", value)
            editor?.apply()
        }

    /**
     * Defaults to true, so notification counts are included in the badge total until this is set
     * to false; logout removes the stored value, which brings back that default.
     */
    var notificationBadgeEnabled: Boolean
        get() = sharedPreferences?.getBoolean("biggercityNewNotificationBadge", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityNewNotificationBadge", value)
            editor?.apply()
        }

    var newVisits: Int
        get() = sharedPreferences?.getInt("biggercityNewVisits", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityNewVisits", value)
            editor?.apply()
        }

    var visitBadgeEnabled: Boolean
        get() = sharedPreferences?.getBoolean("biggercityNewVisitBadge", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityNewVisitBadge", value)
            editor?.apply()
        }

    var enoteNotificationEnabled: Boolean
        get() = sharedPreferences?.getBoolean("biggercityEnoteNotifications", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityEnoteNotifications", value)
            editor?.apply()
        }

    var flirtNotificationEnabled: Boolean
        get() = sharedPreferences?.getBoolean("biggercityFlirtNotifications", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityFlirtNotifications", value)
            editor?.apply()
        }

    var log: Boolean
        get() = sharedPreferences?.getBoolean("biggercityLog", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityLog", value)
            editor?.apply()
        }

    /**
     * Turns the display density into a bucket of 1, 2 or 3 and stores that bucket, not the raw
     * density.
     */
    fun setScreenFactor() {
        val editor = sharedPreferences?.edit()
        val density = context.resources.displayMetrics.density
        // Example: density 2.0 fails the check for 3.0, passes the check for 1.5 and stores 2;
        // density 1.0 stores 1; density 3.5 stores 3.
        if (density >= 3.0)
            editor?.putInt("biggercityScreenFactor", 3)
        else if (density >= 1.5)
            editor?.putInt("biggercityScreenFactor", 2)
        else
            editor?.putInt("biggercityScreenFactor", 1)
        editor?.apply()
    }

    /**
     * Reads as 1 until setScreenFactor has run.
     */
    val screenFactor: Int
        get() = sharedPreferences?.getInt("biggercityScreenFactor", 1) ?: 1

    /**
     * Paired with the appInstallUts getter below; both use the same key, and the setter's spelling
     * is kept as written.
     */
    fun setAppInsallUts(appInstallUts: Long) {
        val editor = sharedPreferences?.edit()
        editor?.putLong("biggercityAppInstallUts", appInstallUts)
        editor?.apply()
    }

    val appInstallUts: Long
        get() = sharedPreferences?.getLong("biggercityAppInstallUts", 0) ?: 0

    var appProfileHintsShown: Long
        get() = sharedPreferences?.getLong("biggercityProfileHintsShown", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putLong("biggercityProfileHintsShown", value)
            editor?.apply()
        }

    var uploadPhoto: Boolean
        get() = sharedPreferences?.getBoolean("biggerCityUploadPhoto", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggerCityUploadPhoto", value)
            editor?.apply()
        }

    var userGeoUpdated: Boolean
        get() = sharedPreferences?.getBoolean("biggercityUserGeoUpdatedStatus", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityUserGeoUpdatedStatus", value)
            editor?.apply()
        }

    /**
     * Removes the session tokens, credentials, profile fields, per-user settings, geo data and the
     * FCM token in a single batch. Some entries are kept, including username, tid, instanceId, FCM
     * topics, the badge counts and the app feedback entries.
     */
    fun logout() {

        val editor = sharedPreferences?.edit()
        editor?.remove("biggercity_key")
        editor?.remove("biggercity_indexPhoto")
        editor?.remove("biggercity_password")
        editor?.remove("biggercity_encrypted_password")
        editor?.remove("biggercity_legacy_password")
        editor?.remove("biggercity_memLevel")
        editor?.remove("biggercity_memberId")
        editor?.remove("biggercityEmailToken")
        editor?.remove("biggercityLog")
        editor?.remove("biggercityUserGeoUpdatedStatus")
        editor?.remove("biggercityRegAge")
        editor?.remove("biggercityCamLock")

        editor?.remove("biggercityNewNotificationBadge")
        editor?.remove("biggercityNewVisitBadge")

        // Removing these entries, rather than writing values, makes each getter return to its own
        // default, for example true for the map and badge flags and the SCROLL_FOOTER constant for
        // ads.
        editor?.remove("biggercityDynMaps")
        editor?.remove("biggercityJwt")
        editor?.remove("biggercityJwtExcSec")
        editor?.remove("biggercityXsrf")
        editor?.remove("biggercityWsat")

        editor?.remove("biggercity_coverPhoto")

        editor?.remove("biggercityTalkEnabled")

        editor?.remove("biggercityStartupBuzz")
        editor?.remove("biggercityStartupGrid")

        editor?.remove("biggercityUnits")
        editor?.remove("biggercityEffects")
        editor?.remove("biggercityMarketing")
        editor?.remove("biggercityAds")

        editor?.remove("biggercitySendRR")

        editor?.remove("biggercityPPC")
        editor?.remove("biggercityAMS")

        editor?.remove("biggercityFilters")

        editor?.remove("biggercityUserGeoLat")
        editor?.remove("biggercityUserGeoLng")
        editor?.remove("biggercityUserGeoCity")
        editor?.remove("biggercityUserGeoStateProv")
        editor?.remove("biggercityUserGeoCountryCode")

        editor?.remove("biggercityGoals")

        editor?.remove("biggercityFcmToken")
        editor?.remove("biggercityFcmTokenMid")

        editor?.apply()

        // Runs after apply has already updated the in-memory preferences, so any code that reacts
        // to this reset sees the data already cleared.
        Globals.CALL_OBJECT = null
    }

    /**
     * Builds a browser-style user agent string from the OS release, the app's version name, the
     * default locale and the device name, and stores it for the companion userAgent getter.
     */
    fun setUserAgent() {
        var android_version = Build.VERSION.RELEASE
        // An empty release is replaced with "0.0". A release of 10 or more characters is cut to
        // its first 9, so a 10-character value also ends up with 9 characters.
        if (android_version.isEmpty())
            android_version = "0.0"
        else if (android_version.length >= 10)
            android_version = android_version.substring(0, 9)

        // If the package cannot be found, the version becomes "1"; after that it is cut the same
        // way as the OS release.
        var BC_version: String = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "1"
        }

        if (BC_version.length >= 10)
            BC_version = BC_version.substring(0, 9)
        val editor = sharedPreferences?.edit()
        // The string is built only when an editor exists, because without the preferences handle
        // there would be nowhere to store it.
        if (editor != null) {
            val locale = Locale.getDefault()
            val language = Locale.getDefault().language
            val deviceName = Utilities.getDeviceName()
            // Example result: Mozilla/5.0 (Android 14; en_US; [en]; <device>) BC/2.3.1. The
            // locale's toString gives the language_COUNTRY form, and the brackets hold only the
            // language.
            val ua =
                    "Mozilla/5.0 (Android $android_version; $locale; [$language]; $deviceName) BC/$BC_version"
            editor.putString("biggercityUserAgent", ua)
        }
        editor?.apply()
    }

    var appFeedbackDone: String
        get() = sharedPreferences?.getString("biggercityAppFeedback", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityAppFeedback", value)
            editor?.apply()
        }

    val regAge: Int
        get() = sharedPreferences?.getInt("biggercityRegAge", 0) ?: 0

    val camLock: Boolean
        get() = sharedPreferences?.getBoolean("biggercityCamLock", false) ?: false

    var appUpdateUts: Long
        get() = sharedPreferences?.getLong("biggercityAppUpdateUts", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putLong("biggercityAppUpdateUts", value)
            editor?.apply()
        }

    var appFeedbackUts: Long
        get() = sharedPreferences?.getLong("biggercityAppFeedbackUts", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putLong("biggercityAppFeedbackUts", value)
            editor?.apply()
        }

    var appFeedbackCount: Int
        get() = sharedPreferences?.getInt("biggercityAppFeedbackCount", 0) ?: 0
        set(appFeedbackCount) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityAppFeedbackCount", appFeedbackCount)
            editor?.apply()
        }

    // Clears the stored app feedback prompt state
    fun removeAppFeedbackFlags() {
        // Only the count and the time stamp are removed; appFeedbackDone is kept, and both removed
        // entries read as 0 afterwards.
        val editor = sharedPreferences?.edit()
        editor?.remove("biggercityAppFeedbackCount")
        editor?.remove("biggercityAppFeedbackUts")
        editor?.apply()
    }

    var isTranslateVisible: Boolean
        get() = sharedPreferences?.getBoolean("biggerCityTranslateVisible", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggerCityTranslateVisible", value)
            editor?.apply()
        }

    var lastUpdateCheck: Long
        get() = sharedPreferences?.getLong("biggercityUpdateCheck", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putLong("biggercityUpdateCheck", value)
            editor?.apply()
        }

    @Suppress("unused")
    var biggerVegasRegistrantCheck: Boolean
        get() = sharedPreferences?.getBoolean("biggercityBiggerVegasRegistrantCheck", false)
                ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityBiggerVegasRegistrantCheck", value)
            editor?.apply()
        }

    var eventModule: Int
        get() = sharedPreferences?.getInt("biggercityEventModule", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityEventModule", value)
            editor?.apply()
        }

    /**
     * The caller chooses the preference key, so each kind of ad can keep its own time stamp in
     * milliseconds since the epoch.
     */
    fun storeAdTimeStamp(timeStampKey: String?) {
        val editor = sharedPreferences?.edit()
        editor?.putLong(timeStampKey, System.currentTimeMillis())
        editor?.apply()
    }

    // Expires 15 minutes after the stored time stamp
    fun isAdTimeStampExpired(timeStampKey: String?): Boolean {
        // A key that was never stored reads as 0, so the check below counts it as expired and the
        // first check for that key returns true.
        val adTimestamp = sharedPreferences?.getLong(timeStampKey, 0L) ?: 0L
        // Example: stored at T and checked at T + 600000 gives 600000, which is less than 900000,
        // so the result is false; checked at T + 900000 it becomes true.
        return System.currentTimeMillis() - adTimestamp >= 900000L
    }

    var playBadgeSound: Boolean
        get() = sharedPreferences?.getBoolean("biggercityPlayBadgeSound", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityPlayBadgeSound", value)
            editor?.apply()
        }

    /**
     * Each field is read inside its own try, so a missing or wrongly typed field skips only that
     * field, and the stored value for it stays unchanged. All present fields are then saved
     * together by the single apply at the end.
     */
    fun storeTalkSettings(talkJson: JSONObject) {
        val editor = sharedPreferences?.edit()
        try {
            // Writes the enabled flag directly, without the API-level check that the talkEnabled
            // setter applies.
            editor?.putBoolean("biggercityTalkEnabled", talkJson.getBoolean("enabled"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityWsServer", talkJson.getString("wsServer"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityWsAuthToken", talkJson.getString("wsAuthToken"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putBoolean("biggercityWsCloud", talkJson.getBoolean("wsCloud"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityWsDomainKey", talkJson.getString("wsDomainKey"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityWsDomainName", talkJson.getString("wsDomainName"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityStunServer", talkJson.getString("stunServer"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityTurnServer", talkJson.getString("turnServer"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityTurnUser", talkJson.getString("turnUser"))
        } catch (ignored: JSONException) {
        }
        try {
            editor?.putString("biggercityTurnPass", talkJson.getString("turnPass"))
        } catch (ignored: JSONException) {
        }

        editor?.apply()
    }

    var talkEnabled: Boolean
        get() = sharedPreferences?.getBoolean("biggercityTalkEnabled", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            // Below API 23 the stored value is always false, whatever value was passed in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                editor?.putBoolean("biggercityTalkEnabled", value)
            else
                editor?.putBoolean("biggercityTalkEnabled", false)
            editor?.apply()
        }

    var talkSetupId: Int
        get() = sharedPreferences?.getInt("biggercityTalkSetupId", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityTalkSetupId", value)
            editor?.apply()
        }

    val wsCloud: Boolean
        get() = sharedPreferences?.getBoolean("biggercityWsCloud", false) ?: false

    /**
     * Declared nullable, but the elvis fallback means it always returns a string, empty when the
     * value is unset.
     */
    val wsDomainKey: String?
        get() = sharedPreferences?.getString("biggercityWsDomainKey", "") ?: ""

    @Suppress("unused")
    val wsDomainName: String?
        get() = sharedPreferences?.getString("biggercityWsDomainName", "") ?: ""

    val stunServer: String?
        get() = sharedPreferences?.getString("biggercityStunServer", "") ?: ""


    //ads related functions
    var ads: Int
        get() = sharedPreferences?.getInt("biggercityAds", Globals.Ads.SCROLL_FOOTER)
                ?: Globals.Ads.SCROLL_FOOTER
        set(value) {
            // When unset, the getter returns the SCROLL_FOOTER constant; logout removes this
            // entry, so the getter returns that constant again afterwards.
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityAds", value)
            editor?.apply()
        }

    var marketing: String
        get() = sharedPreferences?.getString("biggercityMarketing", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityMarketing", value)
            editor?.apply()
        }

    /**
     * Treats the stored marketing value as a list of entries separated by pipes. An empty value or
     * a value of exactly "0" shows the module, and otherwise the module is shown only if some
     * entry equals "1".
     */
    fun displayMarketingModule(): Boolean {
        val marketing = this.marketing
        if (marketing.isEmpty() || marketing == "0")
            return true
        // Example: "2|1" returns true, "2|3" returns false, and "10" returns false because only
        // whole entries are compared with "1".
        for (s in marketing.split("|")) {
            if (s == "1")
                return true
        }
        return false
    }

    var dynMap: Boolean
        get() = sharedPreferences?.getBoolean("biggercityDynMaps", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityDynMaps", value)
            editor?.apply()
        }

    // The count is only kept while the event module is enabled
    var emCount: Int
        get() = if (eventModule <= 0)
            0
        else
            sharedPreferences?.getInt("biggercityEmCount", 0)
                    ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            // While eventModule is 0 or less, 0 is stored whatever value is passed in, so
            // eventModule must be set before emCount for the count to be kept.
            editor?.putInt("biggercityEmCount", if (eventModule <= 0) 0 else value)
            editor?.apply()
        }

    var videoTX: Int
        get() = sharedPreferences?.getInt("biggercityVideoTx", 5) ?: 5
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityVideoTx", value)
            editor?.apply()
        }

    var effects: Int
        get() = sharedPreferences?.getInt("biggercityEffects", 1) ?: 1
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityEffects", value)
            editor?.apply()
        }

    /**
     * If no value is stored, the default comes from the device locale at the time of the read, so
     * it can change with the locale until a value is written.
     */
    var units: Int
        get() = sharedPreferences?.getInt("biggercityUnits", getDefaultUnits())
                ?: getDefaultUnits()
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityUnits", value)
            editor?.apply()
        }

    /**
     * Returns 0 for the country codes in the first list, 1 for those in the second list, and 2 for
     * every other country.
     */
    private fun getDefaultUnits(): Int {
        val country: String? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    context.resources.configuration.locales[0].country
                else
                    context.resources.configuration.locale.country
        // The code is wrapped in pipes before the search, so only a whole code can match: "US"
        // searches for "|US|" and matches, while an empty country searches for "||" and falls
        // through to 2.
        return when {
            "|US|CA|VI|GU|MP|AS|".indexOf("|${country!!}|") > -1 -> 0
            "|GB|VG|".indexOf("|$country|") > -1               -> 1
            else                                          -> 2
        }
    }

    var startupGrid: Int
        get() = sharedPreferences?.getInt("biggercityStartupGrid", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityStartupGrid", value)
            editor?.apply()

        }

    var startupBuzz: Int
        get() = sharedPreferences?.getInt("biggercityStartupBuzz", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityStartupBuzz", value)
            editor?.apply()
        }

    var sendRR: Boolean
        get() = sharedPreferences?.getBoolean("biggercitySendRR", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercitySendRR", value)
            editor?.apply()
        }

    var ppc: Int
        get() = sharedPreferences?.getInt("biggercityPPC", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityPPC", value)
            editor?.apply()
        }

    var ams: Int
        get() = sharedPreferences?.getInt("biggercityAMS", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityAMS", value)
            editor?.apply()
        }

    var filters: String
        get() = sharedPreferences?.getString("biggercityFilters", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityFilters", value)
            editor?.apply()
        }

    var gridCol: Int
        get() = sharedPreferences?.getInt("biggercityGridCols", 3) ?: 3
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityGridCols", value)
            editor?.apply()
        }

    //++++++++++++++++++++++++GEO/LOCATION RELATED SETTINGS

    var geoLat: Double
        get() = (sharedPreferences?.getFloat("biggercityUserGeoLat", 0f) ?: 0f).toDouble()
        set(value) {
            val editor = sharedPreferences?.edit()
            // Stored as a Float, so the Double read back keeps only about seven significant digits
            // of the value that was set.
            editor?.putFloat("biggercityUserGeoLat", value.toFloat())
            editor?.apply()
        }

    var geoLng: Double
        get() = (sharedPreferences?.getFloat("biggercityUserGeoLng", 0f) ?: 0f).toDouble()
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putFloat("biggercityUserGeoLng", value.toFloat())
            editor?.apply()
        }

    var geoCity: String
        get() = sharedPreferences?.getString("biggercityUserGeoCity", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityUserGeoCity", value)
            editor?.apply()
        }

    var geoStateProv: String
        get() = sharedPreferences?.getString("biggercityUserGeoStateProv", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityUserGeoStateProv", value)
            editor?.apply()
        }

    var geoCountryCode: String
        get() = sharedPreferences?.getString("biggercityUserGeoCountryCode", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityUserGeoCountryCode", value)
            editor?.apply()
        }

    var coins: Int
        get() = sharedPreferences?.getInt("biggercityCoins", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityCoins", value)
            editor?.apply()
        }

    var fpm: Boolean
        get() = sharedPreferences?.getBoolean("biggercityFpm", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            @Suppress("DEPRECATION")
            editor?.putBoolean("biggercityFpm", value)
            editor?.apply()
        }

    var goals: Boolean
        get() = sharedPreferences?.getBoolean("biggercityGoals", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityGoals", value)
            editor?.apply()
        }

    var msgCache: Boolean
        get() = sharedPreferences?.getBoolean("biggercityMsgCache", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            @Suppress("DEPRECATION")
            editor?.putBoolean("biggercityMsgCache", value)
            editor?.apply()
        }

    var lastSearch: String
        get() = sharedPreferences?.getString("biggercityLastSearch", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityLastSearch", value)
            editor?.apply()
        }

    var displayTerms: Boolean
        get() = sharedPreferences?.getBoolean("biggercitDisplayTerms", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercitDisplayTerms", value)
            editor?.apply()
        }

    var displayMessageBlast: Boolean
        get() = sharedPreferences?.getBoolean("biggercityDisplayMbm", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityDisplayMbm", value)
            editor?.apply()
        }

    var displayMessageAudio: Boolean
        get() = sharedPreferences?.getBoolean("biggercityDisplayMaf", true) ?: true
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityDisplayMaf", value)
            editor?.apply()
        }

    var fcmToken: String
        get() = sharedPreferences?.getString("biggercityFcmToken", "") ?: ""
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putString("biggercityFcmToken", value)
            editor?.apply()
        }

    var fcmTokenMid: Int
        get() = sharedPreferences?.getInt("biggercityFcmTokenMid", 0) ?: 0
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putInt("biggercityFcmTokenMid", value)
            editor?.apply()
        }

    var fcmTopics: Array<String>
        get() {
            // An empty or missing value splits into an array holding one empty string, not into an
            // empty array.
            val str = sharedPreferences?.getString("biggercityFcmTopics", "") ?: ""
            return str.split("|").toTypedArray()
        }
        set(value) {
            val editor = sharedPreferences?.edit()
            // Topics are joined with pipes and split again on read, so a topic containing a pipe
            // would come back as two separate topics.
            val str = value.joinToString("|")
            editor?.putString("biggercityFcmTopics", str)
            editor?.apply()
        }

    var appPush: Boolean
        get() = sharedPreferences?.getBoolean("biggercityAppPush", false) ?: false
        set(value) {
            val editor = sharedPreferences?.edit()
            editor?.putBoolean("biggercityAppPush", value)
            editor?.apply()
        }
}
