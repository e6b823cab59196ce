/*
 * Builds a CitizensFilter for a named filter set from the JSON array stored in
 * Authentication.filters, and writes an edited filter back to that array and to the server.
 * getFilters starts from CitizensFilter's defaults and from list limits that depend on the unit
 * setting. Only when a jwt is present does it look for entries whose "name" equals filterId, and
 * unless an entry has expired it copies each jsonData key over, with a fallback for each missing
 * key. storeFilter writes the same keys, works out an expiry from saveFilter, replaces or appends
 * the entry by name, saves the array locally and posts that entry to "user/filters".
 */
package com.velsavo.BiggerCity.utils

import android.content.Context

import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.lists.HeightFilterList
import com.velsavo.BiggerCity.dialogs.lists.WeightFilterList
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The held context is used by getFilters for Authentication and for building the weight and height
 * lists; storeFilter uses its own context parameter instead.
 */
class FilterHelper(private val context: Context) {

    /**
     * Returns a new CitizensFilter on every call, and JSON errors never escape because each parse
     * falls back to an empty array, an empty object or a default value.
     */
    fun getFilters(filterId: String): CitizensFilter {

        val citizensFilter = CitizensFilter()
        val auth = Authentication(context)
        val unitPreference = auth.units

        // list indexes: default distance and the highest allowed distance, height and weight
        var defaultDistance = 8

        // These limits apply to any unit value other than 0 or 1; for example, units 2 keeps
        // distance 24, height 15 and weight 52.
        var maxDistanceList = 24
        var maxHeightList = 15
        var maxWeightList = 52

        // Units 0 and 1 share the same distance and height limits and differ only in the weight
        // limit, 57 against 81.
        when (unitPreference) {
            1 -> {
                defaultDistance = 9
                maxDistanceList = 29
                maxHeightList = 19
                maxWeightList = 81
            }
            0 -> {
                defaultDistance = 9
                maxDistanceList = 29
                maxHeightList = 19
                maxWeightList = 57
            }
        }

        // This distance of 80 is replaced when a saved entry is applied; the clamp to
        // maxDistanceList at the end runs only in that branch.
        if (unitPreference == 2) citizensFilter.distanceFilter = 80

        //set defaults for the global users filter
        if (filterId == "users-global") {
            // When a saved entry applies but lacks onlyWithPhoto, the fallback is
            // filterId.contains("global"), so these stay true for "users-global".
            citizensFilter.onlyOnline = true
            citizensFilter.onlyShowWithPics = true
        }

        // Without a jwt, saved filters are ignored and only the defaults set above are returned.
        if (auth.jwt.isNotEmpty()) {
            //get jwt, get filters
            var filtersArray: JSONArray
            // A missing or malformed stored string gives an empty array, so the loop body never
            // runs.
            filtersArray = try {
                JSONArray(auth.filters)
            } catch (e: JSONException) {
                JSONArray()
            }

            //loop and select the correct filter set
            for (i in 0 until filtersArray.length()) {
                var filterObject: JSONObject
                filterObject = try {
                    // Each element is read as a string and parsed again, so both JSON objects and
                    // JSON-encoded strings are accepted; an element that fails to parse is treated
                    // as an entry with no name.
                    JSONObject(filtersArray.getString(i))
                } catch (e: JSONException) {
                    JSONObject()
                }

                //get the name
                var jsonName = ""
                try {
                    jsonName = filterObject.getString("name")
                }catch (ignored: JSONException){}

                //did we find the one we want?
                if (jsonName == filterId){
                    //get the expires
                    var expiresUts:Long = 0
                    try {
                        // expiresUts is in seconds; 0, whether missing or written for saveFilter
                        // 4, means the entry never expires.
                        expiresUts = filterObject.getLong("expiresUts")
                    }catch (ignored: JSONException){}

                    // Seconds since the epoch, the same unit that storeFilter writes.
                    val nowUts = Calendar.getInstance().timeInMillis / 1000

                    // For example, expiresUts 1000 with now at 1001 counts as expired: only
                    // saveFilter is reset, and every other field keeps its default.
                    if (expiresUts != 0L && nowUts > expiresUts){
                        citizensFilter.saveFilter = citizensFilter.defaultSaveFilter
                    }else{
                        var jsonData: JSONObject
                        jsonData = try {
                            // storeFilter writes jsonData as a string, which is why it is parsed a
                            // second time here.
                            JSONObject(filterObject.getString("jsonData"))
                        }catch (e:JSONException){
                            JSONObject()
                        }

                        var distance = defaultDistance
                        // A missing distance falls back to the list index default, which is 8 or 9
                        // depending on units.
                        try { distance = jsonData.getInt("distance") }catch (ignored: JSONException) {}
                        citizensFilter.distanceFilter = distance

                        var communityTag = "all"
                        try { communityTag = jsonData.getString("communityTag")}catch (ignored: JSONException) {}
                        citizensFilter.communityTagMulti = communityTag
                        // A missing key also defaults to "all", so both cases end as "any".
                        if (citizensFilter.communityTagMulti == "all") citizensFilter.communityTagMulti = "any"

                        var status = "0"
                        try {status = jsonData.getString("status")}catch (ignored: JSONException) {}
                        citizensFilter.statusFilter = status;

                        var lookFor = "0"
                        try {lookFor = jsonData.getString("lookFor")}catch (ignored: JSONException) {}
                        citizensFilter.lookForFilter = lookFor

                        var role = "0"
                        try {role = jsonData.getString("role")}catch (ignored: JSONException) {}
                        citizensFilter.roleFilter = role

                        var language = "0"
                        try {language = jsonData.getString("languages")}catch (ignored: JSONException) {}
                        citizensFilter.languageFilter = language

                        var build = "0"
                        try {build = jsonData.getString("build")}catch (ignored: JSONException) {}
                        citizensFilter.buildFilter = build

                        var ethnicity = "0"
                        try {ethnicity = jsonData.getString("ethnicity")}catch (ignored: JSONException) {}
                        citizensFilter.ethnicityFilter = ethnicity

                        // For the age, weight and height bounds, 0 means unset; the list lookups
                        // below run only when both the min and max are greater than 0.
                        var minAge = 0
                        try {minAge = jsonData.getInt("minAge")}catch (ignored: JSONException) {}
                        citizensFilter.minAgeFilter = minAge

                        var maxAge = 0
                        try {maxAge = jsonData.getInt("maxAge")}catch (ignored: JSONException) {}
                        citizensFilter.maxAgeFilter = maxAge

                        var minWeight = 0
                        try {minWeight = jsonData.getInt("minWeight")}catch (ignored: JSONException) {}
                        citizensFilter.minWeightFilter = minWeight

                        var maxWeight = 0
                        try {maxWeight = jsonData.getInt("maxWeight")}catch (ignored: JSONException) {}
                        citizensFilter.maxWeightFilter = maxWeight

                        var minHeight = 0
                        try {minHeight = jsonData.getInt("minHeight")}catch (ignored: JSONException) {}
                        citizensFilter.minHeightFilter = minHeight

                        var maxHeight = 0
                        try {maxHeight = jsonData.getInt("maxHeight")}catch (ignored: JSONException) {}
                        citizensFilter.maxHeightFilter = maxHeight

                        var age1 = 0
                        try{age1 = jsonData.getInt("age1Query")} catch (ignored: JSONException){}
                        citizensFilter.age1Query = age1

                        var age2 = 0
                        try{age2 = jsonData.getInt("age2Query")} catch (ignored: JSONException){}
                        citizensFilter.age2Query = age2

                        // These query values are doubles, and 0.0 marks them as not stored, which
                        // triggers the lookups below.
                        var weight1 = 0.0
                        try {weight1 = jsonData.getDouble("weight1Query")} catch (ignored: JSONException){}
                        citizensFilter.weight1Query = weight1

                        var weight2 = 0.0
                        try {weight2 = jsonData.getDouble("weight2Query")} catch (ignored: JSONException){}
                        citizensFilter.weight2Query = weight2

                        var height1 = 0.0
                        try {height1 = jsonData.getDouble("height1Query")} catch (ignored: JSONException){}
                        citizensFilter.height1Query = height1

                        var height2 = 0.0
                        try {height2 = jsonData.getDouble("height2Query")} catch (ignored: JSONException){}
                        citizensFilter.height2Query = height2

                        // Derives the weight queries from list indexes when they were not saved.
                        // The index is clamped to maxWeightList; for example, minWeightFilter 60
                        // with units 0 reads item 57. The list must therefore hold at least
                        // maxWeightList + 1 items, because only NumberFormatException is caught.
                        // If the first conversion succeeds and the second throws, weight1Query is
                        // set and weight2Query stays as it was.
                        if (citizensFilter.minWeightFilter > 0 && citizensFilter.maxWeightFilter > 0 && citizensFilter.weight1Query == 0.0){
                            citizensFilter.weightList = WeightFilterList().createList(context)
                            try{
                                citizensFilter.weight1Query = citizensFilter.weightList[citizensFilter.minWeightFilter.coerceAtMost(maxWeightList)].itemId.toDouble()
                                citizensFilter.weight2Query = citizensFilter.weightList[citizensFilter.maxWeightFilter.coerceAtMost(maxWeightList)].itemId.toDouble()
                            }catch (ignored: NumberFormatException) {}
                        }

                        // Same lookup for height, with the index clamped to maxHeightList; for
                        // example, 25 with units 1 reads item 19.
                        if (citizensFilter.minHeightFilter > 0 && citizensFilter.maxHeightFilter > 0 && citizensFilter.height1Query == 0.0){
                            citizensFilter.heightList = HeightFilterList().createList(context)
                            try{
                                citizensFilter.height1Query = citizensFilter.heightList[citizensFilter.minHeightFilter.coerceAtMost(maxHeightList)].itemId.toDouble()
                                citizensFilter.height2Query = citizensFilter.heightList[citizensFilter.maxHeightFilter.coerceAtMost(maxHeightList)].itemId.toDouble()
                            }catch (ignored: NumberFormatException) {}
                        }

                        try{ citizensFilter.onlyOnline = jsonData.getInt("onlineStatus") != 2 } catch (e: JSONException) { citizensFilter.onlyOnline = (filterId.contains("global"))}

                        // onlyOnline comes from this boolean; if it is missing, it is true only
                        // for filter ids that contain "global".
                        try{ citizensFilter.onlyOnline = jsonData.getBoolean("onlyOnline") } catch (e: JSONException) { citizensFilter.onlyOnline = (filterId.contains("global"))}
                        try{ citizensFilter.onlyShowWithPics = jsonData.getBoolean("onlyWithPhoto") } catch (e: JSONException) { citizensFilter.onlyShowWithPics = (filterId.contains("global"))}
                        // Video-only has no filter-dependent fallback and defaults to false.
                        try{ citizensFilter.onlyShowWithVideos = jsonData.getBoolean("onlyWithVideo") } catch (e: JSONException) { citizensFilter.onlyShowWithVideos = (false)}

                        var onlyRecent = false
                        try {onlyRecent = jsonData.getBoolean("onlyRecent")}catch (ignored: JSONException) {}
                        citizensFilter.onlyRecent = onlyRecent

                        var onlyTraveling = false
                        try {onlyTraveling = jsonData.getBoolean("onlyTraveling")}catch (ignored: JSONException) {}
                        citizensFilter.onlyTraveling = onlyTraveling

                        // The rm values are plain integers that default to 0.
                        var rm = 0
                        try {rm = jsonData.getInt("rm")}catch (ignored: JSONException) {}
                        citizensFilter.rm = rm

                        var rmAge = 0
                        try {rmAge = jsonData.getInt("rmAge")}catch (ignored: JSONException) {}
                        citizensFilter.rmAge = rmAge

                        var rmComTag = 0
                        try {rmComTag = jsonData.getInt("rmComTag")}catch (ignored: JSONException) {}
                        citizensFilter.rmComTag = rmComTag

                        var rmBuild = 0
                        try {rmBuild = jsonData.getInt("rmBuild")}catch (ignored: JSONException) {}
                        citizensFilter.rmBuild = rmBuild

                        // A missing saveFilter falls back to the default duration, and storeFilter
                        // turns that duration into an expiry.
                        try{ citizensFilter.saveFilter = jsonData.getInt("saveFilter")} catch (e: JSONException) { citizensFilter.saveFilter = citizensFilter.defaultSaveFilter}

                        // The stored indexes are clamped after the lookups above, which already
                        // clamp their own reads, so the stored index and the query value always
                        // refer to the same limit.
                        if (citizensFilter.minHeightFilter > maxHeightList) citizensFilter.minHeightFilter = maxHeightList
                        if (citizensFilter.maxHeightFilter > maxHeightList) citizensFilter.maxHeightFilter = maxHeightList

                        if (citizensFilter.minWeightFilter > maxWeightList) citizensFilter.minWeightFilter = maxWeightList
                        if (citizensFilter.maxWeightFilter > maxWeightList) citizensFilter.maxWeightFilter = maxWeightList

                        // For example, units 2 with a saved distance of 30 is reduced to 24.
                        if (citizensFilter.distanceFilter > maxDistanceList) citizensFilter.distanceFilter = maxDistanceList
                    }
                }
            }
        }
        // If there is no jwt, no matching entry or an expired entry, the caller gets the defaults
        // plus the unit and global settings.
        return citizensFilter
    }

    /**
     * Does nothing without a jwt. Otherwise it saves the filter locally and then posts it, in that
     * order.
     */
    fun storeFilter(context: Context, filterId: String, citizenFilters: CitizensFilter){
        /*
        save the filter.
        0 one hour
        1 24 hours (default)
        2 week
        3 month
        4 permanent
        */
        val auth = Authentication(context)
        if (auth.jwt.isNotEmpty()){

            val filterObject = JSONObject()
            // Each put is wrapped on its own so that one failing key does not stop the rest. These
            // keys must match those read in getFilters; "onlineStatus" is read there but not
            // written here.
            try { filterObject.put("distance", citizenFilters.distanceFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("communityTag", citizenFilters.communityTagMulti)} catch (ignored: JSONException) {}
            try { filterObject.put("status", citizenFilters.statusFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("lookFor", citizenFilters.lookForFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("role", citizenFilters.roleFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("languages", citizenFilters.languageFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("build", citizenFilters.buildFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("ethnicity", citizenFilters.ethnicityFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("minAge", citizenFilters.minAgeFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("maxAge", citizenFilters.maxAgeFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("minWeight", citizenFilters.minWeightFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("maxWeight", citizenFilters.maxWeightFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("minHeight", citizenFilters.minHeightFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("maxHeight", citizenFilters.maxHeightFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("age1Query", citizenFilters.age1Query)} catch (ignored: JSONException) {}
            try { filterObject.put("age2Query", citizenFilters.age2Query)} catch (ignored: JSONException) {}
            try { filterObject.put("weight1Query", citizenFilters.weight1Query)} catch (ignored: JSONException) {}
            try { filterObject.put("weight2Query", citizenFilters.weight2Query)} catch (ignored: JSONException) {}
            try { filterObject.put("height1Query", citizenFilters.height1Query)} catch (ignored: JSONException) {}
            try { filterObject.put("height2Query", citizenFilters.height2Query)} catch (ignored: JSONException) {}
            try { filterObject.put("onlyOnline", citizenFilters.onlyOnline)} catch (ignored: JSONException) {}
            try { filterObject.put("onlyWithPhoto", citizenFilters.onlyShowWithPics)} catch (ignored: JSONException) {}
            try { filterObject.put("onlyWithVideo", citizenFilters.onlyShowWithVideos)} catch (ignored: JSONException) {}
            try { filterObject.put("onlyRecent", citizenFilters.onlyRecent)} catch (ignored: JSONException) {}
            try { filterObject.put("onlyTraveling", citizenFilters.onlyTraveling)} catch (ignored: JSONException) {}
            try { filterObject.put("saveFilter", citizenFilters.saveFilter)} catch (ignored: JSONException) {}
            try { filterObject.put("rm", citizenFilters.rm)} catch (ignored: JSONException) {}
            try { filterObject.put("rmAge", citizenFilters.rmAge)} catch (ignored: JSONException) {}
            try { filterObject.put("rmComTag", citizenFilters.rmComTag)} catch (ignored: JSONException) {}
            try { filterObject.put("rmBuild", citizenFilters.rmBuild)} catch (ignored: JSONException) {}

            // The expiry is computed from the current time in seconds: saveFilter 0 adds 1 hour, 2
            // adds 168 hours, 3 adds one calendar month, and 4 gives 0, which getFilters treats as
            // never expiring. Any other value, 1 included, adds 24 hours. For example, now at
            // 1,000,000 s with saveFilter 0 gives 1,003,600.
            val cal = Calendar.getInstance()
            val uts: Long = when (citizenFilters.saveFilter) {
                0 -> {
                    cal.add(Calendar.HOUR, 1)
                    cal.timeInMillis / 1000
                }
                4 -> {
                    0
                }
                3 -> {
                    cal.add(Calendar.MONTH, 1)
                    cal.timeInMillis / 1000
                }
                2 -> {
                    cal.add(Calendar.HOUR, 24 * 7)
                    cal.timeInMillis / 1000
                }
                else -> {
                    cal.add(Calendar.HOUR, 24)
                    cal.timeInMillis / 1000
                }
            }

            // The entry shape {expiresUts, name, jsonData} must stay as getFilters expects it.
            val filterToSave = JSONObject()
            filterToSave.put("expiresUts", uts)
            filterToSave.put("name", filterId)
            // jsonData is stored as a JSON string rather than a nested object, so getFilters
            // parses it twice.
            filterToSave.put("jsonData", filterObject.toString())

            // If the stored array is malformed, it is replaced by a new array holding only this
            // entry.
            val filtersArray = try {
                JSONArray(auth.filters)
            } catch (e: JSONException) {
                JSONArray()
            }

            var matchFound = false

            //loop the saved filters to find our one, if found replace it
            for (i in 0 until filtersArray.length()) {

                val jsonFilterItem = try {
                    // Unlike getFilters, this reads elements as objects, so an element held as a
                    // JSON string fails here, counts as unnamed, and the new entry is appended
                    // instead.
                    filtersArray.getJSONObject(i)
                }catch (e: JSONException){
                    JSONObject()
                }

                //get the filter name
                var jsonName = ""
                try {
                    jsonName = jsonFilterItem.getString("name")
                } catch (ignored: JSONException) {
                }

                //if match, replace
                if (jsonName == filterId){
                    // The entry is replaced in place, and break stops the loop, so only the first
                    // entry with this name is updated.
                    filtersArray.put(i, filterToSave)
                    matchFound = true
                    break
                }
            }

            //no match found so just add it to the array
            if (!matchFound){
                // A new name is added at the end of the array.
                filtersArray.put(filterToSave)
            }

            // The local copy is updated before the request is sent, so it changes whatever the
            // server replies.
            auth.filters = filtersArray.toString()

            // Only this single entry is posted, not the whole array, and the response handler only
            // calls the base implementation.
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/filters", filterToSave, true, false, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, response: JSONObject, responseArray: JSONArray, headers: JSONObject?) {
                    super.onResponse(status, response, responseArray, headers)
                }
            })
        }
    }
}
