/*
 * Lets the user pick up to photoLimit photos from a server-side list that loads in pages as the
 * grid scrolls. The caller sets the public fields such as query, title and photoLimit before
 * showing it. The parent fragment must implement IEnotePrivatePhotoListener. The adapter reports
 * picks through onPhotoAdded/onPhotoRemoved/canAdd, which keep selectedArray and the "n / limit"
 * label in step. Positive builds a "filename?mediaId|..." string from selectedArray and passes it
 * to the parent.
 */
package com.velsavo.BiggerCity.enotes

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnotePrivatePhotoAdapter
import com.velsavo.BiggerCity.databinding.DialogEnotePhotoBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotePhotoDialogFragment : DialogFragment(), EnotePrivatePhotoAdapter.IPrivatePhotoAdapter {

    companion object {
        private const val LOG_TAG = "EnotePhotoDialogFragment"
    }

    private var _binding: DialogEnotePhotoBinding? = null
    /**
     * Valid only from onCreateDialog until onDestroyView; late network replies must check _binding
     * first.
     */
    private val binding get() = _binding!!

    lateinit var ctx: Context
    /**
     * Returns the context stored in onAttach, so calling it before attach throws because ctx is
     * lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    private var mLayoutManager: NpaGridLayoutManager? = null
    var adapter: EnotePrivatePhotoAdapter? = null
    var selectedFlirtPosition = 0
    /**
     * If filled before showing, no fetch or scroll paging is set up. During loading it is replaced
     * by each newly fetched page.
     */
    var photoArray = ArrayList<ProfileMediaModel>()
    var selectedArray = ArrayList<ProfileMediaModel>()
    var photoLimit = 5
    var headerText = ""
    /**
     * Request path prefix; "?top=..." is appended straight after it. A non-empty query also lets
     * Positive send with nothing selected.
     */
    var query = ""
    var sfw = 1
    var title = ""
    /**
     * Guards against a second request while one is in flight.
     */
    var populatingPhotos = false
    var endOfList = false
    var replying = false
    private var iEnotePrivatePhotoListener: IEnotePrivatePhotoListener? = null
    private var thumbsPerPage = 50
    private var dialog: AlertDialog? = null
    var positiveBtnResId: Int = R.string.send

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
        // A null parentFragment yields a null listener; a parent of the wrong type fails with a
        // clearer message.
        iEnotePrivatePhotoListener = try {
            val listener = parentFragment as IEnotePrivatePhotoListener?
            listener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnotePrivatePhotoListener")
        }
    }

    interface IEnotePrivatePhotoListener {
        fun sendPrivatePhotos(photoString: String, selectedPhotos: ArrayList<ProfileMediaModel>)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogEnotePhotoBinding.inflate(LayoutInflater.from(context))

        updateSelectedCount()

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(title)
        // Null handlers here, with real ones set on show, keep the dialog open after a click; the
        // built-in handling would dismiss it.
        builder.setPositiveButton(Utilities.getLocalizedString(context, positiveBtnResId), null)
        builder.setNegativeButton(
            R.string.cancel
        ) { _, _ -> }
        builder.setNeutralButton(Utilities.getLocalizedString(context, R.string.reset), null)
        builder.setView(binding.root)

        dialog = builder.create()
        dialog?.setCanceledOnTouchOutside(false)

        dialog?.setOnShowListener { dialogInterface: DialogInterface? ->
            dialog
                ?.getButton(AlertDialog.BUTTON_NEUTRAL)
                ?.setOnClickListener { v: View? ->
                    adapter?.clearSelected()
                    // Fresh list, while the adapter clears its own marks, so the counter drops to
                    // "0 / limit".
                    selectedArray = ArrayList()
                    updateSelectedCount()
                }

            dialog
                ?.getButton(AlertDialog.BUTTON_POSITIVE)
                ?.setOnClickListener { v: View? ->
                    val photoString: String = createPhotoString()
                    // With nothing selected and an empty query the click does nothing and the
                    // dialog stays open.
                    if (photoString.isNotEmpty() || query.isNotEmpty()) {
                        iEnotePrivatePhotoListener?.sendPrivatePhotos(photoString, selectedArray)
                        dismiss()
                    }
                }
        }

        mLayoutManager = NpaGridLayoutManager(context, 4)
        binding.recyclerPrivatePhoto.layoutManager = mLayoutManager

        if (photoArray.isEmpty()) {
            binding.progressBar.visibility = View.VISIBLE
            binding.recyclerPrivatePhoto.visibility = View.INVISIBLE

            bindPhotos()

            binding.recyclerPrivatePhoto.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 0) {
                        if (mLayoutManager != null) {
                            val visibleItemCount = mLayoutManager!!.childCount
                            val totalItemCount = mLayoutManager!!.itemCount
                            val firstVisibleItemPosition = mLayoutManager!!.findFirstVisibleItemPosition()
                            // Only while scrolling down: with 50 items, 8 visible and the first at
                            // 36, 44 >= 40 triggers the next page.
                            if (!endOfList && visibleItemCount + firstVisibleItemPosition >= totalItemCount * .80) {
                                bindPhotos()
                            }
                        }
                    }
                }
            })
        } else {
            binding.progressBar.visibility = View.INVISIBLE
            binding.recyclerPrivatePhoto.visibility = View.VISIBLE
        }

        binding.tvHeader.text = headerText

        return dialog!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        if (query.isEmpty()) {
            // Rebuilt on every resume when query is empty, so paging's skip count starts from
            // photoArray's size.
            adapter = EnotePrivatePhotoAdapter(context, photoArray, this)
            binding.recyclerPrivatePhoto.adapter = adapter
        }
    }

    private fun bindPhotos() {
        if (populatingPhotos)
            return

        populatingPhotos = true

        val topQuery = "?top=$thumbsPerPage"
        // Example: an adapter holding 50 items with sfw 1 gives query + "?top=50&skip=50&sfw=1".
        // Without an adapter, skip is left out.
        val skipQuery = adapter?.itemCount?.let { "&skip=$it" } ?: ""
        var fullQueryString = query + topQuery + skipQuery
        if (sfw > 0)
            fullQueryString += "&sfw=1"

        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET, fullQueryString, null, silentError = true,
            displayNetError = true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, `object`: JSONObject, array: JSONArray, obj: JSONObject?) {
                    super.onResponse(status, `object`, array, obj)
                    // Cleared before the binding check so a later scroll can fetch again even if
                    // this reply is dropped.
                    populatingPhotos = false

                    // Need to check this as onResponse may be
                    // called after binding is null
                    if (_binding == null) return

                    if (status == 1) {
                        photoArray = ArrayList()
                        if (array.length() == 0) {
                            // An empty page shows the error only if nothing was loaded before;
                            // otherwise it just marks the end.
                            if (adapter == null || adapter?.itemCount == 0) {
                                binding.tvError.visibility = View.VISIBLE
                                binding.tvSelectedCount.visibility = View.INVISIBLE
                                binding.recyclerPrivatePhoto.visibility = View.INVISIBLE
                                binding.progressBar.visibility = View.INVISIBLE
                            }
                            endOfList = true
                        } else {
                            photoArray = ArrayList()
                            for (i in 0 until array.length()) {
                                var photoObj: JSONObject? = null
                                // A malformed entry becomes an empty object and is still added as
                                // a photo.
                                photoObj = try {
                                    array.getJSONObject(i)
                                } catch (ignored: JSONException) {
                                    JSONObject()
                                }
                                val photo = ProfileMediaModel()
                                // The current selection is passed in along with the JSON.
                                photo.storeData(photoObj, selectedArray)
                                photoArray.add(photo)
                            }
                            // The first page creates the adapter and swaps the spinner for the
                            // grid; later pages are appended.
                            if (adapter == null) {
                                adapter = EnotePrivatePhotoAdapter(context, photoArray, this@EnotePhotoDialogFragment)
                                binding.recyclerPrivatePhoto.adapter = adapter
                                binding.progressBar.visibility = View.INVISIBLE
                                binding.recyclerPrivatePhoto.visibility = View.VISIBLE
                            } else {
                                adapter?.appendPhotos(photoArray)
                            }
                        }
                    } else {
                        // A non-success status hides the grid and shows the error, even if earlier
                        // pages had loaded.
                        binding.tvError.visibility = View.VISIBLE
                        binding.tvSelectedCount.visibility = View.INVISIBLE
                        binding.recyclerPrivatePhoto.visibility = View.INVISIBLE
                        binding.progressBar.visibility = View.INVISIBLE
                    }
                }
            })
    }

    private fun updateSelectedCount() {
        if (_binding == null)
            return

        // E.g. 3 picks with limit 5 shows "3 / 5".
        val countString = selectedArray.size.toString() + " / " + photoLimit
        binding.tvSelectedCount.text = countString
    }

    /**
     * Two picks give "a.jpg?11|b.jpg?12". The result is empty when there is no adapter or no
     * selection.
     */
    private fun createPhotoString(): String {
        var photoString = ""
        if (adapter != null) {
            for (i in selectedArray.indices) {
                if (i > 0)
                    photoString += "|"

                val fileName = selectedArray[i].filename
                val mediaId = selectedArray[i].mediaId
                photoString += "$fileName?$mediaId"
            }
        }

        return photoString
    }

    override fun onPhotoAdded(profilePhoto: ProfileMediaModel) {
        selectedArray.add(profilePhoto)

        updateSelectedCount()
    }

    override fun onPhotoRemoved(profilePhoto: ProfileMediaModel) {
        // Matches by filename and removes only the first match.
        var toDelete: ProfileMediaModel? = null
        for (model in selectedArray) {
            if (model.filename == profilePhoto.filename) {
                toDelete = model
                break
            }
        }

        if (toDelete != null) {
            selectedArray.remove(toDelete)
        }

        updateSelectedCount()
    }

    override fun canAdd(): Boolean {
        // The adapter asks before adding; at 5 of 5 it returns false.
        return selectedArray.size < photoLimit
    }
}
