package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentSendLocationBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Shows the member's current location on a map and sends it into the conversation with
 * withMemberId. The host activity must implement ISendLocationListener.
 */
class SendLocationFragment : BaseFragment(), View.OnClickListener {

    lateinit var ctx: Context
    /**
     * Returns the context captured in onAttach. Calling this before attach throws.
     */
    override fun getContext(): Context = ctx

    private lateinit var auth: Authentication
    private var _binding: FragmentSendLocationBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private var iSendLocationListener: ISendLocationListener? = null

    // Google Map
    private var map: GoogleMap? = null
    private var placeMarker: Marker? = null

    var withMemberId = ""

    companion object {
        private const val LOG_TAG = "SendLocationFragment"
        private const val FRAG_TAG_MAP = "SendLocationMap"
        private const val ZOOM_LEVEL = 16f
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        iSendLocationListener = try {
            context as ISendLocationListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement SendLocationFragment!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSendLocationBinding.inflate(inflater, container, false)
        val root: View = binding.root
        // The map fragment is added once. After a configuration change the restored one is reused.
        var mapFragment = childFragmentManager.findFragmentByTag(FRAG_TAG_MAP) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction()
                .replace(R.id.mapFrame, mapFragment, FRAG_TAG_MAP)
                .commit()
        }
        mapFragment!!.getMapAsync { googleMap ->
            map = googleMap
            updateMap()
        }
        binding.btnSendCurrent.setOnClickListener(this)
        // 0,0 means no stored location, so there is nothing to send.
        binding.btnSendCurrent.isEnabled = hasLocation()
        return root
    }

    override fun onResume() {
        super.onResume()
        iSendLocationListener?.setTitle(Utilities.getLocalizedString(context, R.string.share_location))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
        placeMarker = null
        _binding = null
    }

    private fun hasLocation(): Boolean {
        return auth.geoLat != 0.0 || auth.geoLng != 0.0
    }

    private fun updateMap() {
        // The previous marker is removed so at most one marker is on the map.
        placeMarker?.remove()
        placeMarker = null
        if (!hasLocation()) return
        map?.let {
            val current = LatLng(auth.geoLat, auth.geoLng)
            it.moveCamera(CameraUpdateFactory.newLatLngZoom(current, ZOOM_LEVEL))
            placeMarker = it.addMarker(MarkerOptions().position(current))
            placeMarker?.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSendCurrent -> sendCurrentLocation()
        }
    }

    /**
     * Sends the location into the conversation as a message (msgType 6 with the geo media), then
     * hands the host what EnotesThreadFrag.onSendLocation reads: the media object with its geo
     * coordinates, and the enoteId the server gave the message.
     */
    private fun sendCurrentLocation() {
        if (!hasLocation()) return
        val geo = JSONObject()
        geo.put("lat", auth.geoLat)
        geo.put("lng", auth.geoLng)
        val media = JSONObject()
        media.put("geo", geo)
        val json = JSONObject()
        json.put("toMemberId", withMemberId)
        json.put("message", "")
        json.put("photosList", "")
        json.put("msgType", 6)
        json.put("media", media)
        json.put("sendingTime", Date().time.toString())
        VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.POST, "messages", json, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    if (status != 1) return
                    val locationJson = JSONObject()
                    locationJson.put("media", media)
                    locationJson.put("enoteId", jsonObject.optInt("enoteId"))
                    iSendLocationListener?.onSendLocation(locationJson)
                }
            })
    }
}
