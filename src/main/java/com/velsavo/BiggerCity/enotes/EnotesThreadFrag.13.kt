package com.velsavo.BiggerCity.enotes

import android.os.Build
import android.text.Html
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener,
    AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {

    private var _binding: FragmentEnoteThreadBinding? = null
    internal lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener //thread frag controller listener
    var enoteItem = EnoteItem() //our conversation enote item
    internal var adapter: EnoteThreadAdapter? = null


    // caches up to the 20 newest messages of this conversation
    private fun  cachePage() {
        // Group chats are never cached, so only one-to-one threads get a stored page.
        if (groupChat) return
        val data = JSONArray()
        adapter?.let {
            // Walks the adapter items in descending order so the newest are written first and the
            // 20 kept are the newest.
            for (item in it.data.sortedDescending()) {
                // Only messages the server has given an id, or sends that failed, are cached.
                // Items still being sent are skipped until they get an id or fail.
                if (item.enoteId > 0 || item.sendingFailed) {
                    data.put(JSONObject().apply {
                        put("enoteId", item.enoteId)
                        put("memberId", item.memberId)
                        put("frMemberId", item.frMemberId)
                        put("frUsername", item.frUsername)
                        put("frIndexPhoto", item.frIndexPhoto)
                        put("frOnlineStatusId", item.frOnlineStatusId)
                        // The registration age comes from the conversation item, not from each
                        // message, so every cached row carries the same value.
                        put("frRegAge", enoteItem.regAge)
                        put("folder", item.folder)
                        put("message", item.message)
                        put("url", item.url)
                        put("subDate", item.rawDate)
                        put("msgType", item.msgType)
                        put("msgStatus", item.msgStatus)
                        put("rr", item.rr)
                        put("sendingFailed", item.sendingFailed)
                        put("sendingTime", item.sendingTime)
                        put("groupId", item.groupId)
                        put("statusId", item.statusId)
                        put("frMuted", item.frMuted)
                        put("userBanned", item.userBanned)
                        put("reactTypes", item.reactTypes)
                        put("reactTotal", item.reactTotal)
                        put("vReact", item.vReact)
                        put("enoteMsgId", item.enoteMsgId)
                        // Photos are stored as a JSON string holding an array, not as a nested
                        // array. Whatever reads the cache has to parse this field a second time.
                        put("photos", JSONArray().apply {
                            val arraySize = item.photos?.size ?: 0
                            for (i in 0 until arraySize) {
                                put(JSONObject().apply {
                                    put("photoId", item.photos!![i].mediaId)
                                    put("filename", item.photos!![i].filename)
                                    put("t", item.photos!![i].token)
                                })
                            }
                        }.toString())
                        // Only the first media entry is kept. A null or empty media list still
                        // writes an empty object, so the "media" key is always present.
                        put("media", JSONObject().apply {
                            item.media?.let {media ->
                                if (media.isNotEmpty()) {
                                    media[0].let {
                                        put("filename", it.filename)
                                        put("geo", JSONObject().apply {
                                            put("lat", it.geo.latitude)
                                            put("lng", it.geo.longitude)
                                        })
                                        put("t", it.token)
                                        put("url", it.url)
                                    }
                                }
                            }
                        })
                        // A failed image send (type 3 or 15) keeps its scaled bytes as Base64 in
                        // the cache. Without them there is nothing to resend after the page is
                        // reloaded.
                        if (item.sendingFailed && (item.msgType == 3 || item.msgType == 15)) {
                            item.sendingImage?.scaledImageArray?.let {
                                // Flag 0 is Base64.DEFAULT, which wraps the output with line
                                // breaks. The reader must decode with a mode that accepts them.
                                val base64String = Base64.encodeToString(it, 0)
                                put("imageData", base64String)
                            }
                        }
                        // A failed audio send (type 5) keeps its bytes and file name for the same
                        // reason. It is written only when the audio array is present.
                        if (item.sendingFailed && item.msgType == 5 && item.sendingImage?.audioArray != null) {
                            item.sendingImage!!.audioArray?.let {
                                val base64String = Base64.encodeToString(it, 0)
                                put("audioData", base64String)
                                put("audioFilename", item.sendingImage!!.audioFilename)
                            }
                        }
                    })
                }

                // Stops after 20 cached rows. Skipped items do not count toward the limit.
                if (data.length() == 20) {
                    break
                }
            }
        }
        // If nothing qualified, the cache is not written at all, so any page stored earlier stays
        // as it was.
        if (data.length() > 0) {
            BcDatabaseHelper(context, this).setCachedPage(memberId, enoteItem.memberId.toInt(), data.toString())
        }
    }

    override fun getParentWidth(): Int {
        return if (_binding != null) {
            // Bubbles take 70% of the list width, capped at 600dp. For example, a 1080px list at
            // density 2.625 gives min(756, 1575) = 756px.
            min((binding.recyclerMessages.width * 0.7).toInt(), Utilities.dpToPx(600))
        } else {
            // Once the view binding is released there is no list to measure, so a fixed 200dp is
            // returned instead.
            Utilities.dpToPx(200)
        }
    }

    override val bindingRoot: View?
        get() {
            return _binding?.root
        }

    private fun displayPurchaseCoins() {
        // Does nothing unless the fragment is hosted by MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).openPurchaseCoins(null, 4)
        }
    }

    override fun onGiftSentClick() {
        val adCustomBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        adCustomBuilder.setTitle(Utilities.getLocalizedString(context, R.string.gift))
        adCustomBuilder.setMessage( String.format(Utilities.getLocalizedString(context, R.string.sender_info), enoteItem.username))
            .setPositiveButton(
                Utilities.getLocalizedString(context, R.string.ok)
            ) { _, _ ->
            }
            .setNeutralButton(Utilities.getLocalizedString(context, R.string.wallet)) { dialog, which -> iEnoteThreadFragListener.openWallet() }
        val alertDialog = adCustomBuilder.create()
        // The dialog closes only through its buttons. OK just dismisses it, and the neutral button
        // opens the wallet.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    override fun onGiftReceivedClick(giftCode: String) {
        // Checks the gift's current state before showing anything. The redeem request is sent only
        // from the accept button of the status-0 dialog.
        val callUrl = "gifts/$giftCode/validate"

        VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.GET, callUrl, null,
                false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, extraArgs: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, extraArgs)
                // Only status 1 is handled. Any other status shows no dialog here.
                if (status == 1) {

                    var alertMask: String = String.format(Utilities.getLocalizedString(context, R.string.gift_from_mask), enoteItem.username)

                    // A missing giftId falls back to 0, so the text is looked up under
                    // "gift_desc_0".
                    var giftId = try {
                        jsonObject.getInt("giftId")
                    } catch (e: JSONException) {
                       0

                    }
                    var descriptionHtml: String = String.format(
                            Utilities.getLocalizedString(context,
                                    context!!.resources.getIdentifier("gift_desc_$giftId", "string", context!!.packageName)
                            ), enoteItem.username)

                    // A missing statusId becomes -1, which matches no branch below, so no dialog
                    // appears.
                    val statusId = try {
                        jsonObject.getInt("statusId")
                    } catch (e: JSONException) {
                        -1
                    }

                    when (statusId) {
                        0 -> {

                            // The gift description is shown in bold, followed by three line breaks
                            // and the status text.
                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>" +
                                    Utilities.getLocalizedString(context, R.string.gift_status_0)

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            // From API 24 the flagged fromHtml is used. Older versions only have
                            // the deprecated single-argument form, so the same dialog is built
                            // twice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.accept)) { dialog, which -> onGiftAcceptedClick(giftCode) }
                                        .setNegativeButton(Utilities.getLocalizedString(context, R.string.close)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.accept)) { dialog, which -> onGiftAcceptedClick(giftCode) }
                                        .setNegativeButton(Utilities.getLocalizedString(context, R.string.close)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()

                        }
                        1 -> {

                            // The redeemed timestamp is optional. If it is missing or does not
                            // parse, the current date is shown instead.
                            val redeemedUtc = try {
                                jsonObject.getString("redeemed")
                            } catch (e: JSONException) {
                                null
                            }

                            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                            var redeemedDate = Date()
                            try {
                                if (redeemedUtc != null) {
                                    redeemedDate = df.parse(redeemedUtc)
                                }
                            } catch (e: ParseException) {
                            }
                            // Formats the date with the default locale, for example "March 05
                            // 2024".
                            val sdf = SimpleDateFormat("MMMM dd yyyy")
                            val expiredString = String.format(Utilities.getLocalizedString(context, R.string.gift_status_1), sdf.format(redeemedDate))

                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>$expiredString"

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        }
                        2 -> {

                            // Same fallback as the redeemed branch: a missing or unparseable
                            // expiry date shows the current date.
                            val expiredUtc = try {
                                jsonObject.getString("expired")
                            } catch (e: JSONException) {
                                null
                            }

                            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                            var expiredDate = Date()
                            try {
                                if (expiredUtc != null) {
                                    expiredDate = df.parse(expiredUtc)
                                }
                            } catch (e: ParseException) {
                            }
                            val sdf = SimpleDateFormat("MMMM dd yyyy")
                            val expiredString = String.format(Utilities.getLocalizedString(context, R.string.gift_status_2), sdf.format(expiredDate))

                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>$expiredString"

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        }

                    }

                }
            }
        })
    }

    fun onGiftAcceptedClick(giftCode: String) {

        val callUrl = "gifts/$giftCode/redeem"

        VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.POST, callUrl, null,
                false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray,extraArgs: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, extraArgs)
                if (status == 1) {

                    // Stored credentials change only when both memLevel and tokens are present.
                    // Otherwise only the confirmation alert below is shown.
                    if (jsonObject.has("memLevel") and jsonObject.has("tokens")) {

                        val authentication = Authentication(context)

                        // Each field falls back to the value already stored, so a missing or
                        // mistyped key leaves that credential unchanged instead of clearing it.
                        val newMemLevel = try {
                            jsonObject.getInt("memLevel")
                        } catch (e: JSONException) {
                            authentication.memberLevel
                        }
                        authentication.memberLevel = newMemLevel
                        val tokens: JSONObject
                        // A tokens value that is not an object becomes an empty object. Every
                        // token lookup then fails and keeps its stored value.
                        tokens = try {
                            jsonObject.getJSONObject("tokens")
                        } catch (e: JSONException) {
                            JSONObject()
                        }
                        val newJwt = try {
                            tokens.getString("jwt")
                        } catch (e: JSONException) {
                            authentication.jwt
                        }
                        authentication.jwt = newJwt
                        val newJwtExpiry = try {
                            tokens.getInt("jwtExpSecs")
                        } catch (e: JSONException) {
                            authentication.jwtExpSecs
                        }
                        authentication.jwtExpSecs = newJwtExpiry
                        val newXsrf = try {
                            tokens.getString("xsrf")
                        } catch (e: JSONException) {
                            authentication.xsrf
                        }
                        authentication.xsrf = newXsrf
                        val newWsat = try {
                            tokens.getString("wsat")
                        } catch (e: JSONException) {
                            authentication.wsat
                        }
                        authentication.wsat = newWsat

                    }

                    // Shown on every successful redeem, whether or not the credentials were
                    // updated.
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.gift_redeemed), false)

                }
            }
        })
    }

}
