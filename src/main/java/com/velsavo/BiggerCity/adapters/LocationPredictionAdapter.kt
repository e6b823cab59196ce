/*
 * Shows place-search predictions as a list and hands the one the user taps to the listener. The
 * listener plays two parts: it supplies the current query text, which is highlighted in each label
 * while binding, and it receives the selected prediction. Rows whose locationId is an empty string
 * are tinted with the accent colour and all others with the primary text colour. The adapter keeps
 * a reference to the caller's list and reads it for every count and bind, so clearList empties
 * that same list object.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.ViewPlaceSearchBinding
import com.velsavo.BiggerCity.search.AutocompletePrediction
import java.util.Locale

class LocationPredictionAdapter(
    private val context: Context,
    private val mData: MutableList<AutocompletePrediction>?,
    private val mListener: LocationPredictionCompleteListener
) : RecyclerView.Adapter<LocationPredictionAdapter.LocationListViewHolder>() {

    /**
     * getPredictionText is called again for every bound row, so each bind picks up the latest
     * query text.
     */
    interface LocationPredictionCompleteListener {
        fun onLocationSelected(prediction: AutocompletePrediction)

        fun getPredictionText(): String
    }

    inner class LocationListViewHolder(val binding: ViewPlaceSearchBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Keeps the prediction last bound to this holder, so the click handler reports the row's
         * current item after the holder is recycled.
         */
        var prediction: AutocompletePrediction? = null

        fun setData(prediction: AutocompletePrediction) {
            this.prediction = prediction
            // Only an empty locationId gets the accent colour; a null locationId gives a null
            // length, which does not equal 0, so that row falls to the primary colour.
            if (prediction != null && prediction.locationId?.length == 0) {
                binding.address.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            } else {
                binding.address.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
            }

            // highlight the keyword
            var criteria = mListener.getPredictionText()
            // An empty query skips highlighting and shows the plain label.
            if (criteria.length > 0) {
                // The match is case-insensitive, but the pieces are cut from the original label,
                // so its casing is kept. For example, label "New York" with query "york" gives f =
                // 4, start "New ", highlighted "York" and end "".
                val f: Int = prediction.label.lowercase(Locale.ROOT)
                    .indexOf(criteria.lowercase(Locale.ROOT))
                if (prediction.label.lowercase(Locale.ROOT)
                    .contains(criteria.lowercase(Locale.ROOT))
                    && f >= 0
                ) {
                    var start: String = ""
                    if (f != 0)
                        start = prediction.label.substring(0, f)
                    val highlighted: String =
                        prediction.label.substring(f, f + criteria.length)
                    val end: String = prediction.label
                        .substring(f + criteria.length, prediction.label.length)
                    val formatted =
                        start + "<font color='#DE633B'>" + highlighted + "</font>" + end
                    // The font tag becomes a coloured span, so only the first match is coloured.
                    val result = HtmlCompat.fromHtml(formatted, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    binding.address.setText(result)
                } else {
                    binding.address.setText(prediction.label)
                }
            } else {
                binding.address.setText(prediction.label)
            }
        }
    }

    fun clearList() {
        if (mData != null)
            mData.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationListViewHolder {
        val binding = ViewPlaceSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LocationListViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return if (mData != null) mData.size else 0
    }

    override fun onBindViewHolder(holder: LocationListViewHolder, position: Int) {
        try {
            // Positions past the end of the list leave the holder as it is.
            if (mData != null && position < mData.size) {
                holder.setData(mData[position])
                holder.binding.root.setOnClickListener {
                    // If no prediction was bound, an empty AutocompletePrediction is passed, so
                    // the listener never receives null.
                    mListener.onLocationSelected(holder.prediction ?: AutocompletePrediction())
                }
            }
        } catch (ex: IndexOutOfBoundsException) {
        }
    }

    companion object {
        private const val LOG_TAG = "LocationPredictionAdapter"
    }
}
