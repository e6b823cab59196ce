/*
 * Turns a Volley response into autocomplete location predictions and passes them to the
 * BroadcastFragment's displayResults. With status 1, each array element becomes one
 * AutocompletePrediction, reading label, locationId and countryCode where present. Any other
 * status shows a generic error alert. Both paths pass a list with at least one entry, using a
 * single no-results entry when nothing was found.
 */
package com.velsavo.BiggerCity.broadcast

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.search.AutocompletePrediction
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PredictionResponseHandler(private val broadcastFragment: BroadcastFragment) : VolleyResponseHandler() {
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
        if (status == 1) {
            try {
                val results = ArrayList<AutocompletePrediction>()
                for (i in 0 until jsonArray.length()) {
                    // Starting from an empty object means an element that is not an object still
                    // yields a prediction, with unset fields, instead of ending the loop.
                    var jsonObjectItem = JSONObject()
                    try {
                        jsonObjectItem = jsonArray.getJSONObject(i)
                    } catch (ignored: JSONException) {
                    }
                    val prediction = AutocompletePrediction()
                    // Each key is read in its own try, so a missing key leaves only that field
                    // unset.
                    try {
                        prediction.label = jsonObjectItem.getString("label")
                    } catch (ignored: JSONException) {
                    }
                    try {
                        prediction.locationId = jsonObjectItem.getString("locationId")
                    } catch (ignored: JSONException) {
                    }
                    try {
                        prediction.countryCode = jsonObjectItem.getString("countryCode")
                    } catch (ignored: JSONException) {
                    }
                    // Every element adds one entry. Example: [{"label":"A"}, 5] gives two
                    // predictions, the second with default fields.
                    results.add(prediction)
                }
                // An empty array becomes a single entry labelled with the localized no-results
                // text, so the results view always has something to show.
                if (results.size == 0) {
                    val prediction = AutocompletePrediction()
                    prediction.label = Utilities.getLocalizedString(broadcastFragment.context, R.string.search_no_results)
                    results.add(prediction)
                }
                broadcastFragment.displayResults(true, results)
            } catch (ignored: JSONException) {
            }
        } else {
            Utilities.displayAlert(broadcastFragment.context, Utilities.getLocalizedString(broadcastFragment.context, R.string.api_generic_error), false)
            // The same no-results list is shown after an error, so the results view is still
            // refreshed.
            val results = ArrayList<AutocompletePrediction>()
            val prediction = AutocompletePrediction()
            prediction.label = Utilities.getLocalizedString(broadcastFragment.context, R.string.search_no_results)
            results.add(prediction)
            broadcastFragment.displayResults(true, results)
        }
    }
}
