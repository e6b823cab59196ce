/*
 * Shows, in a bottom sheet, the reactions belonging to selectedCitizen, loaded 20 at a time from
 * the users/reactions endpoint and appended to likesArray, which the LikesAdapter shares. onAttach
 * requires the host context to implement ILikesFragment; onCreateView fills the header and fires
 * the first load, and a scroll listener asks for further pages until a short page sets endOfList.
 * The updatingList flag keeps at most one request in flight. Clicks on the header or a row hand
 * navigation to the host and dismiss the sheet, clearing informDialogClosing first so onDismiss
 * does not also report likesDialogClosing.
 */
package com.velsavo.BiggerCity.reactions

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.LikesAdapter
import com.velsavo.BiggerCity.buzz.ActivityModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentLikesBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM_ONLINE_STATUS_ID = "onlineStatusId"
private const val ARG_PARAM_MEMBER_ID = "memberId"
private const val ARG_PARAM_INDEX_PHOTO = "indexPhoto"
private const val ARG_PARAM_USERNAME = "username"

class LikesFragment : BottomSheetDialogFragment(), LikesAdapter.LikesListener, View.OnClickListener {
    /**
     * Set once a page returns fewer than 20 rows; afterwards the scroll listener stops requesting,
     * though populateLikes itself does not check it.
     */
    private var endOfList = false
    /**
     * Same list instance handed to LikesAdapter, so appending here and then notifying is how rows
     * appear; its size is the skip offset of the next request.
     */
    var likesArray: ArrayList<LikesModel> = ArrayList()
    /**
     * True while a request is outstanding; populateLikes returns at once while it is set, and only
     * the response handler clears it.
     */
    private var updatingList = false
    var mLayoutManager: NpaLinearLayoutManager? = null
    private var adapter: LikesAdapter? = null
    /**
     * Set in onAttach and returned by the getContext override, so context is non-null here but
     * throws UninitializedPropertyAccessException if read before attach.
     */
    private lateinit var ctx: Context
    private lateinit var iLikesFragment: ILikesFragment

    /**
     * Together with position, passed unchanged to the host's displayProfile when the header is
     * tapped.
     */
    var citizensStatsArray: ArrayList<ProfileStatsModel> = ArrayList()
    private lateinit var auth: Authentication

    /**
     * Whose reactions are listed: memberId builds the request URL and username, onlineStatusId and
     * indexPhoto fill the header, so it must be set before the view is created.
     */
    var selectedCitizen: CitizensThumbsModel = CitizensThumbsModel()
    var position = 0

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, which is why the response handler tests _binding first.
     */
    var _binding: FragmentLikesBinding? = null
    private val binding get() = _binding!!

    /**
     * Cleared just before dismissing for navigation so onDismiss skips likesDialogClosing; the
     * close button leaves it true, so the host is told.
     */
    var informDialogClosing = true

    /**
     * The quoted 'Z' is matched as a literal character, not read as a zone, so the format's
     * time zone is set to UTC.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Throws a ClassCastException naming the context when the host does not implement
     * ILikesFragment, so a wrong host fails on attach rather than on the first click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        try {
            iLikesFragment = context as ILikesFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement ILikesFragment!")
        }
    }

    /**
     * Overrides Fragment.getContext to return ctx as non-null, which lets the code below pass
     * context without null checks.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a plain BottomSheetDialog with this fragment's theme; the anonymous subclass
     * overrides nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = object : BottomSheetDialog(requireContext(), theme) {
        }
        return dialog
    }

    /**
     * Runs for every dismissal of the dialog; the host is told only when informDialogClosing is
     * still true.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (informDialogClosing) iLikesFragment.likesDialogClosing()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentLikesBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.layoutHeader.tvUsernameTitle.text = selectedCitizen.username
        binding.layoutHeader.tvUsernameTitle.setTextColor(ContextCompat.getColor(context, R.color.bc_blue))

        // Only STATUS_RECENT and STATUS_ONLINE show the status dot, tinted with SRC_IN; every
        // other value hides it.
        val onlineStatusId = selectedCitizen.onlineStatusId
        when (onlineStatusId) {
            Globals.STATUS_RECENT -> {
                // recent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        context.getColor(R.color.colorOnlineRecent),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
                } else {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        context.resources.getColor(R.color.colorOnlineRecent),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
                }
            }
            Globals.STATUS_ONLINE -> {
                // online
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        context.getColor(R.color.colorOnlineGreen),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
                } else {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        context.resources.getColor(R.color.colorOnlineGreen),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
                }
            }
            else -> binding.layoutHeader.ivOnlineStatus.visibility = View.GONE
        }

        // Sets the no-photo image as the default and loads it through Utilities.loadImage, then
        // sets the URL to null before any real thumbnail is requested.
        binding.layoutHeader.ivProfilePic.setDefaultImageResId(R.drawable.no_photo_52)
        val icon = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.no_photo_52
        )
        Utilities.loadImage(icon, binding.layoutHeader.ivProfilePic)

        binding.layoutHeader.ivProfilePic.setImageUrl(
            null,
            BiggerCitySingleton.getInstance(context).imageLoader
        )
        // A thumbnail is requested only for a non-empty indexPhoto; the error image falls back to
        // the same placeholder if that load fails.
        if (selectedCitizen.indexPhoto.isNotEmpty()) {
            binding.layoutHeader.ivProfilePic.setErrorImageResId(R.drawable.no_photo_52)
            val indexThumbUrl = Utilities.getIndexThumb(selectedCitizen.indexPhoto)

            binding.layoutHeader.ivProfilePic.setImageUrl(
                indexThumbUrl,
                BiggerCitySingleton.getInstance(
                    context
                ).imageLoader
            )
        }

        // Vertical list layout; the scroll listener below reads this manager's counts.
        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager?.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerLikes.addItemDecoration(
            DividerItemDecoration(
                context,
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.divider
                ),
                16
            )
        )
        binding.recyclerLikes.itemAnimator = DefaultItemAnimator()
        binding.recyclerLikes.layoutManager = mLayoutManager
        // On downward scrolls, loads the next page once the visible rows reach 80% of the loaded
        // count: with 20 rows, 6 visible and the first at index 10, 16 >= 16 triggers a request;
        // repeated calls during that request return at once in populateLikes.
        binding.recyclerLikes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLayoutManager
                if (dy > 0 && layoutManager != null) {
                    val visibleItemCount: Int = layoutManager.childCount
                    val totalItemCount: Int = layoutManager.itemCount
                    val pastVisibleItems: Int = layoutManager.findFirstVisibleItemPosition()
                    if (!endOfList && visibleItemCount + pastVisibleItems >= 0.8 * totalItemCount) {
                        populateLikes()
                    }
                }
            }
        })

        // The close icon and the header row share the onClick handler below.
        binding.ivClose.setOnClickListener(this)
        binding.layoutHeader.layoutMessageHeader.setOnClickListener(this)

        // First page; later pages come only from the scroll listener.
        populateLikes()

        return view
    }

    /**
     * In landscape, expands the sheet fully instead of leaving it in its default state;
     * view.parent is the sheet container that carries the BottomSheetBehavior.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val parent: View = view.parent as View
            val bottomSheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from<View>(parent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Dropping the binding lets pending responses detect the destroyed view through _binding and
     * skip their UI work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Requests the next page, using the current list size as the skip; e.g. memberId 42 with 20
     * rows loaded gives users/reactions/42?top=20&skip=20.
     */
    private fun populateLikes() {
        // The guard set here is cleared at the end of onResponse, so two overlapping calls cannot
        // both send the same skip offset.
        if (updatingList) return
        updatingList = true
        val count = 20
        val skip = "&skip=" + likesArray.size
        var url = "users/reactions/"
        url += selectedCitizen.memberId
        url += "?top=$count$skip"

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            url,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // A response arriving after onDestroyView is dropped without parsing or
                    // touching the list.
                    if (_binding == null) return
                    // Status 1 is the success case; any other status adds nothing to the list.
                    if (status == 1) { // success
                        // A page shorter than the requested 20 marks the end: e.g. 13 rows sets
                        // endOfList, so the scroll listener stops asking.
                        if (jsonArray.length() == 0 || jsonArray.length() < 20) endOfList = true

                        // parse it!
                        for (i in 0 until jsonArray.length()) {
                            // An element that is not an object becomes an empty one, so its row is
                            // still added with every field at its default.
                            val jsonObj =
                                try {
                                    jsonArray.getJSONObject(i)
                                } catch (e1: JSONException) {
                                    JSONObject()
                                }
                            val likesModel = LikesModel()
                            // Each key is read in its own try, so a missing or mistyped value
                            // defaults only that field to 0, an empty string or false.
                            likesModel.memberId = try {
                                jsonObj.getInt("memberId")
                            } catch (e: JSONException) {
                                0
                            }
                            likesModel.username = try {
                                jsonObj.getString("username")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.indexPhoto = try {
                                jsonObj.getString("indexPhoto")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.onlineStatusId = try {
                                jsonObj.getInt("onlineStatusId")
                            } catch (e: JSONException) {
                                0
                            }
                            likesModel.reactType = try {
                                jsonObj.getInt("reactType")
                            } catch (e: JSONException) {
                                0
                            }
                            // A missing subDate leaves the LikesModel default (its creation time);
                            // a present but unparseable one becomes the epoch, Date(0).
                            try {
                                val subDate = jsonObj.getString("subDate")
                                try {
                                    likesModel.subDate = format.parse(subDate)
                                } catch (e: ParseException) {
                                    likesModel.subDate = Date(0)
                                }
                            } catch (e: JSONException) {
                                // do nothing
                            }


                            // The nested item describes what was reacted to; without it all
                            // likeItem fields keep their defaults, and likeClicked treats the row
                            // as type 0 with an empty actionKey, so a tap does nothing.
                            val subscriptionItem =
                                try {
                                    jsonObj.getJSONObject("item")
                                } catch (e1: JSONException) {
                                    JSONObject()
                                }

                            likesModel.likeItem.type = try {
                                subscriptionItem.getInt("type")
                            } catch (e: JSONException) {
                                0
                            }

                            likesModel.likeItem.id = try {
                                subscriptionItem.getInt("id")
                            } catch (e: JSONException) {
                                0
                            }
                            likesModel.likeItem.actionKey = try {
                                subscriptionItem.getString("actionKey")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.postId = try {
                                subscriptionItem.getInt("postId")
                            } catch (e: JSONException) {
                                0
                            }
                            likesModel.likeItem.displayData = try {
                                subscriptionItem.getString("displayData")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.thumbnail = try {
                                subscriptionItem.getString("thumbnail")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.t = try {
                                subscriptionItem.getString("t")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.isIndex = try {
                                subscriptionItem.getBoolean("isIndex")
                            } catch (e: JSONException) {
                                false
                            }
                            likesModel.likeItem.folder = try {
                                subscriptionItem.getString("folder")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.question = try {
                                subscriptionItem.getString("question")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.title = try {
                                subscriptionItem.getString("title")
                            } catch (e: JSONException) {
                                ""
                            }
                            likesModel.likeItem.mediaType = try {
                                subscriptionItem.getInt("mediaType")
                            } catch (e: JSONException) {
                                0
                            }
                            likesArray.add(likesModel)
                        }
                        // The adapter is built once per view; later pages only notify the rows
                        // just added.
                        if (binding.recyclerLikes.adapter == null) {
                            adapter = LikesAdapter(context, likesArray, this@LikesFragment)
                            binding.recyclerLikes.adapter = adapter
                        } else {
                            // The start index is the new size minus this page: 20 rows plus a page
                            // of 13 gives size 33, so rows 20 to 32 are announced.
                            adapter?.notifyItemRangeInserted(likesArray.size - jsonArray.length(), jsonArray.length())
                        }
                    }
                    // Cleared after both success and failure statuses so the next scroll can
                    // request again.
                    updatingList = false
                }
            }
        )

    }

    /**
     * Header taps hand the citizen to displayProfile with fragmentName "likes", trackView true,
     * the other flags false and eventModuleId 0, then dismiss without reporting
     * likesDialogClosing; ivClose dismisses with the flag unchanged.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutMessageHeader, R.id.layoutHeader -> {
                iLikesFragment.displayProfile(
                    citizensStatsArray,
                    selectedCitizen,
                    position,
                    "likes",
                    true,
                    false,
                    false,
                    0
                )
                informDialogClosing = false
                dismiss()
            }
            R.id.ivClose -> dismiss()
        }
    }

    /**
     * Dispatches on likeItem.type: 6 opens the forum post when postId > 0 and leaves the sheet
     * open, 5 opens polls, 0 opens an event or activity when actionKey is non-empty, 1 shows a
     * photo and 2 a video; any other type does nothing. Each branch that dismisses clears
     * informDialogClosing first.
     */
    override fun likeClicked(likeModel: LikesModel) {
        val type = likeModel.likeItem.type
        if (type == 6) {
            if (likeModel.likeItem.postId > 0) {
                iLikesFragment.viewForumPost(likeModel.likeItem.postId)
            }
        } else if (likeModel.likeItem.type == 5) {
            iLikesFragment.openPolls()
            informDialogClosing = false
            dismiss()
        } else if (likeModel.likeItem.type == 0) {
            if (likeModel.likeItem.actionKey.isNotEmpty()) {
                val activityItem = ActivityModel()
                activityItem.actionKey = likeModel.likeItem.actionKey
                activityItem.displayData = likeModel.likeItem.displayData

                // createActionDetail parses actionKey and displayData; a positive id for an A1006
                // key opens that event by id and name, otherwise the activity opens by
                // likeItem.id.
                val actionDetail = Utilities
                    .createActionDetail(
                        likeModel.likeItem.actionKey,
                        likeModel.likeItem.displayData,
                        "",
                        0,
                        context
                    )
                if (actionDetail.id > 0 && likeModel.likeItem.actionKey.contains("A1006")) {
                    iLikesFragment.viewEvent(actionDetail.id, actionDetail.name, "")
                    informDialogClosing = false
                    dismiss()
                } else {
                    iLikesFragment.viewActivity(likeModel.likeItem.id.toString())
                    informDialogClosing = false
                    dismiss()
                }
            }
        } else if (likeModel.likeItem.type == 1) {
            // isIndex picks the INDEX or PROFILE photo type; the item's thumbnail is passed as the
            // file name, with auth.memberId, no thumbs and an empty photo list.
            if (likeModel.likeItem.isIndex) {
                iLikesFragment.displayPhoto(
                    Globals.PhotoType.INDEX,
                    likeModel.likeItem.thumbnail,
                    auth.memberId,
                    0,
                    false,
                    false,
                    ArrayList(),
                    null,
                    false
                )
            } else {
                iLikesFragment.displayPhoto(
                    Globals.PhotoType.PROFILE,
                    likeModel.likeItem.thumbnail,
                    auth.memberId,
                    0,
                    false,
                    false,
                    ArrayList(),
                    null,
                    false
                )
            }
            informDialogClosing = false
            dismiss()
        } else if (likeModel.likeItem.type == 2) {
            // The item's thumbnail is passed as the video file name, with auth.memberId and every
            // other option off, zero or null.
            iLikesFragment.displayVideo(
                likeModel.likeItem.thumbnail,
                auth.memberId,
                false,
                0, null,
                0,
                false,
                false
            )
            informDialogClosing = false
            dismiss()
        }

    }

    companion object {
        private const val LOG_TAG = "LikesFragment"
    }
}
