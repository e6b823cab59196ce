/*
 * Holds the app's shared constants and a few process-wide mutable flags in one Kotlin object, so
 * every screen and service reads the same values. Most members are const val, which the compiler
 * copies into each class that reads them, so changing one means rebuilding those readers. Nested
 * objects group related codes, such as call states, filter keys, wallet transaction types and
 * table view types, so one number can mean different things in different groups. The var members
 * are shared state: one part of the app sets a flag or list and another reads it later, and they
 * live only in memory for the life of the process. TALK_SETTINGS is the only member that calls
 * other code, and it does so when that object is first accessed.
 */
package com.velsavo.BiggerCity.utils

import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

import org.json.JSONObject

// Global Helper Vars
object Globals {
    /**
     * Lives only in memory, so it starts as false again whenever the process restarts; whoever
     * tracks app visibility must set it each time.
     */
    var APP_IN_FOREGROUND = false
    /**
     * Repeats the literal ids of ADMIN_ACCOUNT (1), SYSTEM_ACCOUNT (35) and BIGGERVEGAS_ACCOUNT
     * (340956) instead of referring to them, so a change to any of those constants must be copied
     * here by hand.
     */
    val USER_SYSTEM_ACCOUNTS = intArrayOf(1, 35, 340956)

    /**
     * WWW_URL and WEB_URL hold the same string, so either one gives the same result.
     */
    const val WWW_URL = "https://www.mainsite.example"
    const val CDN_URL = "https://cdn.mediasite.example"
    const val WEB_URL = "https://www.mainsite.example"
    /**
     * Both forum bases end in a slash, so an id is appended directly, for example WEB_FORUM_POST +
     * "123" gives ".../forums/post/123".
     */
    const val WEB_FORUM_POST = "https://www.mainsite.example/community/forums/post/"
    const val WEB_FORUM = "https://www.mainsite.example/community/forums/topic/"
    const val WEB_TOS = "https://www.mainsite.example/app/terms/tos"
    const val WEB_GUIDELINES = "https://www.mainsite.example/app/terms/community"
    const val WEB_SAFETY = "https://www.mainsite.example/app/help/safety"
    const val WEB_KB = "https://www.mainsite.example/app/help"
    const val WEB_APP_RULES = "https://www.mainsite.example/app/terms/intro"
    const val WEB_PRIVACY = "https://www.mainsite.example/app/terms/privacy"
    const val WEB_SURVEY = "https://www.mainsite.example/community/polls"
    /**
     * Ends in a slash like the forum bases, so a promo file name is appended without a separator.
     */
    const val WEB_PROMO = "https://cdn.mediasite.example/media/promos/"
    const val CLIENT_ID = "4d8b1e1b-6fcf-47c6-8389-a3cb88d19a82"
    const val CONTACT_EMAIL = "support@mainsite.example"
    /**
     * Member ids of individual accounts. Three of them also appear in USER_SYSTEM_ACCOUNTS.
     */
    const val ADMIN_ACCOUNT = 1
    const val MWTEST1_ACCOUNT = 518245
    const val TXTIGER_ACCOUNT = 18271
    const val BIGGERVEGAS_ACCOUNT = 340956
    const val SYSTEM_ACCOUNT = 35
    /**
     * Membership levels rise with rank (0 < 10 < 20 < 255), so comparing by size keeps their
     * order. 255 is the largest value that fits in one unsigned byte.
     */
    const val MEMBER_ANONYMOUS = 0
    const val MEMBER_BASIC = 10
    const val MEMBER_PREMIUM = 20
    const val MEMBER_ADMIN = 255
    /**
     * Member status: only STATUS_ACTIVE is positive. Each restricted state from cancelled to
     * disabled has its own negative value from -4 to -1.
     */
    const val STATUS_INACTIVE = 0
    const val STATUS_ACTIVE = 1

    const val STATUS_CANCELLED = -4

    const val STATUS_FAKER = -3
    const val STATUS_LOCKED = -2
    const val STATUS_DISABLED = -1

    // account status
    const val STATUS_INVALID_LOGIN = 0
    /**
     * Login result codes form their own group. Their values overlap other groups, for example 0 is
     * STATUS_INVALID_LOGIN here, STATUS_INACTIVE above and STATUS_OFFLINE below, so a stored
     * number means nothing without knowing which group it came from.
     */
    const val STATUS_INACTIVE_ACCOUNT = 1
    const val STATUS_LOCKED_ACCOUNT = 2
    const val STATUS_ACTIVE_ACCOUNT = 3
    const val STATUS_WAS_DISABLED_ACCOUNT = 4
    const val STATUS_INVALID_CLIENT = -1
    const val STATUS_INVALID_DEVICE = -2

    // online status
    const val STATUS_OFFLINE = 0
    /**
     * Online states run from 0 to 4. Each hidden variant sits just below its visible counterpart
     * (1 below 3, 2 below 4).
     */
    const val STATUS_RECENT_HIDDEN = 1
    const val STATUS_ONLINE_HIDDEN = 2
    const val STATUS_RECENT = 3
    const val STATUS_ONLINE = 4

    /**
     * Basic and premium caps differ by tier: thumbs 100 against 1000, flirts 100 against 500. At
     * THUMBS_PER_PAGE (50), the basic thumb cap fills 2 pages and the premium cap 20.
     */
    const val FLIRTS_QUANTITY = 40
    const val BASIC_THUMBS_MAX_LOAD = 100
    const val BASIC_THUMBS_AD_EXTRA = 200
    const val PREMIUM_THUMBS_MAX_LOAD = 1000
    const val BASIC_FLIRTS_MAX_LOAD = 100
    const val PREMIUM_FLIRTS_MAX_LOAD = 500
    const val PREMIUM_BUZZ_MAX_LOAD = 500
    const val BV_STREAM_MAX_LOAD = 1000
    const val NEARBY_CITIZEN_ACCURACY = 2100
    const val THUMBS_PER_PAGE = 50
    /**
     * PAGE_SIZE (20) and WALLET_ITEMS_PER_PAGE (10) are separate from THUMBS_PER_PAGE, so changing
     * one list's page size leaves the others as they are.
     */
    const val PAGE_SIZE = 20
    const val WALLET_ITEMS_PER_PAGE = 10
    const val CACHE_TTL = 3600000
    /**
     * String tags for the citizen lists. Each value is distinct, so it can be compared or used as
     * a key without clashing with another list.
     */
    const val CITIZENS = "citizens"
    const val CITIZENS_NONE = "none"
    const val CITIZENS_DISCOVER = "discover"
    const val CITIZENS_NEARBY = "nearby"
    const val CITIZENS_VIEWERS = "viewers"
    const val CITIZENS_FOLLOWERS = "followers"
    const val CITIZENS_LIKES = "likes"
    const val CITIZENS_FAVORITES = "favorites"
    const val CITIZENS_UNLOCKED = "unlocked"
    const val CITIZENS_GLOBAL = "global"
    const val CITIZENS_BLOCKS = "blocks"
    const val CITIZENS_KEYS = "keys"
    const val USE_GLOBAL_CITIZEN_STATS = "useGlobalCitizenStats"
    const val CITIZENS_SEARCH = "search"
    const val CITIZENS_EVENTS = "events"
    /**
     * Discover sub-list tags. They are a separate set from the CITIZENS_* tags above.
     */
    const val DISCOVER_FOLLOWED = "followed"
    const val DISCOVER_VIEWED = "viewed"
    const val DISCOVER_FLIRTED = "flirted"
    const val DISCOVER_BIRTHDAYS = "birthdays"
    const val DISCOVER_HOTTEST = "hottest"
    const val DISCOVER_RECENT = "recent"
    /**
     * SOUNDS (1) and VIBRATE (2) are single bits, and SOUNDS_VIBRATE (3) is their bitwise or, so
     * `effects and EFFECTS_VIBRATE != 0` holds for both 2 and 3.
     */
    const val EFFECTS_NONE = 0
    const val EFFECTS_SOUNDS = 1
    const val EFFECTS_VIBRATE = 2
    const val EFFECTS_SOUNDS_VIBRATE = 3
    const val BUZZ_NEW_HOT = "new_and_hot"
    const val BUZZ_NOTIFICATIONS = "notifications"
    const val REQUEST_REFRESH_FRAGS = 1
    /**
     * Message type codes. TYPING is negative, which sets it apart from stored message kinds. Codes
     * 12 and 16 have no constant here.
     */
    const val ENOTE_TYPE_TYPING = -3
    const val ENOTE_TYPE_TEXT = 0
    const val ENOTE_TYPE_PROFILE_UNLOCK = 1
    const val ENOTE_TYPE_PROFILE_PHOTOS = 2
    const val ENOTE_TYPE_PHOTO = 3
    const val ENOTE_TYPE_VIDEO = 4
    const val ENOTE_TYPE_AUDIO = 5
    const val ENOTE_TYPE_LOCATION = 6
    const val ENOTE_TYPE_PROMO = 7
    const val ENOTE_TYPE_VIDEO_CALL_MISSED = 8
    const val ENOTE_TYPE_VIDEO_CALL_ENDED = 9
    const val ENOTE_TYPE_VOICE_CALL_MISSED = 10
    const val ENOTE_TYPE_VOICE_CALL_ENDED = 11
    const val ENOTE_TYPE_BLAST_PERSONAL = 13
    const val ENOTE_TYPE_BLAST_COMMERCIAL = 14
    const val ENOTE_TYPE_EPHEMERAL_PHOTO = 15
    const val ENOTE_TYPE_ANIMATED_IMAGE = 17
    /**
     * Sixteen codes taken from the ENOTE_TYPE_* constants, from -3 up to 17. A new message type
     * appears here only if it is added to this array as well as declared above.
     */
    val MSG_TYPES = intArrayOf( //Currently handeled Message Types
        ENOTE_TYPE_TYPING,
        ENOTE_TYPE_TEXT,
        ENOTE_TYPE_PROFILE_UNLOCK,
        ENOTE_TYPE_PROFILE_PHOTOS,
        ENOTE_TYPE_PHOTO,
        ENOTE_TYPE_AUDIO,
        ENOTE_TYPE_LOCATION,
        ENOTE_TYPE_PROMO,
        ENOTE_TYPE_VIDEO_CALL_MISSED,
        ENOTE_TYPE_VIDEO_CALL_ENDED,
        ENOTE_TYPE_VOICE_CALL_MISSED,
        ENOTE_TYPE_VOICE_CALL_ENDED,
        ENOTE_TYPE_BLAST_PERSONAL,
        ENOTE_TYPE_BLAST_COMMERCIAL,
        ENOTE_TYPE_EPHEMERAL_PHOTO,
        ENOTE_TYPE_ANIMATED_IMAGE
    )

    // Central places for position of arrays in listviews
    object CitizenGridIndex {
        // Positions run without gaps from 0 to 9, so an array of ten entries covers every grid. A
        // new grid takes 10, and reordering these shifts every index stored against them.
        const val GLOBAL = 0
        const val NEARBY = 1
        const val DISCOVER = 2
        const val VIEWERS = 3
        const val FOLLOWERS = 4
        const val LIKES = 5
        const val FAVS = 6
        const val UNLOCKED = 7
        const val KEY = 8
        const val BLOCKS = 9
    }

    // Media Type Definitions
    object MediaTypes {
        /**
         * Media type codes from 0 to 3. They are lower-case consts but behave like any other
         * compile-time constant.
         */
        const val indexPhoto = 0
        const val coverPhoto = 1
        const val albumPhoto = 2
        const val albumVideo = 3
    }

    object IceLinkMessages {
        const val VIDEO_MUTED = "Video Muted"
        const val VIDEO_UNMUTED = "Video Unmuted"
        const val HANG_UP = "Hang up"
        const val SCREENSHOT_TAKEN = "Screenshot Taken"
    }

    // Event module
    const val EVENT_REGISTERED = "eventRegistered"
    /**
     * String keys for event states. Like the other const strings, they are copied into callers at
     * compile time.
     */
    const val EVENT_CHECKED_IN = "eventCheckedIn"
    const val EVENT_GUEST_PREVIEW = "eventGuestPreview"
    const val EVENT_STREAM = "eventStream"

    // Event Push Notification Badges
    object EventBadges {
        /**
         * Badge codes from 0 to 3. None (0) is the default when no event badge applies.
         */
        const val None = 0
        const val BiggerVegas = 1
        const val BiggerBash = 2
        const val BiggerCruise = 3
    }

    // System Notification Broadcasts
    const val SYSTEM_BROADCAST_MESSAGE = "message"
    /**
     * Keys for system broadcast extras. SYSTEM_BROADCAST_MESSAGE and ENOTE_BROADCAST_MESSAGE are
     * both "message", so the two broadcasts read that extra under the same key.
     */
    const val SYSTEM_BROADCAST_BADGE = "badge"
    const val SYSTEM_BROADCAST_SOUND = "sound"
    const val SYSTEM_BROADCAST_URL = "url"
    /**
     * SYSTEM_NOTIFICATION_ID, ENOTE_NOTIFICATION_ID and FLIRT_NOTIFICATION_ID all share the value
     * 0.
     */
    const val SYSTEM_NOTIFICATION_ID = 0

    const val ENOTE_NOTIFICATION_ID = 0
    const val LOGIN_PROMO = "loginPromo"

    // Various enoteInbox folders
    const val ENOTE_FOLDER_INBOX = "inbox"
    /**
     * Folder names as plain strings. Each must match exactly, including case, wherever a folder is
     * chosen by name.
     */
    const val ENOTE_FOLDER_SAVED = "saved"
    const val ENOTE_FOLDER_TRASH = "trash"
    const val ENOTE_FOLDER_UNREAD = "unread"

    // Notification broadcast standard variables
    const val ENOTE_BROADCAST_FOLDER = "folder"
    /**
     * Extra keys for message broadcasts. The fr* keys are the same strings as the
     * TALK_BROADCAST_FR* keys, and ENOTE_BROADCAST_BADGE equals FLIRT_BROADCAST_BADGE
     * ("badgeCount"), so code that reads a bundle can share these lookups.
     */
    const val ENOTE_BROADCAST_BADGE = "badgeCount"
    const val ENOTE_BROADCAST_MESSAGE = "message"
    const val ENOTE_BROADCAST_FRUSERNAME = "frUsername"
    const val ENOTE_BROADCAST_FRINDEXPHOTO = "frIndexPhoto"
    const val ENOTE_BROADCAST_FRMEMBERID = "frMemberId"
    const val ENOTE_BROADCAST_PHOTOS = "photos"
    const val ENOTE_BROADCAST_MEDIA = "media"
    const val ENOTE_BROADCAST_SUBDATE = "subDate"
    const val ENOTE_BROADCAST_MSGSTATUS = "msgStatus"
    const val ENOTE_BROADCAST_MSGTYPE = "msgType"
    const val ENOTE_BROADCAST_MEMBERID = "memberId"
    const val ENOTE_BROADCAST_FRONLINESTATUSID = "frOnlineStatusId"
    const val ENOTE_BROADCAST_ENOTEID = "enoteId"
    const val ENOTE_THREAD_MSG_STATUS = "lastMsgStatus"
    /**
     * Read states rise from unread (0) through read (1) to replied (2).
     */
    const val ENOTE_UNREAD = 0
    const val ENOTE_READ = 1
    const val ENOTE_REPLIED = 2

    // enote thread actions
    const val ENOTE_THREAD_CREATE = 0
    /**
     * Action codes for loading a message thread, from 0 to 3, kept apart from the ENOTE_* read
     * states even though the values overlap.
     */
    const val ENOTE_THREAD_LOAD_EARLIER = 1
    const val ENOTE_THREAD_SENT = 2
    const val ENOTE_THREAD_NEW = 3

    // Flirt notifications standard variables
    const val FLIRT_BROADCAST_BADGE = "badgeCount"
    /**
     * FLIRT_BROADCAST_BADGE reuses the "badgeCount" key. The by* keys follow the same pattern as
     * the message fr* keys.
     */
    const val FLIRT_BROADCAST_BYUSERNAME = "byUsername"
    const val FLIRT_NOTIFICATION_ID = 0
    const val FLIRT_BROADCAST_BYINDEXPHOTO = "byIndexPhoto"
    const val FLIRT_BROADCAST_BYMEMBERID = "byMemberId"

    // WebSync & system broadcast identifier
    const val WEBSYNC_BROADCAST = "com.biggercity.intent.WEBSYNC_BROADCAST"
    /**
     * Intent action strings. A receiver matches only the exact string, so a sender and its
     * receivers must use the same constant.
     */
    const val NEW_ENOTE_BROADCAST_FILTER = "com.biggercity.intent.NEW_ENOTE_BROADCAST"
    const val ENOTE_BROADCAST_FILTER = "com.biggercity.intent.ENOTE_BROADCAST"
    const val FLIRT_BROADCAST_FILTER = "com.biggercity.intent.FLIRT_BROADCAST"
    const val TALK_BROADCAST_FILTER = "com.biggercity.intent.SYSTEM_TALK"
    /**
     * Extra key that tells receivers which kind of payload a broadcast carries.
     */
    const val BROADCAST_DATA_TYPE = "dataType"

    // Talk module broadcast variables
    const val TALK_BROADCAST_FRMEMBERID = "frMemberId"
    /**
     * Talk broadcast keys. The caller identity keys match the message broadcast keys.
     */
    const val TALK_BROADCAST_FRUSERNAME = "frUsername"
    const val TALK_BROADCAST_FRMEMLEVEL = "frMemLevel"
    const val TALK_BROADCAST_FRINDEXPHOTO = "frIndexPhoto"
    const val TALK_BROADCAST_CALL = "call"
    const val TALK_BROADCAST_CALLTYPE = "callType"
    const val TALK_BROADCAST_SESSIONID = "sessionId"
    const val TALK_BROADCAST_VIDEO_TX = "videoTX"
    /**
     * Extra key for a silent-in-foreground flag on broadcasts.
     */
    const val BROADCAST_FG_SILENT = "fgSilent"

    /**
     * Screen priorities per the trailing comments. EnotesThreadActivity and FlirtsActivity share
     * 100, so neither ranks above the other.
     */
    const val PRIORITY_BC_ACTIVITY = 0 //BiggerCityActivity priority
    const val PRIORITY_ENOTE_ACTIVITY = 50 //EnotesActivity priority
    const val PRIORITY_ENOTE_THREAD = 100 //EnotesThreadActivity priority
    const val PRIORITY_FLIRT_ACTIVITY = 100 //FlirtsActivity priority

    const val KB_BLAST_PERSONAL_ID = "1559265281"
    const val KB_BLAST_COMMERCIAL_ID = "1559330818"
    /**
     * Ends with a slash so an article id, such as KB_BLAST_PERSONAL_ID, can be appended directly.
     * Those ids are kept as strings, so no number conversion is needed when building the URL.
     */
    const val BASE_KB_URL = "https://kb.helpdesk.example/servicedesk/customer/kb/view/"

    // Push notification channel id
    const val NOTIFICATION_CHANNEL_SILENT = "bcSilentChannel"
    /**
     * Android keeps a created notification channel's user settings under its id, so renaming one
     * of these ids yields a new channel with default settings and leaves the old one behind.
     */
    const val NOTIFICATION_CHANNEL_SOUND = "bcSoundChannel"
    const val NOTIFICATION_CHANNEL_VIBRATE = "bVibrateChannel"
    const val NOTIFICATION_CHANNEL_SOUND_VIBRATE = "bcSoundVibrateChannel"

    // MSC Message Dialog
    const val ENOTE_INTENT_NEW_PHOTO = 3000
    /**
     * Request codes for the message media dialog sit in the 3000 block, apart from the 2000 upload
     * block and 4000, so one code identifies one request.
     */
    const val ENOTE_INTENT_EXISTING_PHOTO = 3001
    const val ENOTE_INTENT_PROFILE_PHOTO = 3002
    const val ENOTE_INTENT_LOCATION = 3003

    // MSC photo upload dialog
    const val UPDATE_PROFILE_PHOTO_NEW = 2000
    /**
     * Upload and profile edit request codes, from 2000 to 2007. New codes should stay in this
     * block to avoid colliding with the 3000 or 4000 ranges.
     */
    const val UPDATE_PROFILE_PHOTO_EXISTING = 2001
    const val UPLOAD_PHOTO_NEW = 2002
    const val UPLOAD_PHOTO_EXISTING = 2003
    const val UPDATE_PROFILE_DESC = 2004
    const val PROFILE_MEDIA_REACTION = 2005
    const val UPLOAD_VIDEO_NEW = 2006
    const val UPLOAD_VIDEO_EXISTING = 2007

    // Video processing status
    const val VIDEO_WAITING_FOR_PROCESSING = 5
    /**
     * Video processing states rise in order from waiting (5) to deleted (50), and the gaps leave
     * room for states in between.
     */
    const val VIDEO_PROCESSING = 10
    const val VIDEO_PROCESSED = 20
    const val VIDEO_ERROR = 30
    const val VIDEO_PENDING_DELETION = 40
    const val VIDEO_DELETED = 50
    // External media
    const val HOME_PACKAGE_GOOGLE = "com.google.android"
    const val COM_GOOGLE_ANDROID_GALLERY = "content://com.google.android.gallery3d"
    const val COM_GOOGLE_ANDROID_APPS = "content://com.google.android.apps.photos.content"
    const val COM_GOOGLE_ANDROID_APPS_DOCS = "content://com.google.android.apps.docs.storage"
    const val COM_SEC_ANDROID_GALLERY = "content://com.sec.android.gallery3d"
    const val COM_ANDROID_SEC_GALLERY = "content://com.android.sec.gallery3d"

    // enote call types
    object CallType {
        /**
         * Declared var, not const, so these are not compile-time constants and any code can
         * reassign them for the whole process.
         */
        var VIDEO = 0
        var VOICE = 1
    }

    // enote call status
    object CallStatus {
        /**
         * Call lifecycle codes from 0 to 5. They are var, like CallType, so they are mutable
         * globals, not constants.
         */
        var INITIATED = 0
        var ANSWERED = 1
        var COMPLETED = 2
        var IGNORED = 3
        var UNANSWERED = 4
        var CANCELLED_BY_CALLER = 5
    }

    // photo types
    enum class PhotoType {
        /**
         * Kotlin gives enum ordinals in declaration order, so inserting or reordering entries
         * changes ordinal() for every later entry. New entries keep old ordinals only when added
         * at the end.
         */
        INDEX,
        PROFILE,
        ENOTE_PRIVATE,
        ENOTE_PHOTO,
        EVENT_MODULE,
        COVER,
        EPHEMERAL_PHOTO,
        ENOTE_GROUP_PHOTO,
        VIDEO_THUMB,
        BIGGERVEGAS
    }

    // origin of a coin purchase
    object PurchaseCoinsOrigin {
        /**
         * Codes from 0 to 5 for the screen a coin purchase started from. NONE (0) is the default.
         */
        const val NONE = 0
        const val WALLET = 1
        const val SEND_GIFT = 2
        const val FEATURE_BID = 3
        const val ENOTE_THREAD = 4
        const val MESSAGE_BROADCAST = 5
    }

    object Ads {
        var DISABLED = 0
        @JvmField var SCROLL_FOOTER = 1
        var STATIC_FOOTER = 2
    }

    // websync message types
    object WebsyncMsgType {
        /**
         * Message type codes for the WebSync channel. The system codes sit at 253 to 255, at the
         * top of the one-byte range, well away from the user message codes from 0 to 5.
         */
        const val MESSAGE = 0
        const val FLIRT = 1
        const val TYPING = 3
        const val READ_RECEIPT = 4
        const val CALL = 5
        const val SYS_DISCONNECT = 253
        const val SYS_LOGOUT = 254
        const val SYS_MESSAGE = 255
    }

    // returned wstat
    object CalleeStatus {
        /**
         * Callee status codes from 0 to 10, with UNKNOWN at 0. They are var, so they can be
         * changed at runtime like CallType.
         */
        var UNKNOWN = 0
        var AVAILABLE = 1
        var CANT_CALL_SELF = 2
        var ALL_CALLS_DISABLED = 3
        var CALLS_FOR_PREMIUM_ONLY = 4
        var CALLS_FOR_FAVORITES_ONLY = 5
        var CALLS_FOR_UNLOCKS_ONLY = 6
        var CALL_FOR_FAVS_OR_UNLOCKS_ONLY = 7
        var CALLER_IS_BLOCKED = 8
        var NO_COMPAITBLE_CLIENT = 9
        var BUSY_WITH_ANOTHER_CALL = 10
    }

    // filter dialog views and broadcasts
    object Filters {
        /**
         * String keys for filter fields and filter broadcasts. FILTER_NAME and FILTER_DATA map to
         * the stored names "name" and "jsonData", not to their own constant names.
         */
        const val STATUS = "status"
        const val ONLY_ONLINE = "onlyOnline"
        const val ONLY_RECENT = "onlyRecent"
        const val MIN_AGE = "minAge"
        const val MAX_AGE = "maxAge"
        const val DISTANCE = "distance"
        const val COMMUNITY_TAG = "communityTag"
        const val LOOK_FOR = "lookFor"
        const val ROLE = "role"
        const val ETHNICITY = "ethnicity"
        const val BUILD = "build"
        const val MIN_WEIGHT = "minWeight"
        const val MAX_WEIGHT = "maxWeight"
        const val MIN_HEIGHT = "minHeight"
        const val MAX_HEIGHT = "maxHeight"
        const val ONLY_WITH_PHOTO = "onlyWithPhoto"
        const val ONLY_WITH_VIDEO = "onlyWithVideo"
        const val ONLINE_STATUS = "onlineStatus"
        const val LANGUAGES = "languages"
        const val ONLY_TRAVELING = "onlyTraveling"
        const val RM = "rm"
        const val RM_AGE = "rmAge"
        const val RM_BUILD = "rmBuild"
        const val RM_COM_TAG = "rmComTag"
        const val SAVE_FILTER = "saveFilter"
        const val LOCATION = "location"
        const val FILTER_NAME = "name"
        const val FILTER_DATA = "jsonData"
        const val EXPIRES_UTS = "expiresUts"

        // tbl column order
        const val COLUMN_1 = 1
        /**
         * Column positions from 1 to 6 for filter tables, 1-based unlike the 0-based
         * CitizenGridIndex.
         */
        const val COLUMN_2 = 2
        const val COLUMN_3 = 3
        const val COLUMN_4 = 4
        const val COLUMN_5 = 5
        const val COLUMN_6 = 6
        /**
         * Each range filter has a pair of keys, 1 for one bound and 2 for the other, for age,
         * weight and height.
         */
        const val AGE_1_QUERY = "age1Query"
        const val AGE_2_QUERY = "age2Query"
        const val WEIGHT_1_QUERY = "weight1Query"
        const val WEIGHT_2_QUERY = "weight2Query"
        const val HEIGHT_1_QUERY = "height1Query"
        const val HEIGHT_2_QUERY = "height2Query"
    }

    // acs types
    object AcsTypes {
        /**
         * Type names for the geocode and regions lookups.
         */
        const val GEOCODE = "geocode"
        const val REGIONS = "regions"
    }

    // multiTableDialog
    object MultiTableViewType {
        /**
         * View type codes from 100 to 111, listed out of numeric order. Each value is distinct, so
         * a new type must take an unused number such as 112.
         */
        const val FILTER_DIALOG_STATUS = 101
        const val FILTER_DIALOG_COMM_TAG = 100
        const val FILTER_DIALOG_ROLE = 103
        const val FILTER_DIALOG_LOOK_FOR = 102
        const val FILTER_DIALOG_ETHNICITY = 105
        const val FILTER_DIALOG_BUILD = 104
        const val FILTER_DIALOG_LANGUAGE = 106
        const val FILTER_DIALOG_EVENT_OPTIONS = 107
        const val FILTER_DIALOG_CONTACTS = 108
        const val FILTER_DIALOG_PERSONALITY = 109
        const val FILTER_DIALOG_INTERESTS = 110
        const val FILTER_DIALOG_INTERESTED_IN = 111
    }

    // multiSearchList
    object LocationSearchTypes {
        /**
         * Search context codes from 0 to 3. Kept apart from SearchType, whose 0 and 1 mean
         * location and keywords.
         */
        const val CITIZENS = 0
        const val EVENTS = 1
        const val PROFILE = 2
        const val TRAVEL = 3
    }

    // search types
    object SearchType {
        const val location = 0
        const val keywords = 1
    }

    // basic table display
    object BasicTableViewType {
        /**
         * View type codes for the basic table. The values are all distinct but not sequential (0
         * to 18, 20, 30 to 35, 40, 50, 60), so check every existing value before adding one.
         */
        const val BUILD = 1
        const val ETHNICITY = 2
        const val STATUS = 3
        const val ONLINE_STATUS = 4
        const val LANGS = 5
        const val CONTACTS = 6
        const val LOOK_FOR = 7
        const val WITH_A = 8
        const val EYES = 9
        const val HAIR = 10
        const val FACIAL_HAIR = 11
        const val BODY_HAIR = 12
        const val PERSONALITY = 13
        const val INTERESTS = 14
        const val ROLE = 15
        const val SMOKING = 16
        const val DRINKING = 17
        const val SAVE = 18
        const val IDENT_AS = 0
        const val SOCIAL = 60

        // dialogBasicEventDetails
        const val EVENT_CATEGORY = 20
        const val AUTO_EXPIRE = 50
        const val EVENT_OPTIONS = 35
        const val SUBJECT = 40
        const val UNITS = 32

        const val STARTUP_GRID = 30
        const val STARTUP_BUZZ = 33

        const val EFFECTS = 31

        const val TALK_SETUP = 34
    }

    // group chat admin actions
    object GroupChatAdminActions {
        /**
         * Membership actions use 1 to 4 and message actions 10 to 12, so the tens digit separates
         * the two kinds.
         */
        const val membershipApprove = 1
        const val membershipReject = 2
        const val membershipMute = 3
        const val membershipUnmute = 4
        const val messageHide = 10
        const val messageUnhide = 11
        const val messageDelete = 12
    }

    // group chat join status
    object GroupChatJoinStatus {
        /**
         * Join states 0 to 2 follow the normal flow, while declined stands apart at 255.
         */
        const val inactive = 0
        const val pendingApproval = 1
        const val active = 2
        const val declined = 255
    }

    // marketing options
    object MarketingOptionIndex {
        /**
         * The option indexes are strings ("1", "2", "3"), not ints, so comparisons must be made
         * against the string form.
         */
        const val FEATURED_EVENT_MODULE = "1"
        const val FEATURED_EVENT_MESSAGES = "2"
        const val THIRD_PARTY_EVENT_MESSAGES = "3"
        const val HANG_UP = "Hang up"
    }

    // reaction item types
    object ReactionItemTypes {
        /**
         * Reaction item type codes. Values 3, 4 and 7 to 9 are unused.
         */
        const val STREAM_ACTIVITY = 0
        const val USER_PHOTO = 1
        const val USER_VIDEO = 2
        const val POLL = 5
        const val FORUM = 6
        const val GALLERY_MEDIA = 10
    }

    // wallet transaction types
    object WalletTransactionType {
        /**
         * Each pair shares a tens digit: the original action ends in 0 and its reversal or refund
         * ends in 1. For example BUNDLE_PURCHASE 10 pairs with BUNDLE_REVERSAL 11 and
         * GIFT_PURCHASE 20 with GIFT_REVERSAL 21.
         */
        const val ADMIN_CREDIT = 0
        const val ADMIN_DEBIT = 1
        const val BUNDLE_PURCHASE = 10
        const val BUNDLE_REVERSAL = 11
        const val GIFT_PURCHASE = 20
        const val GIFT_REVERSAL = 21
        const val FEATURED_PROFILE = 30
        const val FEATURED_PROFILE_REFUND = 31
        const val BLAST_PURCHASE = 40
        const val BLAST_REVERSAL = 41
        const val EPHEMERAL_PHOTO_PURCHASE = 50
        const val EPHEMERAL_PHOTO_REVERSAL = 51
    }

    // api error status
    object API_ERR_STATUS {
        /**
         * Plain val inside an object, not const, so these cannot be used in annotation arguments,
         * and Java reads them through getters on INSTANCE.
         */
        val REQUIRED_PROFILE_UPDATE = -3
        val PREMIUM_FEATURE = -4
    }

    // max limit reached status
    object MAX_LIMIT_REACHED {
        /**
         * Negative status codes for limits reached. None of them equals the API_ERR_STATUS values
         * -3 and -4, so the two sets can be checked against the same response field.
         */
        val FKB = -110
        val MESSAGES = -130
        val MESSAGES_PREMIUM = -140
        val PHOTOS = -200
        val VIDEOS = -300
    }

    // talk servers
    object TALK_SETTINGS {
        /**
         * Built by calling VolleyRestClient.serverUrl when TALK_SETTINGS is first accessed, not
         * when Globals loads, so that call runs on whichever thread first reads this object.
         */
        val wsServer = com.velsavo.BiggerCity.volley.VolleyRestClient.serverUrl("ws", "https://rtc.mainsite.example/ws")
        /**
         * The stuns: and turns: schemes select the TLS forms of STUN and TURN. The TURN server
         * listens on port 443.
         */
        val stunServer = "stuns:ice.mainsite.example:3478"
        val turnsServer = "turns:ice.mainsite.example:443"
    }

    // bottom navigation
    var NAV_SELECTED = -1

    // groups
    const val GROUP_IMAGE_PATH = "https://cdn.mediasite.example/media/pub/groups/"

    // notify dataset changed action based on if userlist is being randomized or new user selected
    const val CREATE_LIST = 0
    /**
     * Tells list code whether to rebuild a list (CREATE_LIST, 0) or refresh it in place
     * (UPDATE_LIST, 1).
     */
    const val UPDATE_LIST = 1

    // citizen data timestamp
    var CITIZENS_TIMESTAMP = 0L
    /**
     * Shared, mutable list together with CITIZENS_TIMESTAMP above, which starts at 0L before any
     * data is loaded. Both are var, so they can be replaced entirely as well as changed.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()
    /**
     * Starts false on each process start, since nothing here persists it.
     */
    var DEVICE_REGISTERED = false
    @JvmField var INVALID_LOGIN = false

    var NETERROR_LOADED = false

    var LOCK_PROFILE_PHOTOS = false
    /**
     * Refresh flags set in one place and read in another. They reset to their initial values (all
     * false except REFRESH_MORE) whenever the process restarts.
     */
    var REFRESH_ENOTE_THREAD = false

    var REFRESH_ENOTE_LIST = false

    var REFRESH_WALLET = false
    var REFRESH_MORE = true

    // urls
    const val CDN_IMAGES = "https://cdn.mediasite.example/media/app/img/"
    /**
     * CDN_IMAGES_LOC holds the same URL as CDN_IMAGES.
     */
    const val CDN_IMAGES_LOC = "https://cdn.mediasite.example/media/app/img/"
    const val MEM_PHOTO = "https://cdn.mediasite.example/media/prot/members/"
    const val MEM_VIDEO_THUM_PATH = "https://cdn.mediasite.example/media/prot/videos/mthumbs/"
    /**
     * Unlike the neighbouring paths, this one has no trailing slash, so whatever is appended must
     * supply its own separator or file suffix.
     */
    const val MEM_BLUR_PHOTO = "https://cdn.mediasite.example/media/app/img/bth/blur"
    const val MSG_AUDIO_PATH = "https://cdn.mediasite.example/media/prot/enotes_audio/"
    const val MSG_PHOTO = "https://cdn.mediasite.example/media/prot/enotes/"
    const val GALLERY_PHOTO_PATH = "https://cdn.mediasite.example/media/prot/galleries/photos/"
    const val GALLERY_VIDEO_PATH = "https://cdn.mediasite.example/media/prot/galleries/videos/"
    //Public album
    const val INDEX_PHOTO_PATH = "https://cdn.mediasite.example/media/pub/index/"
    /**
     * Public media base paths. Each ends in a slash for a file name to be appended.
     */
    const val PROFILE_COVER_PATH = "https://cdn.mediasite.example/media/pub/cover/"
    const val EGG_PHOTO_PATH = "https://cdn.mediasite.example/media/app/img/egg/"
    const val LANG_PHOTO_PATH = "https://cdn.mediasite.example/media/app/img/i18n/"
    const val GIFT_IMG_PATH = "https://cdn.mediasite.example/media/app/img/gifts/"
    const val COINS_IMG_PATH = "https://cdn.mediasite.example/media/app/img/coins/"
    const val MSG_GROUP_PHOTO_PATH = "https://cdn.mediasite.example/media/prot/groups_photo/"
    const val MSG_GROUP_AUDIO_PATH = "https://cdn.mediasite.example/media/prot/groups_audio/"
    const val EVENT_PUB_PATH = "https://cdn.mediasite.example/media/pub/events/"

    // application preferences
    const val MY_PREFERENCES = "MyPrefs"
    /**
     * As stored preference keys, these strings must stay unique and unchanged, since data saved
     * under an old key becomes unreachable once the string changes.
     */
    const val PREF_KEY_KEY = "biggercity_key"
    const val PREF_KEY_INSTANCE_ID = "biggercity_instanceId"
    const val PREF_KEY_TID = "biggercity_tid"
    const val PREF_KEY_MEMBERID = "biggercity_memberId"
    const val PREF_KEY_MEM_LEVEL = "biggercity_memLevel"
    const val PREF_KEY_USERNAME = "biggercity_username"
    const val PREF_KEY_PASSWORD = "biggercity_password"
    const val PREF_KEY_ENCRYPT_PASSWORD = "biggercity_encrypted_password"
    const val PREF_KEY_INDEX_PHOTO = "biggercity_indexPhoto"
    const val PREF_KEY_COVER_PHOTO = "biggercity_coverPhoto"
    const val PREF_KEY_ENOTES = "biggercityNewEnotes"
    const val PREF_KEY_FLIRTS = "biggercityNewFlirts"
    const val PREF_KEY_VISITS = "biggercityNewVisits"
    const val PREF_KEY_NOTIFICATIONS = "biggercityNewNotifications"
    const val PREF_KEY_STARTUP_BUZZ = "biggercityStartupBuzz"
    const val PREF_KEY_CAM_LOCK = "biggercityCamLock"
    const val PREF_KEY_GRID_COLS = "biggercityGridCols"
    const val PREF_KEY_STARTUP_GRID = "biggercityStartupGrid"
    const val PREF_KEY_UNITS = "biggercityUnits"
    const val PREF_KEY_EFFECTS = "biggercityEffects"
    const val PREF_KEY_UPDATE_CHECK = "biggercityUpdateCheck"
    const val PREF_KEY_ENOTE_NOTIFICATIONS = "biggercityEnoteNotifications"
    const val PREF_KEY_FLIRT_NOTIFICATIONS = "biggercityFlirtNotifications"
    const val PREF_KEY_NOTIFICATION_BADGE = "biggercityNewNotificationBadge"
    const val PREF_KEY_PLAY_BADGE_SOUND = "biggercityPlayBadgeSound"
    const val PREF_KEY_VISIT_BADGE = "biggercityNewVisitBadge"
    const val PREF_KEY_BADGE_COUNT = "biggercityBadgeCount"
    const val PREF_KEY_MSG_CACHE = "biggercityMsgCache"
    const val PREF_KEY_REG_AGE = "biggercityRegAge"
    const val PREF_KEY_SEND_RR = "biggercitySendRR"
    const val PREF_KEY_EVENT_MODULE = "biggercityEventModule"
    const val PREF_KEY_FILTERS = "biggercityFilters"
    const val PREF_KEY_DYN_MAPS = "biggercityDynMaps"
    const val PREF_KEY_DISPLAY_TERMS = "biggercitDisplayTerms"
    const val PREF_KEY_DISPLAY_MBM = "biggercityDisplayMbm"

    const val PREF_KEY_DISPLAY_MAF = "biggercityDisplayMaf"

    const val PREF_KEY_CITIZEN_AD_TIME_STAMP = "biggercityCitizenAdTimeStamp"
    const val PREF_KEY_BUZZ_AD_TIME_STAMP = "biggercityBuzzAdTimeStamp"
    const val PREF_KEY_AMS = "biggercityAMS"
    const val PREF_KEY_PPC = "biggercityPPC"
    const val PREF_KEY_FPM = "biggercityFpm"
    const val PREF_KEY_ADS = "biggercityAds"
    const val PREF_KEY_AFT = "biggercityAft"
    const val PREF_KEY_EM_COUNT = "biggercityEmCount"
    const val PREF_KEY_EMAIL_TOKEN = "biggercityEmailToken"
    const val PREF_KEY_MARKETING = "biggercityMarketing"
    const val PREF_KEY_TALK_ENABLED = "biggercityTalkEnabled"
    const val PREF_KEY_TALK_SETUP_ID = "biggercityTalkSetupId"

    const val PREF_KEY_BIGGERVEGAS_REGISTRANT_CHECK = "biggercityBiggerVegasRegistrantCheck"

    const val PREF_KEY_LEGACY_PASSWORD = "biggercity_legacy_password"

    const val PREF_KEY_USER_AGENT = "biggercityUserAgent"

    const val PREF_KEY_UPLOAD_PHOTO = "biggerCityUploadPhoto"
    const val PREF_KEY_TRANSLATE_VISIBLE = "biggerCityTranslateVisible"

    const val PREF_KEY_APP_PUSH = "biggercityAppPush"
    const val PREF_KEY_APP_INSTALL_UTS = "biggercityAppInstallUts"
    const val PREF_KEY_APP_UPDATE_UTS = "biggercityAppUpdateUts"

    const val PREF_KEY_APP_FEEDBACK = "biggercityAppFeedback"
    const val PREF_KEY_APP_FEEDBACK_COUNT = "biggercityAppFeedbackCount"
    const val PREF_KEY_APP_FEEDBACK_UTS = "biggercityAppFeedbackUts"

    const val PREF_KEY_FCM_TOPICS = "biggercityFcmTopics"
    const val PREF_KEY_FCM_TOKEN = "biggercityFcmToken"
    const val PREF_KEY_FCM_TOKEN_MID = "biggercityFcmTokenMid"

    const val PREF_KEY_APP_PROFILE_HINTS_SHOWN = "biggercityProfileHintsShown"

    const val PREF_KEY_COINS = "biggercityCoins"
    const val PREF_KEY_GOALS = "biggercityGoals"
    const val PREF_KEY_LAST_SEARCH = "biggercityLastSearch"
    const val PREF_KEY_LOG = "biggercityLog"
    const val PREF_KEY_SCREEN_FACTOR = "biggercityScreenFactor"
    const val PREF_KEY_VIDEO_TX = "biggercityVideoTx"
    const val PREF_KEY_JWT = "biggercityJwt"
    const val PREF_KEY_JWT_EXP_SEC = "biggercityJwtExcSec"
    const val PREF_KEY_XSRF = "biggercityXsrf"

    // user location preferences
    const val PREF_KEY_GEO_COUNTRY_CODE = "biggercityUserGeoCountryCode"
    /**
     * Keys for the user's last stored location, split into country, region, city and coordinates,
     * plus a flag for whether it was updated.
     */
    const val PREF_KEY_GEO_STATE_PROV = "biggercityUserGeoStateProv"
    const val PREF_KEY_GEO_CITY = "biggercityUserGeoCity"
    const val PREF_KEY_GEO_LAT = "biggercityUserGeoLat"
    const val PREF_KEY_GEO_LNG = "biggercityUserGeoLng"
    const val PREF_KEY_USER_GEO_UPDATED = "biggercityUserGeoUpdatedStatus"

    // turn and stun servers
    const val PREF_KEY_STUN_SERVER = "biggercityStunServer"
    /**
     * Keys for TURN and STUN settings kept in preferences, separate from the fixed servers in
     * TALK_SETTINGS.
     */
    const val PREF_KEY_TURN_SERVER = "biggercityTurnServer"
    const val PREF_KEY_TURN_USER = "biggercityTurnUser"
    const val PREF_KEY_TURN_PASS = "biggercityTurnPass"

    // websync preferences
    const val PREF_KEY_WSAT = "biggercityWsat"
    /**
     * Keys for WebSync connection settings kept in preferences.
     */
    const val PREF_KEY_WS_AUTH_TOKEN = "biggercityWsAuthToken"
    const val PREF_KEY_WS_CLOUD = "biggercityWsCloud"
    const val PREF_KEY_WS_DOMAIN_KEY = "biggercityWsDomainKey"
    const val PREF_KEY_WS_DOMAIN_NAME = "biggercityWsDomainName"
    const val PREF_KEY_WS_SERVER = "biggercityWsServer"

    // api time stamps
    const val TIMESTAMP_ENOTES = 0
    /**
     * Slot indexes from 0 to 2 for API timestamps.
     */
    const val TIMESTAMP_FLIRTS = 1
    const val TIMESTAMP_WALLET_ACTIVITY = 2

    // api call args:
    const val REST_CALL = "restCall"

    // api values:
    const val OS_NAME = "Android"
    /**
     * DEFAULT_LANG is one of the ten codes in SUPORTED_LANGS. That list is separated by pipes and
     * starts with one.
     */
    const val DEFAULT_LANG = "en"
    const val SUPORTED_LANGS = "|de|en|es|fr|it|ja|nl|pt|pt-PT|ru"

    // api constants
    const val CONTACT_MESSAGE_MAX = 4000
    /**
     * Upper bounds for input fields. ENOTES_MAX_MSG_LENGTH and PROFILE_MESSAGE_MAX are both 1000.
     */
    const val USERNAME_MAX = 16
    const val PASSWORD_MAX = 16
    const val EMAIL_MAX = 75
    const val HEADLINE_MAX = 50
    const val GIFT_MESSAGE_MAX = 100
    const val PROFILE_MESSAGE_MAX = 1000
    const val ENOTES_MAX_MSG_LENGTH = 1000

    // standard photo sizes
    const val PHOTOS_MAX_WIDTH = 800 // image size used in general user profiles
    /**
     * Target widths in pixels by use. The higher-resolution width (1600) is twice the general
     * profile width (800).
     */
    const val PHOTOS_BV_MAX_WIDTH = 1600 // higher resolution
    const val COVER_PHOTO_MAX_WIDTH = 940 // Image size used in user cover photo
    const val REACTION_MAX_WIDTH = 605 // image size used in media reactions

    // purchase activity
    const val SKU_MONTHLY = "com.velsavo.biggercity.premium01mo"
    /**
     * Product ids for the four premium terms. They must match the ids registered for billing
     * exactly.
     */
    const val SKU_3_MONTH = "com.velsavo.biggercity.premium03mo"
    const val SKU_6_MONTH = "com.velsavo.biggercity.premium06mo"
    const val SKU_ANNUAL = "com.velsavo.biggercity.premium12mo"

    /**
     * Nullable, shared object for call data, exposed to Java as a static field. It stays null
     * until something assigns it.
     */
    @JvmField var CALL_OBJECT: JSONObject? = null

    const val AD_MOB_APP_ID = "ca-app-pub-0000000000000000~0000000000"
    const val AD_MOB_BANNER_ID = "ca-app-pub-0000000000000000/1111111111"
    const val AD_MOB_CITIZEN_UNIT_ID = "ca-app-pub-0000000000000000/2222222222"
    const val AD_MOB_MESSAGE_UNIT_ID = "ca-app-pub-0000000000000000/3333333333"

    /**
     * The product 5*60*1000 = 300000 is computed as an Int and then widened with toLong, and
     * likewise 600000 for ten minutes. This works because both are far below Int.MAX_VALUE, but
     * longer spans written this way could overflow before the conversion.
     */
    const val FIVE_MINUTES = (5 * 60 * 1000).toLong()       //5 minutes in milliseconds (60 * 5 * 1000)
    const val TEN_MINUTES = (10 * 60 * 1000).toLong()       //10 minutes in milliseconds (60 * 10 * 1000)
    /**
     * Request codes in the 9000 block, apart from the 2000 to 4000 ranges.
     */
    const val GOOGLE_PLAY_UPGRADE = 9001
    const val UPGRADE_MEMBERSHIP = 9000
    /**
     * Permission request codes from 0 to 3. They need only be distinct from each other within the
     * permission result callback.
     */
    const val PERMISSIONS_REQUEST_READ_CALENDAR = 0
    const val PERMISSIONS_REQUEST_GET_LOCATION = 1
    const val PERMISSIONS_REQUEST_READ_STORAGE = 2
    const val PERMISSIONS_REQUEST_RECORD_AUDIO = 3

    const val MAX_VIDEO_LENGTH = 300
    const val VERSION_CODE_VIDEO = 1000
    /**
     * SELECT_LOCATION_INTENT takes 4000 so it does not clash with the 2000, 3000 or 9000 blocks.
     */
    const val SELECT_LOCATION_INTENT = 4000

    // Max number of cities allowed in customization activity
    const val CITY_MAX = 25

    /**
     * Limit type codes from 0 to 4. Like API_ERR_STATUS, they are plain val, not const.
     */
    object LIMIT_REACHED_TYPE {
        val KEYS = 0
        val FAVS = 1
        val BLOCKS = 2
        val PHOTOS = 3
        val VIDEOS = 4
    }

    var REFRESH_FLIRTS = false
    var REFRESH_BUZZ_ON_LOGIN = false
    var REFRESH_CITIZEN_ON_LOGIN = false
    var REFRESH_PHONE_LIST = false

    /**
     * Converts between feet and inches. For example FILTER_MIN_HEIGHT 36 / 12 = 3 ft, and
     * FILTER_MAX_HEIGHT 90 = 7*12 + 6, i.e. 7'6".
     */
    const val IN_PER_FOOT = 12

    /**
     * Enum ordinals are DEFAULT 0, LARGE 1, XLARGE 2, following declaration order.
     */
    enum class SCREEN_SIZE {
        DEFAULT,
        LARGE,
        XLARGE
    }

    /**
     * With a range of 5 to 150 and steps of 5, a slider has (150 - 5) / 5 = 29 steps. The default
     * of 50 falls on a step (5 + 9*5).
     */
    const val FILTER_DEFAULT_DISTANCE = 50 //Default distance in USC
    const val FILTER_MIN_DISTANCE = 5 //Minimum distance in USC
    const val FILTER_MAX_DISTANCE = 150 //Maximum distance selectable by the user in USC
    const val FILTER_DISTANCE_STEP = 5 //Distance in miles between each UISEEKBAR step

    // Emojis UTF-16
    const val MSG_TYPE_0 = "\ud83d\udcac"
    const val MSG_TYPE_1 = "\ud83d\udd13"
    const val MSG_TYPE_2 = "\ud83d\udcf7"
    /**
     * MSG_TYPE_2 and MSG_TYPE_3 hold the same escape pair, so photo-profile and photo messages
     * show the same symbol.
     */
    const val MSG_TYPE_3 = "\ud83d\udcf7"
    const val MSG_TYPE_4 = "\ud83d\udcf9"
    const val MSG_TYPE_5 = "\ud83d\udd0a"
    const val MSG_TYPE_6 = "\ud83d\udccd"
    /**
     * Flirt direction codes: incoming 0, outgoing 1.
     */
    const val FLIRT_INCOMING = 0
    const val FLIRT_OUTGOING = 1
    const val FLIRT_TYPE = "\u2764\ufe0f"

    // unit systems and the countries using them
    const val UNITS_US_CUSTOM = 0
    /**
     * Unit system codes from 0 to 2, used together with the country lists below.
     */
    const val UNITS_IMPERIAL = 1
    const val UNITS_METRIC = 2
    /**
     * Each country code is wrapped in pipes on both sides, so searching for "|" + code + "|"
     * matches only a whole code. For example "|GB|" is found in IMPERIAL_UNIT_COUNTRIES but not in
     * US_CUSTOM_UNIT_COUNTRIES.
     */
    const val US_CUSTOM_UNIT_COUNTRIES = "|US|CA|VI|GU|MP|AS|"
    const val IMPERIAL_UNIT_COUNTRIES = "|GB|VG|"
    /**
     * Age filter bounds from 18 to 99, shared by every unit system.
     */
    const val FILTER_MIN_AGE = 18
    const val FILTER_MAX_AGE = 99
    /**
     * Metric distance bounds. The default of 80 lies between the minimum of 1 and the maximum of
     * 240.
     */
    const val FILTER_MIN_DISTANCE_METRIC = 1
    const val FILTER_MAX_DISTANCE_METRIC = 240
    const val FILTER_DEFAULT_DISTANCE_METRIC = 80
    const val FILTER_DISTANCE_STEP_METRIC = 10

    // Metric height in cm
    const val FILTER_MIN_HEIGHT_METRIC = 90
    /**
     * From 90 to 230 cm in steps of 10 gives (230 - 90) / 10 = 14 steps.
     */
    const val FILTER_MAX_HEIGHT_METRIC = 230
    const val FILTER_HEIGHT_STEP_METRIC = 10

    /**
     * Height in inches, per IN_PER_FOOT, as the trailing comments show.
     */
    const val FILTER_MIN_HEIGHT = 36 // Default = 3'0"
    const val FILTER_MAX_HEIGHT = 90 // Default = 7'6"

    /**
     * Steps of 3 inches across 36 to 90 give (90 - 36) / 3 = 18 steps.
     */
    const val FILTER_HEIGHT_STEP = 3

    // Metric weight in kg
    const val FILTER_MIN_WEIGHT_METRIC = 35
    /**
     * From 35 to 545 kg in steps of 10 gives (545 - 35) / 10 = 51 steps.
     */
    const val FILTER_MAX_WEIGHT_METRIC = 545
    const val FILTER_WEIGHT_STEP_METRIC = 10

    const val MET_HEIGHT_MAX = 3
    const val MET_WEIGHT_MAX = 5
    /**
     * From 80 to 1200 in steps of 20 gives (1200 - 80) / 20 = 56 steps.
     */
    const val FILTER_MIN_WEIGHT = 80
    const val FILTER_MAX_WEIGHT = 1200
    const val FILTER_WEIGHT_STEP = 20
    const val IMP_HEIGHT_MAX = 6
    const val IMP_WEIGHT_MAX = 4
    /**
     * The _IMP weight range runs from 6 to 86 in steps of 1, which gives 80 steps.
     */
    const val FILTER_MIN_WEIGHT_IMP = 6
    const val FILTER_MAX_WEIGHT_IMP = 86
    const val FILTER_WEIGHT_STEP_IMP = 1

    // key parts
    const val MIDDLE_PART = "5cxYV0uEDBJz63SEkiHaW9B7npvRtYSJ786KiGFohqoG1HqNVL2EH5amWKupjeiaHGeHhmltwVVT2BTHpc45yce+I7hK4LLnpjWacFH0CWwFXrftBArGZLItTito"
    const val FINAL_PART = "+5cfMClZua2bOgwv0NDVwWcMInXXRSS4FYpNGdVV2RdVG45ucQfZpjALA5YkWGu6nEZKhSfO4AMjtoSwRQ6UFaDHT6XqPKzioaGkwIDAQAB"
}
