/*
 * Turns the location search response into a list of AutocompletePrediction objects and hands it to
 * the fragment's displayResults with true. Status 1 builds one prediction per array entry, and any
 * other status shows a generic error alert. Either way, the list passed on holds at least one
 * item, falling back to a single no-results label.
 */
package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.search.AutocompletePrediction
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventPublishPredictionHandler(private val fragment: EventPublishFragment) : VolleyResponseHandler() {

    override fun onResponse(
        status: Int,
        jsonObject: JSONObject,
        jsonArray: JSONArray,
        params: JSONObject?
    ) {
        super.onResponse(status, jsonObject, jsonArray, params)
        // Status 1 is the only success case; every other value goes to the error branch.
        if (status == 1) {
            try {
                val tempPredictions = ArrayList<AutocompletePrediction>()

                // Each missing key is skipped on its own, leaving that field at its default. A
                // non-object entry still adds a blank prediction, so three entries always give
                // three predictions.
                for (i in 0 until jsonArray.length()) {
                    val prediction = try {
                        jsonArray.getJSONObject(i)
                    } catch (exc: JSONException) { JSONObject() }

                    val autoCompletePrediction = AutocompletePrediction()
                    try {
                        autoCompletePrediction.label = prediction.getString("label")
                    } catch (exc: JSONException) {}
                    try {
                        autoCompletePrediction.locationId = prediction.getString("locationId")
                    } catch (exc: JSONException) {}
                    try {
                        autoCompletePrediction.countryCode = prediction.getString("countryCode")
                    } catch (exc: JSONException) {}
                    tempPredictions.add(autoCompletePrediction)
                }
                // An empty array gives a placeholder whose only set field is the no-results label,
                // so the list shown is never empty.
                if (tempPredictions.size == 0) {
                    val tempPrediction = AutocompletePrediction()
                    tempPrediction.label = Utilities.getLocalizedString(fragment.context, R.string.search_no_results)
                    tempPredictions.add(tempPrediction)
                }
                this.fragment.displayResults(true, tempPredictions)

            } catch (exc: JSONException) {}
        } else {
            Utilities.displayAlert(fragment.context,Utilities.getLocalizedString(fragment.context,R.string.api_generic_error), false)
            val tempPredictions = ArrayList<AutocompletePrediction>()
            val tempPrediction = AutocompletePrediction()
            tempPrediction.label = Utilities.getLocalizedString(fragment.context, R.string.search_no_results)
            tempPredictions.add(tempPrediction)
            this.fragment.displayResults(true, tempPredictions)
        }
    }
}
