/*
 * Gathers the helpers that screens across the app call: string and resource lookups, filter and
 * profile text, unit conversions, date formatting, media url building, bitmap effects, temp media
 * files and alert dialogs. Many helpers take a nullable Context and return an empty value or do
 * nothing when it is null. Names of profile options, tags and actions are found by building
 * resource names at runtime and passing getIdentifier's result, 0 when nothing matches, to
 * getLocalizedString, which turns it into an empty string that callers filter out. The only
 * mutable state is the density used by dpToPx, and the dialogs are shown through showDialog.
 */
package com.velsavo.BiggerCity.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.icu.text.BreakIterator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.ActionDetailModel
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min
import kotlin.math.roundToInt

// Shared helpers: strings, alerts, units, dates, media urls and images
object Utilities {
    /**
     * Seeded from the system display metrics so that dpToPx works before any context is seen;
     * setScreenFactor then replaces it with the context's density.
     */
    private var screenDensity = Resources.getSystem().displayMetrics.density

    // Social platform icons, indexed by platformId. Ids past the end use the first icon.
    val socialIcon: ArrayList<Int> = arrayListOf(R.drawable.ic_person)

    // strings

    /**
     * A missing context or resource id (0 from getIdentifier) gives an empty string.
     */
    fun getLocalizedString(ctx: Context?, resId: Int): String {
        if (ctx == null || resId == 0) return ""
        // An id that names no string in these resources also ends as an empty string through the
        // catch, so callers need no try of their own.
        return try {
            ctx.resources.getString(resId)
        } catch (e: Resources.NotFoundException) {
            ""
        }
    }

    /**
     * Localized promo images sit in one folder per supported language, the default language
     * otherwise.
     */
    fun getLocalizedRemoteImage(ctx: Context?, imageName: String): String {
        var lang = Locale.getDefault().language
        // The context's first configured locale wins over the process default when a context is
        // given.
        if (ctx != null) lang = ctx.resources.configuration.locales[0].language
        // The language is matched with a '|' in front of it, so it must appear after a '|' in
        // SUPORTED_LANGS to keep its own folder.
        if (!Globals.SUPORTED_LANGS.contains("|$lang")) lang = Globals.DEFAULT_LANG
        return VolleyRestClient.mediaUrl("app/img/i18n/$lang/$imageName")
    }

    fun getNotificationMessage(ctx: Context?, type: Int, subject: String): String {
        // Types 1 to 6 each pick their own prefix; 0, negative and any larger type share
        // MSG_TYPE_0, and the result is that prefix, a space, then the subject.
        val icon = when (type) {
            1 -> Globals.MSG_TYPE_1
            2 -> Globals.MSG_TYPE_2
            3 -> Globals.MSG_TYPE_3
            4 -> Globals.MSG_TYPE_4
            5 -> Globals.MSG_TYPE_5
            6 -> Globals.MSG_TYPE_6
            else -> Globals.MSG_TYPE_0
        }
        return "$icon $subject"
    }

    /**
     * Tells why the callee cannot be called, from the callee status of talk/{memberId}/status.
     */
    fun getCallErrorMessage(ctx: Context?, status: Int, username: String): String {
        // An unknown status leaves the function from inside the when, so only the listed statuses
        // produce the "username: allow calls from X" form.
        val allowed = when (status) {
            Globals.CalleeStatus.ALL_CALLS_DISABLED -> R.string.no_one
            Globals.CalleeStatus.CALLS_FOR_PREMIUM_ONLY -> R.string.premium_citizens_only
            Globals.CalleeStatus.CALLS_FOR_FAVORITES_ONLY -> R.string.favorites
            Globals.CalleeStatus.CALLS_FOR_UNLOCKS_ONLY -> R.string.keys
            Globals.CalleeStatus.CALL_FOR_FAVS_OR_UNLOCKS_ONLY -> R.string.favs_and_keys
            else -> return getLocalizedString(ctx, R.string.api_generic_error)
        }
        return "$username: ${getLocalizedString(ctx, R.string.allow_calls_from)} ${getLocalizedString(ctx, allowed)}"
    }

    /**
     * Removes everything from a '<' to the next '>', and decodes no entities; "a < b > c" becomes
     * "a  c", with both spaces kept.
     */
    fun stripHtml(html: String): String = html.replace(Regex("<[^>]*>"), "")

    fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Works per code point, so an emoji stored as a surrogate pair is tested as one value and not
     * as two halves.
     */
    fun containsEmoji(text: String): Boolean = text.codePoints().anyMatch { isEmoji(it) }

    /**
     * True when the text holds at least one emoji and nothing else but spaces.
     */
    fun containsOnlyEmoji(text: String): Boolean {
        // Spaces become blank graphemes that are dropped, so empty or all-space text leaves
        // nothing and gives false, while "A" next to an emoji fails because the "A" grapheme holds
        // no emoji code point.
        val graphemes = getGraphemes(text).filter { it.isNotBlank() }
        return graphemes.isNotEmpty() && graphemes.all { g -> g.codePoints().anyMatch { isEmoji(it) } }
    }

    /**
     * Counts emoji as the user sees them: a flag, a keycap or a joined sequence counts once.
     */
    fun getEmojiCount(text: String): Int = getGraphemes(text).count { g -> g.codePoints().anyMatch { isEmoji(it) } }

    private fun getGraphemes(text: String): List<String> {
        val graphemes = ArrayList<String>()
        // The character instance breaks text at user-visible characters, so a base emoji with its
        // modifiers or joiners comes out as one grapheme.
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text)
        // Each pair of neighbouring boundaries bounds one grapheme: for "ab" the boundaries are 0,
        // 1 and 2, which give "a" and "b"; empty text returns DONE at once and yields an empty
        // list.
        var start = iterator.first()
        var end = iterator.next()
        while (end != BreakIterator.DONE) {
            graphemes.add(text.substring(start, end))
            start = end
            end = iterator.next()
        }
        return graphemes
    }

    /**
     * A code point counts as an emoji only when it falls in one of these listed ranges or values;
     * the grapheme helpers call this for every code point and accept a grapheme when any one of
     * them matches.
     */
    private fun isEmoji(codePoint: Int): Boolean =
        codePoint in 0x1F000..0x1FAFF || codePoint in 0x2600..0x27BF || codePoint in 0x2300..0x23FF ||
                codePoint in 0x2B05..0x2B55 || codePoint == 0x3030 || codePoint == 0x303D ||
                codePoint == 0x3297 || codePoint == 0x3299 || codePoint == 0x00A9 || codePoint == 0x00AE ||
                codePoint == 0x203C || codePoint == 0x2049 || codePoint == 0x2122 || codePoint == 0x2139 ||
                codePoint in 0x2194..0x21AA || codePoint == 0x20E3

    fun getLocaleIdentifier(): String = Locale.getDefault().toLanguageTag()

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        // The manufacturer is not repeated when the model already begins with it, ignoring case:
        // manufacturer "abc" with model "abc 5" gives "Abc 5", and with model "X1" it gives "Abc
        // X1".
        val name = if (model.startsWith(manufacturer, true)) model else "$manufacturer $model"
        return name.trim().replaceFirstChar { it.uppercase() }
    }

    /**
     * Names the app version, the system and the device for support requests and reports.
     */
    fun getAppClientSignature(ctx: Context?): String {
        var version = ""
        if (ctx != null) {
            version = try {
                // A missing context, a failed package lookup or a null versionName all leave the
                // version empty, and the signature still keeps its shape as "BC/ (...)".
                ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
        }
        return "BC/$version (${Globals.OS_NAME} ${Build.VERSION.RELEASE}; ${getDeviceName()}; ${getLocaleIdentifier()})"
    }

    // units and sizes

    fun dpToPx(dp: Int): Int = (dp * screenDensity).roundToInt()

    fun setScreenFactor(ctx: Context) {
        // Replaces the system density, for example on a display whose density differs from the
        // system metrics.
        screenDensity = ctx.resources.displayMetrics.density
    }

    /**
     * A stored unit system (0 US custom, 1 imperial, 2 metric) stands; any other value is taken
     * from the device country, as Authentication does before a value is stored.
     */
    fun getUnits(units: Int, ctx: Context?): Int {
        // A stored value is kept only when it lies in UNITS_US_CUSTOM..UNITS_METRIC; -1 and any
        // other unset value fall through to the country lookup below.
        if (units in Globals.UNITS_US_CUSTOM..Globals.UNITS_METRIC) return units
        // The country comes from the context's first locale, or from the process default when
        // there is no context.
        val country = ctx?.resources?.configuration?.locales?.get(0)?.country ?: Locale.getDefault().country
        return when {
            // The code is wrapped in '|' on both sides, so it matches only a whole entry of the
            // '|'-separated lists; an empty country skips both lists and ends as metric.
            country.isNotEmpty() && Globals.US_CUSTOM_UNIT_COUNTRIES.contains("|$country|") -> Globals.UNITS_US_CUSTOM
            country.isNotEmpty() && Globals.IMPERIAL_UNIT_COUNTRIES.contains("|$country|") -> Globals.UNITS_IMPERIAL
            else -> Globals.UNITS_METRIC
        }
    }

    // Heights are kept in inches, weights in pounds

    fun getHeightFtIn(heightIn: Double): String {
        // Rounds to whole inches before splitting into feet and inches; with IN_PER_FOOT at 12,
        // 70.6 becomes 71, shown as 5' 11".
        val inches = heightIn.roundToInt()
        return "${inches / Globals.IN_PER_FOOT}' ${inches % Globals.IN_PER_FOOT}\""
    }

    fun getHeightFtIn(heightIn: Int): String = getHeightFtIn(heightIn.toDouble())

    /**
     * At 2.54 cm to the inch, 70 inches give 177.8, shown as "178".
     */
    fun getHeightCm(heightIn: Double): String = (heightIn * 2.54).roundToInt().toString()

    fun getHeightCm(heightIn: Int): String = getHeightCm(heightIn.toDouble())

    /**
     * 180 pounds times 0.45359237 is 81.65, shown as "82".
     */
    fun getWeightKg(weightLbs: Double): String = (weightLbs * 0.45359237).roundToInt().toString()

    fun getWeightStones(ctx: Context?, weightLbs: Double): String {
        // Rounds to whole pounds and then splits at 14 pounds to the stone: 200.4 becomes 200,
        // shown as "14 st 4 lb", with digits formatted for the context's locale.
        val pounds = weightLbs.roundToInt()
        val locale = ctx?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
        return String.format(locale, "%d st %d lb", pounds / 14, pounds % 14)
    }

    // filter and profile text

    /**
     * Items are profile option ids separated by '|', each named by the string P<id>. "0" or an
     * empty list is any, or P0 on a profile.
     */
    fun getProfileItemsString(ctx: Context?, items: String, fromProfile: Boolean = false): String {
        return getProfileItemsString(ctx, items, ", ", fromProfile)
    }

    fun getProfileItemsString(ctx: Context?, items: String, separator: String): String =
        getProfileItemsString(ctx, items, separator, false)

    private fun getProfileItemsString(ctx: Context?, items: String, separator: String, fromProfile: Boolean): String {
        // Entries are trimmed, and empty, "0" and "null" entries are dropped, so "3|0| 7" leaves
        // the ids "3" and "7".
        val ids = items.split("|").map { it.trim() }.filter { it.isNotEmpty() && it != "0" && it != "null" }
        if (ids.isEmpty()) return getLocalizedString(ctx, if (fromProfile) R.string.P0 else R.string.any)
        // There are ids to name but no resources to name them with, so the result is empty rather
        // than the any label.
        if (ctx == null) return ""
        // An id with no P<id> string gets 0 from getIdentifier, hence "", which the filter
        // removes; "3|999" then shows only the name of P3 when no P999 exists.
        return ids.map { getLocalizedString(ctx, ctx.resources.getIdentifier("P$it", "string", ctx.packageName)) }
            .filter { it.isNotEmpty() }.joinToString(separator)
    }

    /**
     * Community tags are the plural tag ids separated by '|' ("chubs|bears"); "any" is all.
     */
    fun getCommunityTagItemsAsString(ctx: Context?, tags: String): String {
        // The empty list, "any" and "all" all mean every tag, and no context also falls back to
        // the any label, which then resolves to "".
        if (tags.isEmpty() || tags == "any" || tags == "all" || ctx == null) return getLocalizedString(ctx, R.string.any)
        return tags.split("|").filter { it.isNotEmpty() }.joinToString(getLocalizedString(ctx, R.string.list_separator)) {
            val resId = ctx.resources.getIdentifier(it, "string", ctx.packageName)
            // A tag with no string resource is shown as its raw id instead of being dropped.
            if (resId == 0) it else getLocalizedString(ctx, resId)
        }
    }

    /**
     * Reverse match: 0 anyone, 1 someone like me, 2 this type (tag, minimum age and build). The
     * filter list form leads with the interested in label.
     */
    fun getReverseMatchAsString(ctx: Context?, filter: CitizensFilter, filterList: Boolean): String {
        // rm 0 and every value other than 1 and 2 mean anyone; in the filter list form they return
        // "" at once, so no interested in label appears.
        val desc = when (filter.rm) {
            1 -> getLocalizedString(ctx, R.string.opt_someone_like_me)
            2 -> {
                val parts = ArrayList<String>()
                // rmComTag and rmBuild are single profile option ids, named through P<id> like any
                // other profile item; the age is shown only from FILTER_MIN_AGE up.
                if (filter.rmComTag > 0) parts.add(getProfileItemsString(ctx, filter.rmComTag.toString()))
                if (filter.rmAge >= Globals.FILTER_MIN_AGE) parts.add(String.format(getLocalizedString(ctx, R.string.age_mask), filter.rmAge.toString()))
                if (filter.rmBuild > 0) parts.add(getProfileItemsString(ctx, filter.rmBuild.toString()))
                // Type 2 with none of the three parts set still needs text, so the generic this
                // type label stands in.
                if (parts.isEmpty()) getLocalizedString(ctx, R.string.opt_this_type)
                else parts.joinToString(getLocalizedString(ctx, R.string.list_separator))
            }
            else -> if (filterList) return "" else getLocalizedString(ctx, R.string.opt_anyone)
        }
        return if (filterList) "${getLocalizedString(ctx, R.string.interested_in)}: $desc" else desc
    }

    /**
     * The filter summary shown above a list: each active part followed by " ◦ ", which callers
     * cut from the end.
     */
    fun getFilterList(ctx: Context?, filter: CitizensFilter, fragName: String): String {
        val label = StringBuilder()
        // With no context, -1 is passed, which lies outside the stored range, so the device
        // country decides the units.
        val units = getUnits(if (ctx == null) -1 else Authentication(ctx).units, ctx)
        // Distance and height masks only tell imperial from metric, while weight below picks one
        // of three masks, since imperial weight is given in stones.
        val imperial = units == Globals.UNITS_US_CUSTOM || units == Globals.UNITS_IMPERIAL
        if (filter.communityTagMulti != "any") label.append(getCommunityTagItemsAsString(ctx, filter.communityTagMulti)).append(" ◦ ")
        if (filter.onlyShowWithPics) label.append(getLocalizedString(ctx, R.string.photos)).append(" ◦ ")
        if (filter.onlyShowWithVideos) label.append(getLocalizedString(ctx, R.string.videos)).append(" ◦ ")
        if (filter.onlyRecent) label.append(getLocalizedString(ctx, R.string.only_recent)).append(" ◦ ")
        if (filter.onlyTraveling) label.append(getLocalizedString(ctx, R.string.dist_traveling)).append(" ◦ ")
        if (filter.onlyOnline) label.append(getLocalizedString(ctx, R.string.online)).append(" ◦ ")
        // The distance part appears only on the nearby list and only when distanceFilter is a
        // valid index into distanceList.
        if (fragName == Globals.CITIZENS_NEARBY && filter.distanceFilter in filter.distanceList.indices) {
            label.append(String.format(getLocalizedString(ctx, if (imperial) R.string.distance_mask_en else R.string.distance_mask_si),
                filter.distanceList[filter.distanceFilter].title)).append(" ◦ ")
        }
        // Each of these multi-value profile filters uses "0" for unset; any other value is named
        // through getProfileItemsString.
        for (items in arrayOf(filter.buildFilter, filter.ethnicityFilter, filter.statusFilter, filter.lookForFilter, filter.roleFilter, filter.languageFilter)) {
            if (items != "0") label.append(getProfileItemsString(ctx, items)).append(" ◦ ")
        }
        // Only the minimum is compared with its default, and both indexes must be valid before the
        // two titles are read; weight and height below follow the same rule.
        if (filter.minAgeFilter != filter.defaultAgeFilter && filter.minAgeFilter in filter.ageList.indices && filter.maxAgeFilter in filter.ageList.indices) {
            label.append(String.format(getLocalizedString(ctx, R.string.age_range_mask),
                filter.ageList[filter.minAgeFilter].title, filter.ageList[filter.maxAgeFilter].title)).append(" ◦ ")
        }
        if (filter.minWeightFilter != filter.defaultWeightFilter && filter.minWeightFilter in filter.weightList.indices && filter.maxWeightFilter in filter.weightList.indices) {
            val mask = when (units) {
                Globals.UNITS_US_CUSTOM -> R.string.wrange_mask_en
                Globals.UNITS_IMPERIAL -> R.string.wrange_mask_uk
                else -> R.string.wrange_mask_si
            }
            label.append(String.format(getLocalizedString(ctx, mask),
                filter.weightList[filter.minWeightFilter].title, filter.weightList[filter.maxWeightFilter].title)).append(" ◦ ")
        }
        if (filter.minHeightFilter != filter.defaultHeightFilter && filter.minHeightFilter in filter.heightList.indices && filter.maxHeightFilter in filter.heightList.indices) {
            label.append(String.format(getLocalizedString(ctx, if (imperial) R.string.hrange_mask_en else R.string.hrange_mask_si),
                filter.heightList[filter.minHeightFilter].title, filter.heightList[filter.maxHeightFilter].title)).append(" ◦ ")
        }
        // Reverse match is built in its filter list form, which leads with the interested in
        // label, and is skipped when it gives an empty string.
        if (filter.rm > 0) {
            val rm = getReverseMatchAsString(ctx, filter, true)
            if (rm.isNotEmpty()) label.append(rm).append(" ◦ ")
        }
        // Each part ends with the three-character " ◦ ", and the last one is left for the caller
        // to cut; no active part gives an empty string.
        return label.toString()
    }

    /**
     * True when the filter differs from its defaults. The distance counts only on nearby, and
     * only when withDistance is set.
     */
    fun isCustomFilter(filter: CitizensFilter, fragName: String, withDistance: Boolean): Boolean {
        // Mirrors the parts getFilterList shows, except that the distance is compared with its
        // default index instead of being checked for range, and it counts only when withDistance
        // is set.
        return filter.communityTagMulti != "any" || filter.onlyShowWithPics || filter.onlyShowWithVideos ||
                filter.onlyRecent || filter.onlyTraveling || filter.onlyOnline ||
                (withDistance && fragName == Globals.CITIZENS_NEARBY && filter.distanceFilter != filter.defaultDistanceFilter) ||
                arrayOf(filter.buildFilter, filter.ethnicityFilter, filter.statusFilter, filter.lookForFilter, filter.roleFilter, filter.languageFilter).any { it != "0" } ||
                filter.minAgeFilter != filter.defaultAgeFilter || filter.minWeightFilter != filter.defaultWeightFilter ||
                filter.minHeightFilter != filter.defaultHeightFilter || filter.rm > 0
    }

    fun getSearchDesc(ctx: Context?, filter: CitizensFilter): String {
        // CITIZENS_SEARCH is not the nearby list, so the distance never appears here; the last
        // three characters are the trailing " ◦ ", so "A ◦ B ◦ " becomes "A ◦ B".
        val desc = getFilterList(ctx, filter, Globals.CITIZENS_SEARCH)
        return if (desc.length >= 3) desc.substring(0, desc.length - 3) else desc
    }

    /**
     * A search made today shows its time, an older one its date in the form of today.
     */
    fun getSearchDate(today: String, created: Date): String {
        // today must be formatted the same way, "M/d/yyyy" in the default locale, or the two
        // strings never match and every search shows its date.
        val date = SimpleDateFormat("M/d/yyyy", Locale.getDefault()).format(created)
        return if (date == today) DateFormat.getTimeInstance(DateFormat.SHORT).format(created) else date
    }

    /**
     * Regional indicator letters of a two-letter country code. With always unset, the member's
     * own country shows no flag.
     */
    fun getCountryFlag(geoCountryCode: String?, countryCode: String, always: Boolean): String {
        // The code is trimmed and uppercased, and anything but exactly two letters from A to Z,
        // such as "USA" or "1A", gives no flag.
        val code = countryCode.trim().uppercase(Locale.US)
        if (code.length != 2 || !code.all { it in 'A'..'Z' }) return ""
        // A null geoCountryCode never matches, so getLocationString, which passes null with always
        // set, gets a flag for every valid code.
        if (!always && code == geoCountryCode?.uppercase(Locale.US)) return ""
        // Each letter's offset from 'A' is added to the regional indicator for A; "FR" gives
        // offsets 5 and 17, and the resulting pair of indicators is drawn by the system as one
        // flag.
        return String(Character.toChars(0x1F1E6 + (code[0] - 'A'))) + String(Character.toChars(0x1F1E6 + (code[1] - 'A')))
    }

    fun getLocationString(ctx: Context?, city: String, area: String, countryCode: String): String {
        // An empty city or area is skipped, so only present parts are joined with the list
        // separator.
        val location = listOf(city, area).filter { it.isNotEmpty() }.joinToString(getLocalizedString(ctx, R.string.list_separator))
        val flag = getCountryFlag(null, countryCode, true)
        // When city and area are both empty, the trim removes the space after the flag.
        return if (flag.isEmpty()) location else "$flag $location".trim()
    }

    /**
     * identAs names a string resource. Age counts only when above zero; with neither the view is
     * hidden.
     */
    fun setAgeIdentAs(ctx: Context?, textView: TextView?, age: Int, identAs: String) {
        if (ctx == null || textView == null) return
        textView.visibility = View.VISIBLE
        // identAs names a string resource looked up at runtime; a name with no matching string
        // gives "" and counts as no identity.
        val identAsStr = if (identAs.isEmpty()) "" else getLocalizedString(ctx, ctx.resources.getIdentifier(identAs, "string", ctx.packageName))
        textView.text = when {
            age > 0 && identAsStr.isNotEmpty() -> String.format(getLocalizedString(ctx, R.string.age_identas_mask), age.toString(), identAsStr)
            age > 0 -> String.format(getLocalizedString(ctx, R.string.age_mask), age.toString())
            identAsStr.isNotEmpty() -> identAsStr
            else -> {
                // INVISIBLE rather than GONE keeps the view's space in the layout while it shows
                // nothing.
                textView.visibility = View.INVISIBLE
                ""
            }
        }
    }

    /**
     * Server dates are GMT, "yyyy-MM-dd'T'HH:mm:ss" with an optional fraction and 'Z'. An
     * unreadable date gives an empty string.
     */
    fun getMessageDate(ctx: Context, date: String, mode: Int): String {
        // An unreadable date ends here as "" before any formatting is tried.
        val parsed = parseServerDate(date) ?: return ""
        return getMessageDate(ctx, parsed, mode)
    }

    /**
     * Mode 0 (lists): the time today, the weekday within a week, else the date. Mode 1: how long
     * ago. Mode 2: date and time.
     */
    fun getMessageDate(ctx: Context, date: Date, mode: Int): String {
        val time = date.time
        val now = System.currentTimeMillis()
        return when (mode) {
            // Relative to now at minute resolution, so anything under a minute old shows as zero
            // minutes ago.
            1 -> DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
            2 -> DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_TIME)
            else -> when {
                // Same calendar day in the device's time zone shows only the time.
                isSameDay(time, now) -> DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_TIME)
                // Dates from yesterday up to six days back show the weekday; a date in the future
                // makes the difference negative and falls through to the plain date.
                now - time in 0 until DateUtils.WEEK_IN_MILLIS - DateUtils.DAY_IN_MILLIS -> DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_WEEKDAY)
                else -> DateUtils.formatDateTime(ctx, time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
            }
        }
    }

    private fun isSameDay(time: Long, now: Long): Boolean {
        // Compares calendar year and day of year in the default time zone instead of the 24-hour
        // distance, so 23:59 and 00:01 the next morning are different days.
        val day = Calendar.getInstance()
        day.timeInMillis = time
        val today = Calendar.getInstance()
        today.timeInMillis = now
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }

    private fun parseServerDate(date: String): Date? {
        // The 'Z' is removed first and then any fraction, so "yyyy-MM-ddTHH:mm:ss.123Z" is reduced
        // to the seconds form that the pattern below reads.
        val plain = date.trim().removeSuffix("Z").substringBefore('.')
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The server sends GMT, so parsing in GMT gives the right instant, and later formatting
        // shows it in the device's zone.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            sdf.parse(plain)
        } catch (e: ParseException) {
            null
        }
    }

    fun getLastOnlineTime(ctx: Context?, date: Date): String =
        DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    // Seconds since the epoch, one day ago, as the view log stores them
    fun getUtsYesterday(): Float = (System.currentTimeMillis() / 1000 - DateUtils.DAY_IN_MILLIS / 1000).toFloat()

    /**
     * Method 0 shows the location icon, and every other method shows the traveling icon.
     */
    fun getTravelIconResId(methodId: Int): Int = if (methodId == 0) R.drawable.ic_location else R.drawable.ic_traveling

    // media urls

    fun getIndexThumb(indexPhoto: String): String = VolleyRestClient.mediaUrl("pub/index/$indexPhoto")

    /**
     * The location is a media folder url; the photo is fetched from that folder on the media
     * server the app points at.
     */
    fun getPhoto(location: String, filename: String): String {
        // The default "" covers locations without "/media/"; those are used as given with the
        // filename appended, while "…/media/a/b/" is rebuilt from "a/b/" on the current media
        // server.
        val folder = location.substringAfter("/media/", "")
        return if (folder.isEmpty()) location + filename else VolleyRestClient.mediaUrl(folder + filename)
    }

    fun getEventImage(photo: String, large: Boolean): String {
        val url = VolleyRestClient.mediaUrl("pub/events/$photo")
        // Without large, the server is asked for a copy 300 pixels high through the h query
        // parameter.
        return if (large) url else "$url?h=300"
    }

    /**
     * Gift 5 at size 2 gives "app/img/gifts/gift_5_2.png" under the media url; coin images follow
     * the same scheme.
     */
    fun getGiftImage(giftId: Int, size: Int): String = VolleyRestClient.mediaUrl("app/img/gifts/gift_${giftId}_$size.png")

    fun getCoinsImage(coinsId: Int, size: Int): String = VolleyRestClient.mediaUrl("app/img/coins/coins_${coinsId}_$size.png")

    // bitmaps

    fun loadImage(bitmap: Bitmap?, imageView: ImageView?) {
        // A null bitmap is passed on and clears the image, while a null view makes this do
        // nothing.
        imageView?.setImageBitmap(bitmap)
    }

    /**
     * Scales the bitmap, then box blurs it across and down with the given radius. A scale that
     * leaves no pixels throws IllegalArgumentException.
     */
    fun fastblur(sentBitmap: Bitmap?, scale: Float, radius: Int): Bitmap? {
        // A null bitmap or a radius below 1 returns null instead of the unblurred image.
        if (sentBitmap == null || radius < 1) return null
        val width = (sentBitmap.width * scale).roundToInt()
        val height = (sentBitmap.height * scale).roundToInt()
        // Scaling down first makes the blur cheaper and wider for the same radius; the copy gives
        // the mutable ARGB_8888 bitmap that setPixels needs.
        val bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true)
        val pix = IntArray(width * height)
        val tmp = IntArray(width * height)
        bitmap.getPixels(pix, 0, width, 0, 0, width, height)
        // The first pass blurs each row, reading pix and writing tmp, with a start of y * width
        // and a step of 1.
        for (y in 0 until height) blurLine(pix, tmp, y * width, 1, width, radius)
        // The second pass blurs each column of tmp back into pix, with a start of x and a step of
        // width, so both directions are blurred when the pixels are written back.
        for (x in 0 until width) blurLine(tmp, pix, x, width, height, radius)
        bitmap.setPixels(pix, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun blurLine(src: IntArray, dst: IntArray, start: Int, step: Int, len: Int, radius: Int) {
        // div is the window size; with radius 2, five samples are averaged for each output pixel.
        val div = 2 * radius + 1
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        // Seeds the running sums for the window around the first pixel, repeating edge pixels:
        // with radius 1 at i = 0 the samples are indexes 0, 0 and 1.
        for (k in -radius..radius) {
            val p = src[start + step * k.coerceIn(0, len - 1)]
            // ushr keeps alpha unsigned, because a pixel with alpha at or above 128 is a negative
            // Int.
            a += p ushr 24
            r += p shr 16 and 0xff
            g += p shr 8 and 0xff
            b += p and 0xff
        }
        for (i in 0 until len) {
            // Each channel is the integer mean of the window and is shifted back into its byte of
            // the ARGB pixel.
            dst[start + step * i] = (a / div shl 24) or (r / div shl 16) or (g / div shl 8) or (b / div)
            // Slides the window one step by dropping its leftmost pixel and adding the next one,
            // both clamped to the line: with length 4 and radius 1, at i = 3 the pixel leaving is
            // index 2 and the one entering, index 5, is clamped to 3.
            val out = src[start + step * (i - radius).coerceIn(0, len - 1)]
            val next = src[start + step * (i + radius + 1).coerceIn(0, len - 1)]
            a += (next ushr 24) - (out ushr 24)
            r += (next shr 16 and 0xff) - (out shr 16 and 0xff)
            g += (next shr 8 and 0xff) - (out shr 8 and 0xff)
            b += (next and 0xff) - (out and 0xff)
        }
    }

    fun getResizedBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)

    // The centre square of the bitmap, scaled to size x size
    fun cropToSquare(bitmap: Bitmap, size: Int): Bitmap {
        // Crops the centre square: for a 300 by 200 bitmap, dim is 200 and the crop starts at x
        // 50, y 0.
        val dim = min(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - dim) / 2, (bitmap.height - dim) / 2, dim, dim)
        return Bitmap.createScaledBitmap(square, size, size, true)
    }

    fun getRoundedCornerBitmap(bitmap: Bitmap?, pixels: Int): Bitmap? {
        if (bitmap == null) return null
        // The rounded rectangle is drawn first as a mask, and SRC_IN then keeps the bitmap only
        // where the mask is, so the corners come out transparent; pixels is the corner radius in
        // pixels.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        canvas.drawRoundRect(RectF(rect), pixels.toFloat(), pixels.toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    // files

    @Throws(IOException::class)
    fun createImageFile(ctx: Context?): File = createMediaFile(ctx, Environment.DIRECTORY_PICTURES, "JPEG_", ".jpg")

    @Throws(IOException::class)
    fun createVideoFile(ctx: Context?): File = createMediaFile(ctx, Environment.DIRECTORY_MOVIES, "VID_", ".mp4")

    private fun createMediaFile(ctx: Context?, type: String, prefix: String, suffix: String): File {
        // No context is reported as an IOException, the same kind that file creation failures
        // throw, so callers handle both in one catch.
        if (ctx == null) throw IOException("no context")
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // getExternalFilesDir gives null when external storage is unavailable, and the app's
        // internal files directory is used instead.
        val dir = ctx.getExternalFilesDir(type) ?: ctx.filesDir
        // createTempFile adds random digits between the prefix and the suffix, so two files made
        // in the same second still get distinct names; the file exists on disk when this returns.
        return File.createTempFile("$prefix${timeStamp}_", suffix, dir)
    }

    fun generateTimeStampVideoFileUri(activity: Activity?): Uri {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Falls back to the cache directory when the external movies directory is null; unlike
        // createMediaFile, the file is only named here and not created.
        val dir = activity?.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: activity?.cacheDir
        return Uri.fromFile(File(dir, "VID_$timeStamp.mp4"))
    }

    // dialogs

    /**
     * The message limit alert (extendLimit) asks to extend the limit by watching an ad, and offers
     * the upgrade.
     */
    fun createAlert(ctx: Context?, msg: String, extendLimit: Boolean, title: String = ""): AlertDialog? {
        // The extend limit buttons act only when the context implements IBuzzListener or
        // IProfileFragContainer, because as? yields null otherwise and the click does nothing.
        if (ctx == null) return null
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog).setMessage(msg)
        if (title.isNotEmpty()) builder.setTitle(title)
        if (extendLimit) {
            builder.setPositiveButton(getLocalizedString(ctx, R.string.and_yes)) { _, _ -> (ctx as? IBuzzListener)?.loadAd() }
            builder.setNegativeButton(getLocalizedString(ctx, R.string.and_no), null)
            builder.setNeutralButton(getLocalizedString(ctx, R.string.upgrade)) { _, _ -> (ctx as? IProfileFragContainer)?.openUpgradeFragment() }
        } else {
            builder.setPositiveButton(getLocalizedString(ctx, R.string.ok), null)
        }
        return builder.create()
    }

    fun displayAlert(ctx: Context?, msg: String, extendLimit: Boolean, title: String = "") {
        // Creation and showing are split so that callers of createAlert can show the dialog
        // themselves.
        showDialog(ctx, createAlert(ctx, msg, extendLimit, title))
    }

    // A dialog that cannot be shown (no window, finishing activity) is dropped
    private fun showDialog(ctx: Context?, dialog: AlertDialog?) {
        // A finishing activity is skipped, and any exception from show, such as the window token
        // already being gone, is swallowed, so the dialog is simply lost.
        if (dialog == null || (ctx is Activity && ctx.isFinishing)) return
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Explains a permission the member declined, and opens the app's system settings to grant it.
     */
    fun displayPermissionAlert(ctx: Context?, msg: String, title: String = "") {
        if (ctx == null) return
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setMessage(msg)
            .setPositiveButton(getLocalizedString(ctx, R.string.settings)) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null))
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
                // when no settings screen can handle the intent, the click does nothing.
                if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    ctx.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            .setNegativeButton(getLocalizedString(ctx, R.string.cancel), null)
        if (title.isNotEmpty()) builder.setTitle(title)
        showDialog(ctx, builder.create())
    }

    /**
     * The alert for a limit (keys, favorites, blocks, photos or videos) reached. Try again sends
     * the handler a message whose obj is true, so the request is repeated with the oldest item
     * purged. Upgrade is offered when upgrading raises the limit, and the list of keys, favorites
     * or blocks can be managed.
     */
    fun displayLimitReachedAlert(ctx: Context?, limitType: Int, purgeCount: Int, count: Int, limit: Int, upgrade: Int,
                                 username: String, handler: LimitReachedResponseHandler) {
        if (ctx == null) return
        // FAVS and any unknown type share the favorites label.
        val typeName = when (limitType) {
            Globals.LIMIT_REACHED_TYPE.KEYS -> R.string.keys
            Globals.LIMIT_REACHED_TYPE.BLOCKS -> R.string.blocks
            Globals.LIMIT_REACHED_TYPE.PHOTOS -> R.string.photos
            Globals.LIMIT_REACHED_TYPE.VIDEOS -> R.string.videos
            else -> R.string.favorites
        }
        // The message shows usage against the limit, for example "keys: 50 / 50".
        val msg = "${getLocalizedString(ctx, typeName)}: $count / $limit"
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setTitle(getLocalizedString(ctx, R.string.sorry))
            .setMessage(msg)
            .setPositiveButton(getLocalizedString(ctx, R.string.try_again)) { _, _ -> handler.obtainMessage(0, true).sendToTarget() }
        // Upgrade is offered only when the server says upgrading raises the limit, signalled by
        // upgrade above 0.
        if (upgrade > 0) builder.setNeutralButton(getLocalizedString(ctx, R.string.upgrade)) { _, _ -> handler.upgradeCallback() }
        // Only keys, favorites and blocks have a list to manage, so photos and videos get a plain
        // cancel button instead of edit.
        if (limitType == Globals.LIMIT_REACHED_TYPE.KEYS || limitType == Globals.LIMIT_REACHED_TYPE.FAVS || limitType == Globals.LIMIT_REACHED_TYPE.BLOCKS) {
            builder.setNegativeButton(getLocalizedString(ctx, R.string.edit)) { _, _ -> handler.manageCallback() }
        } else {
            builder.setNegativeButton(getLocalizedString(ctx, R.string.cancel), null)
        }
        showDialog(ctx, builder.create())
    }

    fun displayUpgradeAlert(ctx: Context?, msg: String, title: String) {
        if (ctx == null) return
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(getLocalizedString(ctx, R.string.upgrade)) { _, _ -> (ctx as? IProfileFragContainer)?.openUpgradeFragment() }
            .setNegativeButton(getLocalizedString(ctx, R.string.and_no_thanks), null)
        showDialog(ctx, builder.create())
    }

    // The device registration asked for a newer app: Play opens on it
    fun displayUpdateAlert(ctx: Context?, msg: String) {
        if (ctx == null) return
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setMessage(msg)
            .setPositiveButton(getLocalizedString(ctx, R.string.ok)) { _, _ -> openInGooglePlay(ctx) }
            .setNegativeButton(getLocalizedString(ctx, R.string.cancel), null)
        showDialog(ctx, builder.create())
    }

    fun displayProfileUpdateAlert(ctx: Context?, msg: String) {
        if (ctx == null) return
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setMessage(msg)
            .setPositiveButton(getLocalizedString(ctx, R.string.profile_edit)) { _, _ -> (ctx as? IProfileFragContainer)?.openEditProfile(false, false) }
            .setNegativeButton(getLocalizedString(ctx, R.string.cancel), null)
        showDialog(ctx, builder.create())
    }

    /**
     * Starts Play's update flow for the waiting update, at most once a day unless immediate.
     */
    fun showAppUpdateAvailable(ctx: Context?, immediate: Boolean) {
        // Play's update flow needs an Activity, so any other context does nothing.
        val activity = ctx as? Activity ?: return
        val auth = Authentication(activity)
        val now = System.currentTimeMillis()
        // A flexible prompt is limited to one per day through lastUpdateCheck, while an immediate
        // one always goes ahead.
        if (!immediate && now - auth.lastUpdateCheck < DateUtils.DAY_IN_MILLIS) return
        // The time is recorded before Play answers, so a request that fails still waits a full day
        // before the next flexible check.
        auth.lastUpdateCheck = now
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            val options = AppUpdateOptions.defaultOptions(if (immediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE)
            appUpdateManager.startUpdateFlow(info, activity, options)
        }
    }

    fun openInGooglePlay(ctx: Context?) {
        if (ctx == null) return
        try {
            // The market scheme opens the store app; without it the web listing is tried, and when
            // neither can be opened nothing happens.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.packageName)))
        } catch (e: ActivityNotFoundException) {
            try {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.packageName)))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * The system navigation mode: 0 three buttons, 1 two buttons, 2 gestures (edge to edge).
     */
    fun navigationBarMode(ctx: Context): Int {
        // Reads a platform integer resource by name; when it is absent, getIdentifier returns 0
        // and the mode is taken as 0, three buttons.
        val resId = ctx.resources.getIdentifier("config_navBarInteractionMode", "integer", "android")
        return if (resId > 0) ctx.resources.getInteger(resId) else 0
    }

    fun playReactionVibrate(ctx: Context?) {
        if (ctx == null || Authentication(ctx).effects and Globals.EFFECTS_VIBRATE == 0) return
        // A missing vibrator service ends the call quietly.
        val vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // A 30 ms one-shot at the default amplitude, using the deprecated duration call on systems
        // before O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(30)
        }
    }

    // misc

    /**
     * The text of a buzz or notification action: the string named by the action key, filled with
     * the username, the count and the name from the display data. Display data is '|' separated:
     * the first number is the item id (event, survey, forum), the first other field its name.
     */
    fun createActionDetail(actionKey: String, displayData: String, username: String, displayCount: Int, ctx: Context?): ActionDetailModel {
        val actionDetail = ActionDetailModel()
        val parts = displayData.split("|")
        // The id is the first field that reads as an integer after trimming, so "12|Picnic|3"
        // gives 12; no such field gives 0.
        actionDetail.id = parts.firstNotNullOfOrNull { it.trim().toIntOrNull() } ?: 0
        // The name is the first non-empty field that is not a number, kept untrimmed, so
        // "12|Picnic|3" gives "Picnic".
        actionDetail.name = parts.firstOrNull { it.isNotEmpty() && it.trim().toIntOrNull() == null } ?: ""
        actionDetail.response = displayData
        if (ctx != null) {
            // An unknown action key gives 0 from getIdentifier and then an empty text.
            val text = getLocalizedString(ctx, ctx.resources.getIdentifier(actionKey, "string", ctx.packageName))
            actionDetail.actionText = try {
                // The string receives three %s-style arguments in order: username, count and name.
                // A string whose format does not fit these arguments is shown unformatted, and
                // without a context actionText keeps the model's default.
                String.format(text, username, displayCount.toString(), actionDetail.name)
            } catch (e: java.util.IllegalFormatException) {
                text
            }
        }
        return actionDetail
    }

    fun getUseStaticBanner(auth: Authentication): Boolean = auth.ads == Globals.Ads.STATIC_FOOTER

    /**
     * Read receipts go to premium members only. A basic member always sends them; a premium one
     * as the message settings say.
     */
    fun mustSendRR(ctx: Context?, myLevel: Int, theirLevel: Int): Boolean {
        // Members below premium never get read receipts.
        if (ctx == null || theirLevel < Globals.MEMBER_PREMIUM) return false
        // A sender below premium always sends them, and a premium sender follows their sendRR
        // setting.
        return myLevel < Globals.MEMBER_PREMIUM || Authentication(ctx).sendRR
    }

    /**
     * Registers the push token with the device, once per token and member.
     */
    fun sendRegistrationToServer(ctx: Context?, token: String) {
        if (ctx == null || token.isEmpty()) return
        val auth = Authentication(ctx)
        val instanceId = auth.instanceId ?: ""
        // Without an instance id there is no device to register, and the same token for the same
        // member has already been sent; this method does not store either value.
        if (instanceId.isEmpty() || (token == auth.fcmToken && auth.fcmTokenMid == auth.memberId)) return
        // The request body holds the instance id and the new token, and
        // RegistrationResponseHandler receives the auth and the token to handle the reply.
        val json = JSONObject()
        json.put("instanceId", instanceId)
        json.put("fcmToken", token)
        VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.POST, "app/device/register", json, true, false,
            RegistrationResponseHandler(auth, token))
    }
}
