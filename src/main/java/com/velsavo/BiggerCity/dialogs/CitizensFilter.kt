/*
 * Holds the state of a people search: index selections into option lists, raw range values and
 * string codes read from a saved search, boolean flags, and the option lists themselves. The init
 * block and defaultFilterValues seed the selections from the default* fields, createFilterLists
 * fills the lists using a Context and may move the distance default, and storeSearch overwrites
 * the query fields from a JSON object. identAsQuery and distanceQuery turn the current selection
 * indices into list item ids, pulling a stale index back into range and storing it. copyValues
 * mirrors another instance field by field, so two filters can end up sharing the same list
 * objects.
 */
package com.velsavo.BiggerCity.dialogs

import android.content.Context

import com.velsavo.BiggerCity.dialogs.lists.AgeFilterList
import com.velsavo.BiggerCity.dialogs.lists.BodyTypeFilterList
import com.velsavo.BiggerCity.dialogs.lists.DistanceFilterList
import com.velsavo.BiggerCity.dialogs.lists.EthnicityFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.HeightFilterList
import com.velsavo.BiggerCity.dialogs.lists.IdentAsFilterList
import com.velsavo.BiggerCity.dialogs.lists.LanguagesFilterList
import com.velsavo.BiggerCity.dialogs.lists.LookForFilterList
import com.velsavo.BiggerCity.dialogs.lists.RmAgeList
import com.velsavo.BiggerCity.dialogs.lists.RmBuildList
import com.velsavo.BiggerCity.dialogs.lists.RmComTagList
import com.velsavo.BiggerCity.dialogs.lists.RmList
import com.velsavo.BiggerCity.dialogs.lists.RoleFilterList
import com.velsavo.BiggerCity.dialogs.lists.SaveFilterList
import com.velsavo.BiggerCity.dialogs.lists.StatusFilterList
import com.velsavo.BiggerCity.dialogs.lists.WeightFilterList
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class CitizensFilter {
    /**
     * Restores every selection, query, location and flag field to its starting value, reading the
     * default* fields at call time, so a defaultDistanceFilter changed by createFilterLists takes
     * effect here. Unlike a fresh instance, rmAge ends at 0 rather than 17. The option lists are
     * left untouched.
     */
    fun defaultFilterValues() {
        communityTagFilter = defaultCommunityTagFilter
        onlyOnline = defaultOnlyOnline
        minAgeFilter = defaultAgeFilter
        // Each range starts collapsed, with min and max both set to the same default.
        maxAgeFilter = minAgeFilter
        // Query values go back to zero, the same value storeSearch uses when the matching key is
        // missing.
        age1Query = 0
        age2Query = 0
        minHeightFilter = defaultHeightFilter
        maxHeightFilter = minHeightFilter
        height1Query = 0.0
        height2Query = 0.0
        minWeightFilter = defaultWeightFilter
        maxWeightFilter = defaultWeightFilter
        weight1Query = 0.0
        weight2Query = 0.0
        distanceFilter = defaultDistanceFilter
        saveFilter = defaultSaveFilter
        searchLat = 0.0
        searchLng = 0.0
        searchCity = ""
        searchStateProv = ""
        searchCountry = ""
        searchCountryCode = ""
        searchLevel = 0
        // "any" is also the fallback storeSearch uses, and the value it maps "all" onto.
        communityTagMulti = "any"
        // The string codes restart at "0", the same value storeSearch gives a missing or "null"
        // key.
        ethnicityFilter = "0"
        buildFilter = "0"
        languageFilter = "0"
        roleFilter = "0"
        lookForFilter = "0"
        statusFilter = "0"
        // Takes the current time, so each reset moves subDate forward.
        subDate = Date()
        onlyShowWithPics = defaultOnlyShowWithPics
        // Videos follow the pictures flag; no separate video default exists.
        onlyShowWithVideos = onlyShowWithPics
        onlyRecent = defaultOnlyRecent
        onlyTraveling = defaultOnlyTraveling
        searchKeywords = ""
        searchType = 0
        rm = 0
        rmAge = 0
        rmComTag = 0
        rmBuild = 0
    }

    /**
     * Builds every option list with the given Context, then the rm lists. It must run before
     * identAsQuery or distanceQuery are read, since both index into these lists. It does not
     * change distanceFilter itself.
     */
    fun createFilterLists(context: Context) {
        val storedUnits = Authentication(context).units
        val units = Utilities.getUnits(storedUnits, context)
        // The units value picks the default distance index: 0 or 1 gives 9, any other value gives
        // 7. Only the default changes here; defaultFilterValues must be called afterwards for
        // distanceFilter to pick it up.
        defaultDistanceFilter = if (units == 0 || units == 1) 9 else 7
        heightList = HeightFilterList().createList(context)
        communityTagList = IdentAsFilterList().createList(context, true)
        buildList = BodyTypeFilterList().createList(context, false)
        ethnicityList = EthnicityFilterList().createList(context, false)
        distanceList = DistanceFilterList().createList(context)
        weightList = WeightFilterList().createList(context)
        ageList = AgeFilterList().createList(context)
        statusList = StatusFilterList().createList(context, false)
        lookForList = LookForFilterList().createList(context)
        roleList = RoleFilterList().createList(context, false)
        languageList = LanguagesFilterList().createList(context, false)
        saveList = SaveFilterList().createList(context)
        createRmLists(context)
    }

    /**
     * Can be called on its own to rebuild only the four rm lists; copyValues does not carry these
     * lists over.
     */
    fun createRmLists(context: Context) {
        rmList = RmList().createList(context)
        rmAgeList = RmAgeList().createList(context)
        rmComTagList = RmComTagList().createList(context)
        rmBuildList = RmBuildList().createList(context)
    }

    /**
     * Returns the itemId of the communityTagList entry at communityTagFilter. An out-of-range
     * index is clamped and stored back: with 5 items, an index of 7 becomes 4 and item 4's id is
     * returned, and -2 becomes 0. The retry indexes the list again outside the try, so the list
     * must be non-empty.
     */
    val identAsQuery: String
        get() {
            val item = try {
                communityTagList[communityTagFilter]
            } catch (e: IndexOutOfBoundsException) {
                // pull a stale index back into the list range and retry
                if (communityTagFilter >= communityTagList.size) {
                    communityTagFilter = communityTagList.size - 1
                } else if (communityTagFilter < 0) {
                    communityTagFilter = 0
                }
                communityTagList[communityTagFilter]
            }
            return item.itemId
        }

    /**
     * Works like identAsQuery but tolerates an empty distanceList by returning "0". With 10 items,
     * distanceFilter 12 is stored back as 9 and item 9's id is returned; -3 becomes 0.
     */
    val distanceQuery: String
        get() {
            // Stays null only when the list is empty, since in every other case the index is
            // either in range or clamped into it.
            var item: FilterItem? = null
            try {
                item = distanceList[distanceFilter]
            } catch (e: IndexOutOfBoundsException) {
                // pull a stale index back into the list range; an empty list yields "0"
                if (distanceFilter >= distanceList.size && !distanceList.isEmpty()) {
                    distanceFilter = distanceList.size - 1
                } else if (distanceFilter < 0) {
                    distanceFilter = 0
                }
                if (!distanceList.isEmpty()) {
                    item = distanceList[distanceFilter]
                }
            }
            return if (item == null) {
                "0"
            } else item.itemId
        }

    /**
     * Multi-line dump of the selection indices, flags, location and string codes. saveFilter, the
     * *Query values, searchKeywords, searchType, onlyRecent, onlyTraveling and the rm fields are
     * not included.
     */
    override fun toString(): String {
        return "communityTagFilter: $communityTagFilter\nminAgeFilter: $minAgeFilter\nmaxAgeFilter: $maxAgeFilter\nminHeightFilter: $minHeightFilter\nmaxHeightFilter: $maxHeightFilter" +
                "\nminWeightFilter: $minWeightFilter\nmaxWeightFilter: $maxWeightFilter\ndistanceFilter: $distanceFilter\nonlyOnline: $onlyOnline\n" +
                "onlyShowWithPics: $onlyShowWithPics\nonlyShowWithVideos: $onlyShowWithVideos\nsubDate: $subDate\nsearchLat: $searchLat\n" +
                "searchLng: $searchLng\nsearchCity: $searchCity\nsearchStateProv: $searchStateProv\nsearchCountry: $searchCountry\n" +
                "searchCountryCode: $searchCountryCode\nsearchLevel: $searchLevel\ncommunityTagMulti: $communityTagMulti\n" +
                "statusFilter: $statusFilter\nlookForFilter: $lookForFilter\nroleFilter: $roleFilter\nlanguageFilter: $languageFilter" +
                "\nbuildFilter: $buildFilter\nethnicityFilter: $ethnicityFilter"
    }

    /**
     * Copies every selection, query, flag, location and code field, plus the twelve option lists,
     * from the other filter. A null argument leaves this one unchanged. The default* fields and
     * the four rm lists are not copied.
     */
    fun copyValues(citizensFilter: CitizensFilter?) {
        if (citizensFilter == null) {
            return
        }
        saveFilter = citizensFilter.saveFilter
        distanceFilter = citizensFilter.distanceFilter
        communityTagFilter = citizensFilter.communityTagFilter
        onlyOnline = citizensFilter.onlyOnline
        minAgeFilter = citizensFilter.minAgeFilter
        maxAgeFilter = citizensFilter.maxAgeFilter
        age1Query = citizensFilter.age1Query
        age2Query = citizensFilter.age2Query
        minHeightFilter = citizensFilter.minHeightFilter
        maxHeightFilter = citizensFilter.maxHeightFilter
        height1Query = citizensFilter.height1Query
        height2Query = citizensFilter.height2Query
        minWeightFilter = citizensFilter.minWeightFilter
        maxWeightFilter = citizensFilter.maxWeightFilter
        weight1Query = citizensFilter.weight1Query
        weight2Query = citizensFilter.weight2Query
        onlyShowWithPics = citizensFilter.onlyShowWithPics
        onlyShowWithVideos = citizensFilter.onlyShowWithVideos
        // After this, both filters hold the same Date object, so mutating it through one shows in
        // the other.
        subDate = citizensFilter.subDate
        searchLat = citizensFilter.searchLat
        searchLng = citizensFilter.searchLng
        searchCity = citizensFilter.searchCity
        searchStateProv = citizensFilter.searchStateProv
        searchCountry = citizensFilter.searchCountry
        searchCountryCode = citizensFilter.searchCountryCode
        searchLevel = citizensFilter.searchLevel
        communityTagMulti = citizensFilter.communityTagMulti
        lookForFilter = citizensFilter.lookForFilter
        roleFilter = citizensFilter.roleFilter
        languageFilter = citizensFilter.languageFilter
        buildFilter = citizensFilter.buildFilter
        ethnicityFilter = citizensFilter.ethnicityFilter
        statusFilter = citizensFilter.statusFilter
        // Lists are shared by reference, not duplicated: changing a list through either filter
        // affects both, and this filter's index queries then read the other filter's lists.
        communityTagList = citizensFilter.communityTagList
        buildList = citizensFilter.buildList
        ethnicityList = citizensFilter.ethnicityList
        heightList = citizensFilter.heightList
        distanceList = citizensFilter.distanceList
        weightList = citizensFilter.weightList
        ageList = citizensFilter.ageList
        statusList = citizensFilter.statusList
        lookForList = citizensFilter.lookForList
        roleList = citizensFilter.roleList
        languageList = citizensFilter.languageList
        saveList = citizensFilter.saveList
        onlyRecent = citizensFilter.onlyRecent
        onlyTraveling = citizensFilter.onlyTraveling
        searchKeywords = citizensFilter.searchKeywords
        searchType = citizensFilter.searchType
        rm = citizensFilter.rm
        rmAge = citizensFilter.rmAge
        rmComTag = citizensFilter.rmComTag
        rmBuild = citizensFilter.rmBuild
    }

    /**
     * Read from the "searchType" key by storeSearch; it stays 0 when that key is missing.
     */
    @JvmField
    var searchType = 0
    var rm = 0
    /**
     * Maps a raw value onto a list position for a list that steps by a fixed increment from
     * minVal. Integer division truncates: value 25, min 18, step 5 gives 7 / 5 = 1. Any value less
     * than one step above minVal, including values below it, yields 0. The result is not capped at
     * any list size, and an increment of 0 throws ArithmeticException.
     */
    fun findIndexOfValue(`val`: Int, minVal: Int, increment: Int): Int {
        val position = (`val` - minVal) / increment
        return if (position <= 0) {
            0
        } else position
    }

    /**
     * The three flag queries encode a boolean as the string "1" or "0".
     */
    val onlineQuery: String
        get() = if (onlyOnline) {
            "1"
        } else {
            "0"
        }
    val photosQuery: String
        get() = if (onlyShowWithPics) {
            "1"
        } else {
            "0"
        }
    val videosQuery: String
        get() = if (onlyShowWithVideos) {
            "1"
        } else {
            "0"
        }

    /**
     * Loads a saved search from JSON, replacing each query field. Every key is optional, and a
     * missing value or one org.json cannot convert falls back to a fixed default instead of
     * throwing. It sets the raw age, height and weight values but not the min/max fields. It
     * leaves distanceFilter, communityTagFilter, saveFilter and subDate as they were.
     */
    fun storeSearch(jsonObject: JSONObject) {
        // Latitude and longitude fall back to 0.0 each, independently of one another.
        searchLat = try {
            jsonObject.getDouble("lat")
        } catch (e: JSONException) {
            0.0
        }
        searchLng = try {
            jsonObject.getDouble("lng")
        } catch (e: JSONException) {
            0.0
        }
        searchCity = try {
            jsonObject.getString("city")
        } catch (e: JSONException) {
            ""
        }
        // A literal "null" string is treated like a missing key and reset to the empty default;
        // the other location strings below follow the same rule.
        if (searchCity == "null") {
            searchCity = ""
        }
        searchStateProv = try {
            jsonObject.getString("stateProv")
        } catch (e: JSONException) {
            ""
        }
        if (searchStateProv == "null") {
            searchStateProv = ""
        }
        searchCountry = try {
            jsonObject.getString("country")
        } catch (e: JSONException) {
            ""
        }
        if (searchCountry == "null") {
            searchCountry = ""
        }
        searchCountryCode = try {
            jsonObject.getString("countryCode")
        } catch (e: JSONException) {
            ""
        }
        if (searchCountryCode == "null") {
            searchCountryCode = ""
        }
        searchLevel = try {
            jsonObject.getInt("searchLevel")
        } catch (e: JSONException) {
            0
        }
        // The community tag choice is stored here as a string, not as an index. "all" is
        // normalised to "any", the value the defaults use.
        communityTagMulti = try {
            jsonObject.getString("identAs")
        } catch (e: JSONException) {
            "any"
        }
        if (communityTagMulti == "all") {
            communityTagMulti = "any"
        }
        // The six code fields below share one pattern: a missing key and a literal "null" both
        // become "0", the value defaultFilterValues sets.
        statusFilter = try {
            jsonObject.getString("status")
        } catch (e: JSONException) {
            "0"
        }
        if (statusFilter == "null") {
            statusFilter = "0"
        }
        lookForFilter = try {
            jsonObject.getString("lookFor")
        } catch (e: JSONException) {
            "0"
        }
        if (lookForFilter == "null") {
            lookForFilter = "0"
        }
        roleFilter = try {
            jsonObject.getString("role")
        } catch (e: JSONException) {
            "0"
        }
        if (roleFilter == "null") {
            roleFilter = "0"
        }
        languageFilter = try {
            jsonObject.getString("language")
        } catch (e: JSONException) {
            "0"
        }
        if (languageFilter == "null") {
            languageFilter = "0"
        }
        buildFilter = try {
            jsonObject.getString("build")
        } catch (e: JSONException) {
            "0"
        }
        if (buildFilter == "null") {
            buildFilter = "0"
        }
        ethnicityFilter = try {
            jsonObject.getString("ethnicity")
        } catch (e: JSONException) {
            "0"
        }
        if (ethnicityFilter == "null") {
            ethnicityFilter = "0"
        }
        // Raw bounds are stored as given, without ordering them; a missing key gives 0.
        age1Query = try {
            jsonObject.getInt("minAge")
        } catch (e: JSONException) {
            0
        }
        age2Query = try {
            jsonObject.getInt("maxAge")
        } catch (e: JSONException) {
            0
        }
        // Weight and height bounds are Doubles read with getDouble, so integer JSON values are
        // accepted as well.
        weight1Query = try {
            jsonObject.getDouble("minWeight")
        } catch (e: JSONException) {
            0.0
        }
        weight2Query = try {
            jsonObject.getDouble("maxWeight")
        } catch (e: JSONException) {
            0.0
        }
        height1Query = try {
            jsonObject.getDouble("minHeight")
        } catch (e: JSONException) {
            0.0
        }
        height2Query = try {
            jsonObject.getDouble("maxHeight")
        } catch (e: JSONException) {
            0.0
        }
        // A numeric "onlineStatus" of anything but 2 counts as online-only; a missing or
        // non-numeric value sets onlyOnline to false.
        try {
            onlyOnline = jsonObject.getInt("onlineStatus") != 2
        } catch (e: JSONException) {
            onlyOnline = false
        }
        // A missing or non-boolean "online" key keeps the value taken from "onlineStatus".
        onlyOnline = try {
            // Example: {"onlineStatus": 1} alone gives true; adding "online": false gives false;
            // {"onlineStatus": 2, "online": true} gives true.
            jsonObject.getBoolean("online")
        } catch (e: JSONException) {
            onlyOnline
        }
        // Each of the four boolean flags below falls back to false, not to its default* field.
        onlyShowWithPics = try {
            jsonObject.getBoolean("photos")
        } catch (e: JSONException) {
            false
        }
        onlyShowWithVideos = try {
            jsonObject.getBoolean("videos")
        } catch (e: JSONException) {
            false
        }
        onlyRecent = try {
            jsonObject.getBoolean("recent")
        } catch (e: JSONException) {
            false
        }
        onlyTraveling = try {
            jsonObject.getBoolean("traveling")
        } catch (e: JSONException) {
            false
        }
        // Free-text keywords; a literal "null" is cleared like the location strings.
        searchKeywords = try {
            jsonObject.getString("search")
        } catch (e: JSONException) {
            ""
        }
        if (searchKeywords == "null") {
            searchKeywords = ""
        }
        searchType = try {
            jsonObject.getInt("searchType")
        } catch (e: JSONException) {
            0
        }
        // The four rm values fall back to 0 when absent, so a saved search without "rmAge" leaves
        // rmAge at 0, not the 17 a new instance starts with.
        rm = try {
            jsonObject.getInt("rm")
        } catch (e: JSONException) {
            0
        }
        rmAge = try {
            jsonObject.getInt("rmAge")
        } catch (e: JSONException) {
            0
        }
        rmComTag = try {
            jsonObject.getInt("rmComTag")
        } catch (e: JSONException) {
            0
        }
        rmBuild = try {
            jsonObject.getInt("rmBuild")
        } catch (e: JSONException) {
            0
        }
    }

    /**
     * Starting values that the init block and defaultFilterValues copy into the live fields. All
     * but defaultSaveFilter are mutable; changing one affects later resets only, not values
     * already copied.
     */
    @JvmField
    val defaultSaveFilter = 1
    @JvmField
    var defaultCommunityTagFilter = 0
    @JvmField
    var defaultOnlyOnline = false
    @JvmField
    var defaultAgeFilter = 0
    @JvmField
    var defaultHeightFilter = 0
    @JvmField
    var defaultWeightFilter = 0
    /**
     * Index into distanceList; createFilterLists replaces this 9 with 7 unless the units value is
     * 0 or 1.
     */
    @JvmField
    var defaultDistanceFilter = 9
    @JvmField
    var defaultOnlyShowWithPics = false
    @JvmField
    var defaultOnlyRecent = false
    @JvmField
    var defaultOnlyTraveling = false

    /**
     * Fields declared here without an initializer get their values in the init block at the end of
     * the class.
     */
    @JvmField
    var saveFilter: Int
    /**
     * Position in distanceList, not a distance value; distanceQuery clamps it when it falls
     * outside the list.
     */
    @JvmField
    var distanceFilter: Int
    /**
     * Position in communityTagList, clamped and written back by identAsQuery.
     */
    @JvmField
    var communityTagFilter: Int
    @JvmField
    var onlyOnline: Boolean
    /**
     * storeSearch never writes the min/max fields; it fills age1Query and age2Query instead, and
     * the same holds for height and weight.
     */
    @JvmField
    var minAgeFilter: Int
    @JvmField
    var maxAgeFilter: Int
    var age1Query = 0
    var age2Query = 0
    @JvmField
    var minHeightFilter: Int
    @JvmField
    var maxHeightFilter: Int
    var height1Query = 0.0
    var height2Query = 0.0
    @JvmField
    var minWeightFilter: Int
    @JvmField
    var maxWeightFilter: Int
    var weight1Query = 0.0
    var weight2Query = 0.0
    @JvmField
    var onlyShowWithPics: Boolean
    @JvmField
    var onlyShowWithVideos: Boolean
    /**
     * Set to the creation time and reset to the current time by defaultFilterValues.
     */
    @JvmField
    var subDate = Date()
    @JvmField
    var searchLat = 0.0
    @JvmField
    var searchLng = 0.0
    @JvmField
    var searchCity = ""
    @JvmField
    var searchStateProv = ""
    @JvmField
    var searchCountry = ""
    @JvmField
    var searchCountryCode = ""
    @JvmField
    var searchLevel = 0
    /**
     * Filled from the "identAs" key, separately from the communityTagFilter index that
     * identAsQuery reads.
     */
    @JvmField
    var communityTagMulti = "any"
    @JvmField
    var statusFilter = "0"
    @JvmField
    var lookForFilter = "0"
    @JvmField
    var roleFilter = "0"
    @JvmField
    var languageFilter = "0"
    @JvmField
    var buildFilter = "0"
    @JvmField
    var ethnicityFilter = "0"
    @JvmField
    var onlyRecent: Boolean
    @JvmField
    var onlyTraveling: Boolean
    /**
     * Empty until createFilterLists runs; copyValues may replace any of these with another
     * filter's list objects.
     */
    @JvmField
    var communityTagList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var buildList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var ethnicityList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var heightList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var distanceList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var weightList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var ageList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var statusList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var lookForList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var roleList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var languageList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var saveList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    @JvmField
    var searchKeywords = ""
    /**
     * A fresh instance starts rmAge at 17, while defaultFilterValues, and storeSearch without an
     * "rmAge" key, set it to 0.
     */
    var rmAge = 17
    var rmComTag = 0
    var rmBuild = 0
    /**
     * Built by createRmLists and not copied by copyValues.
     */
    var rmList = ArrayList<FilterItem>()
    var rmAgeList = ArrayList<FilterItem>()
    var rmComTagList = ArrayList<FilterItem>()
    var rmBuildList = ArrayList<FilterItem>()

    /**
     * Runs after every property initializer above it, so the default* values are already set when
     * they are read here.
     */
    init {
        communityTagFilter = defaultCommunityTagFilter
        onlyOnline = defaultOnlyOnline
        minAgeFilter = defaultAgeFilter
        maxAgeFilter = minAgeFilter
        minHeightFilter = defaultHeightFilter
        maxHeightFilter = minHeightFilter
        minWeightFilter = defaultWeightFilter
        maxWeightFilter = minWeightFilter
        distanceFilter = defaultDistanceFilter
        saveFilter = defaultSaveFilter
        onlyShowWithPics = defaultOnlyShowWithPics
        // Videos copy the pictures flag, so both start from defaultOnlyShowWithPics.
        onlyShowWithVideos = onlyShowWithPics
        onlyRecent = defaultOnlyRecent
        onlyTraveling = defaultOnlyTraveling
    }
}
