/*
 * Shows a member's or an event module's videos as a pager and lets the viewer react to, view,
 * describe, delete and upload them. onCreateView fetches the list from the REST API into
 * videoArray and then adds a VideoPagerFrag to videoFragHook. openVideo pushes a VideoFrag over it
 * for single playback. Both children call back through IVideoListener, and the callbacks read and
 * mutate the shared videoArray and selectedIndex, so the two must stay in step. moduleId, memberId
 * and filename must be set before onCreateView, because the fetch reads them there. On close, the
 * host gets onCloseVideo with mediaChanged and, only if it was changed, the reaction model.
 */
package com.velsavo.BiggerCity.video

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentVideoContainerBinding
import com.velsavo.BiggerCity.dialogs.fragments.MediaDescriptionDialogFragment
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageFilePath
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.File
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces of its own children, the reaction popup, the transcoder and
 * the description dialog, so every one of them reports back here and the results land in the one
 * videoArray.
 */
open class VideoFragContainer : BaseFragment(), IVideoListener, ReactionView.IReactionListener, VideoTranscodeListener, MediaDescriptionDialogFragment.IMediaDescDialogListener {
    // UI
    private var _binding: FragmentVideoContainerBinding? = null
    /**
     * Throws once _binding is null after onDestroyView, so network callbacks check isAdded or
     * _binding before touching the view.
     */
    private val binding get() = _binding!!

    // Objects / Variables
    lateinit var ctx: Context
    /**
     * Source of the viewer's memberId, memberLevel, camLock and username for the ownership,
     * capture and upload checks.
     */
    lateinit var auth: Authentication
    /**
     * Host callback, obtained by casting the attaching context, so the host activity must
     * implement IVideoFragContainer.
     */
    var iVideoFragContainer: IVideoFragContainer? = null
    /**
     * Index into videoArray of the video on screen. getVideoList and pageChanged write it, and the
     * reaction, description and security handlers read it when their responses arrive.
     */
    var selectedIndex = 0 // Selected index of a video
    /**
     * Number of entries in the last fetched list; zero triggers the empty-album alert.
     */
    var videoCount = 0 // Video Count
    /**
     * A value above zero switches the list and delete endpoints to the event module URLs and makes
     * isEventModuleMedia true.
     */
    var moduleId = 0 // Used for Events
    /**
     * Owner of the album being shown, compared with auth.memberId for ownership and for
     * screen-capture blocking.
     */
    var memberId = 0 // Selected MemberId
    /**
     * When true, isUserOwnedVideo reports false even for the viewer's own album.
     */
    var profilePreview = false
    /**
     * Becomes true after a successful delete or upload and is handed to onCloseVideo.
     */
    var mediaChanged = false // Passed back when the container closes
    /**
     * Compared with each item's thumbnail while parsing; the matching item becomes the first page.
     */
    var filename = "" // Thumbnail of the video to select initially

    // Set when the default launcher is a Google one
    private var googleDevice = false
    /**
     * Read only in onResume, where it gates FLAG_SECURE.
     */
    var dsc = false // Prevent Screen Capture

    // Video Array Lists
    var videoArray = ArrayList<ProfileMediaModel>()
    /**
     * Passed to the first VideoPagerFrag only, then reset to false.
     */
    var displayThumbs = false
    var enoteVideo = false
    /**
     * Optional. It is seeded from the initially selected video, updated when that video gets a
     * reaction, and returned on close only if its changed flag is set.
     */
    var mediaReactionModel: MediaReactionModel? = null

    companion object {
        private const val LOG_TAG = "VideoFragContainer"
        private const val FRAG_TAG_VIDEO_PAGER = "VideoPagerFrag"
        private const val FRAG_TAG_VIDEO = "VideoFrag"

        private const val FRAG_UPGRADE_DIALOG = "UpgradeDialog"
        private const val FRAG_MEDIA_DESC_DIALOG = "MediaDescriptionDialogFragment"
        private const val FRAG_TAG_REACTIONS = "ReactionsDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enoteVideo = false
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager attaches the returned root.
        _binding = FragmentVideoContainerBinding.inflate(inflater, container, false)
        val root = binding.root

        // The request starts here and the pager is added only in its response, so videoFragHook
        // stays empty until the server answers.
        getVideoList()

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so late callbacks see null and skip view work instead of throwing through
        // binding.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored first, because the getContext override returns ctx and Authentication below uses
        // it.
        ctx = context
        auth = Authentication(context)

        // Theme for Android 9 and Higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) activity?.setTheme(R.style.MediaTheme)

        // Attach
        iVideoFragContainer = try {
            // Rethrows with a message naming the context when the host does not implement
            // IVideoFragContainer, so attaching fails at once.
            context as IVideoFragContainer
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement VideoFragContainer!")
        }
    }

    override fun onResume() {
        // Switches the status bar to black while the container is visible; onPause restores
        // statusBarTint.
        if (activity is MainActivity) (activity as MainActivity).setStatusBarColor(R.color.black)
        super.onResume()
        // Blocks screenshots only when dsc is set, the album is not the viewer's own and the
        // viewer's memberLevel is not 255; all three must hold.
        if (dsc && memberId != auth.memberId && auth.memberLevel != 255)
            activity?.let { it.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE) }
    }

    override fun onPause() {
        // The secure flag is cleared on every pause whatever set it, so it does not carry over to
        // the next screen.
        super.onPause()
        if (activity is MainActivity) (activity as MainActivity).setStatusBarColor(R.color.statusBarTint)
        activity?.let {
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun onBackPressed() {
        // With the pager on top, back closes the whole container. With a VideoFrag on top, back
        // only pops it to reveal the pager.
        if (childFragmentManager.findFragmentById(R.id.videoFragHook) is VideoPagerFrag) {
            // Reset Theme to Brand for Android 9 and Higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) context.setTheme(R.style.BcpiTheme)
            var videoReactionModel: MediaReactionModel? = null
            // The model is forwarded only if a reaction changed it. Otherwise null is sent, and so
            // is it when no model was supplied.
            if (mediaReactionModel != null && mediaReactionModel!!.changed) videoReactionModel = mediaReactionModel
            videoReactionModel?.let { iVideoFragContainer?.onCloseVideo(it, mediaChanged) } ?: iVideoFragContainer?.onCloseVideo(null, mediaChanged)
        } else {
            // Pops the VideoFrag added by openVideo, which was added with addToBackStack.
            childFragmentManager.popBackStack()
        }
    }

    // VideoPagerFrag
    override fun pageChanged(index: Int) {
        // The bound check guards a stale selectedIndex after the list shrank, so the old flag is
        // cleared only if that entry still exists.
        if (selectedIndex < videoArray.size) videoArray[selectedIndex].selected = false
        selectedIndex = index
        videoArray[index].selected = true
    }

    override fun openVideo() {
        // Adds rather than replaces, so the pager stays underneath and a back press reveals it
        // again. The four fade animations cover enter, exit, pop-enter and pop-exit.
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            val videoFrag = VideoFrag()
            // VideoFrag is told which entry to play; it reads the entry itself from the shared
            // list.
            videoFrag.selectedIndex = selectedIndex
            add(R.id.videoFragHook, videoFrag).addToBackStack(FRAG_TAG_VIDEO)
            commit()
        }
    }

    override fun displayReactions() {
        // Opens the reactions list for the video currently selected, keyed by its mediaId as a
        // string.
        ReactionsDialogFragment.newInstance(videoArray[selectedIndex].mediaId.toString(), "2").show(childFragmentManager, FRAG_TAG_REACTIONS)
    }

    override fun sendReaction(reactionModel: ReactionModel, id: Int) {
        // Body of the reaction POST: the chosen reaction's id, the literal item type "2" and the
        // target id the caller passed.
        val json = JSONObject().apply {
            put("reactType", reactionModel.id)
            put("itemType", "2")
            put("itemId", id)
        }

        // Skip Cache
        VolleyCache.enableSkip(-1)
        // Vibrate
        Utilities.playReactionVibrate(context)
        // The response handler reads selectedIndex when the answer arrives, not when the request
        // was sent.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "reactions", json, false, true, object : VolleyResponseHandler() {
            // Runs after the network round trip, when the fragment may already be detached; the
            // isAdded check then drops the result.
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                // Validate
                if (!isAdded) return
                // On success the server's reaction state replaces the local one. Missing keys fall
                // back to -1 for vReact, an empty string for reactTypes and 0 for reactTotal.
                if (status == 1) {
                    videoArray[selectedIndex].vReact = try {
                        jsonObject.getInt("vReact")
                    } catch (e: JSONException) {
                        -1
                    }
                    videoArray[selectedIndex].reactTypes = try {
                        jsonObject.getString("reactTypes")
                    } catch (e: JSONException) {
                        ""
                    }
                    videoArray[selectedIndex].reactTotal = try {
                        jsonObject.getInt("reactTotal")
                    } catch (e: JSONException) {
                        0
                    }

                    // Whichever child is currently in videoFragHook redraws its reaction counts
                    // from the updated entry.
                    when (val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)) {
                        is VideoPagerFrag -> {
                            frag.updateReactionDetail()
                        }
                        is VideoFrag -> {
                            frag.updateReactionDetail()
                        }
                    }

                    // Update Reaction Type
                    mediaReactionModel?.let {
                        // The tracked model is updated only when the reacted video is the one it
                        // was seeded from, and changed is set so onBackPressed passes it back.
                        if (selectedIndex == it.mediaIndex) {
                            it.changed = true
                            it.vReact = videoArray[selectedIndex].vReact
                            it.reactTypes = videoArray[selectedIndex].reactTypes
                            it.reactTotal = videoArray[selectedIndex].reactTotal
                        }
                    }
                } else {
                    // On failure the button reverts to the unchanged stored vReact, undoing the
                    // optimistic highlight.
                    when (val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)) {
                        is VideoPagerFrag -> {
                            frag.updateReactionButton(videoArray[selectedIndex].vReact, false)
                        }
                        is VideoFrag -> {
                            frag.updateReactionButton(videoArray[selectedIndex].vReact, false)
                        }
                    }
                }
            }
        })
    }

    private fun getVideoList() {
        // For example, moduleId 7 and memberId 12 give "events/module/7/12/videos"; moduleId 0
        // gives "users/12/videos".
        val url = if (moduleId > 0) "events/module/$moduleId/$memberId/videos" else "users/$memberId/videos"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                //Validate
                if (!isAdded) return
                if (status == 1) {
                    // A fresh list replaces the old one, so children holding the previous instance
                    // from getVideoArrayList see no further edits.
                    videoArray = ArrayList()
                    videoCount = jsonArray.length()

                    // Display Alert Message
                    if (videoCount == 0) {
                        // The alert cannot be dismissed by touching outside it; its OK button
                        // closes the container with no reaction model and mediaChanged false.
                        // Parsing still continues, and an empty pager is added behind it.
                        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                                .setMessage(getLocalizedString(context, R.string.profile_owner_no_videos))
                                .setPositiveButton(getLocalizedString(context, R.string.ok)) { _, _ -> iVideoFragContainer?.onCloseVideo(null, false) }
                                .create()
                                .apply {
                                    setCanceledOnTouchOutside(false)
                                    show()
                                }
                    }

                    // Parse, create a Media List
                    var selectedVideo = -1
                    for (i in 0 until jsonArray.length()) {
                        // An unreadable entry becomes an empty object, so every field below takes
                        // its default and the entry is still listed.
                        val json = try {
                            jsonArray.getJSONObject(i)
                        } catch (e: JSONException) {
                            JSONObject()
                        }

                        val model = ProfileMediaModel().apply {
                            // Missing IDs default to 0, and the same defaulting pattern is used
                            // for each field below.
                            mediaId = try {
                                json.getInt("videoId")
                            } catch (e: JSONException) {
                                0
                            }

                            // Inside apply, a bare filename is the model's own field. The
                            // container's filename needs the qualified this@VideoFragContainer, as
                            // on the match line.
                            filename = try {
                                json.getString("thumbnail")
                            } catch (e: JSONException) {
                                ""
                            }

                            filenameStub = try {
                                json.getString("filenameStub")
                            } catch (e: JSONException) {
                                ""
                            }

                            // If several entries match, each match overwrites selectedVideo, so
                            // the last matching index becomes the start page.
                            if (filename == this@VideoFragContainer.filename) selectedVideo = i

                            desc = try {
                                json.getString("description")
                            } catch (e: JSONException) {
                                ""
                            }

                            views = try {
                                json.getInt("numViews")
                            } catch (e: JSONException) {
                                0
                            }

                            x = try {
                                json.getString("x")
                            } catch (e: JSONException) {
                                ""
                            }

                            token = try {
                                json.getString("t")
                            } catch (e: JSONException) {
                                ""
                            }

                            securityId = try {
                                json.getInt("securityId")
                            } catch (e: JSONException) {
                                0
                            }

                            // Defaults to true when the key is absent, unlike the other fields,
                            // which default to empty or zero.
                            canChangeSec = try {
                                json.getBoolean("ccs")
                            } catch (e: JSONException) {
                                true
                            }

                            reactTypes = try {
                                json.getString("reactTypes")
                            } catch (e: JSONException) {
                                ""
                            }

                            reactTotal = try {
                                json.getInt("reactTotal")
                            } catch (e: JSONException) {
                                0
                            }

                            // -1 is the same fallback that sendReaction uses when vReact is
                            // missing.
                            vReact = try {
                                json.getInt("vReact")
                            } catch (e: JSONException) {
                                -1
                            }

                            // Compared against selectedVideo as it stands after this entry, so a
                            // match marks this entry as selected.
                            selected = i == selectedVideo
                        }
                        videoArray.add(model)

                        // Reaction
                        mediaReactionModel?.let {
                            // Only the initially selected video seeds the reaction model, and
                            // mediaIndex records which entry it tracks.
                            if (selectedVideo == i) {
                                it.mediaIndex = selectedVideo
                                it.vReact = model.vReact
                                it.reactTypes = model.reactTypes
                                it.reactTotal = model.reactTotal
                            }
                        }
                    }

                    // When no thumbnail matched, selectedVideo stays -1 and the pager opens on the
                    // first video; a match at index 3 opens page 3.
                    selectedIndex = if (selectedVideo < 0) 0 else selectedVideo

                    // Fragments
                    childFragmentManager.beginTransaction().apply {
                        // The pager gets its start page and the one-time displayThumbs value
                        // before it is added; the container flag is then reset.
                        val frag = VideoPagerFrag()
                        frag.selectedIndex = selectedIndex
                        frag.displayThumbs = displayThumbs
                        displayThumbs = false

                        add(R.id.videoFragHook, frag).addToBackStack(FRAG_TAG_VIDEO_PAGER)
                        // Allows the commit even if the response arrives after the state was
                        // saved, which a plain commit would reject with IllegalStateException.
                        commitAllowingStateLoss()
                    }
                }
            }
        })
    }

    override fun getParentLayout(): RelativeLayout {
        // Delegates to the visible child. With neither child present, a new unattached
        // RelativeLayout is returned, so callers always get a non-null layout.
        return when (val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)) {
            is VideoPagerFrag -> frag.getParentLayout()
            is VideoFrag -> frag.getParentLayout()
            else -> RelativeLayout(context)
        }
    }

    override fun getButtonLayout(index: Int): RelativeLayout {
        return when (val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)) {
            is VideoPagerFrag -> frag.getButtonLayout(index)
            is VideoFrag -> frag.getButtonLayout()
            else -> RelativeLayout(context)
        }
    }

    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        // A null selection is ignored. Otherwise it is routed to the visible child, and the index
        // is dropped for VideoFrag.
        if (reactionModel == null) return

        when (val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)) {
            is VideoPagerFrag -> {
                frag.didSelectReaction(reactionModel, index, id)
            }
            is VideoFrag -> {
                frag.didSelectReaction(reactionModel, id)
            }
        }
    }

    override fun createReactionView(reactions: ArrayList<ReactionModel>) {
        // Display Reactions
        try {
            // A NullPointerException while building the popup is swallowed; the controller timeout
            // below is still updated.
            ReactionView().createReactionView(context, this, reactions, -1, videoArray[selectedIndex].mediaId)
        } catch (e: NullPointerException) {
        }
        (childFragmentManager.findFragmentById(R.id.videoFragHook) as? VideoFrag)?.updateControllerTimeout(false)
    }

    override fun playerVisibilityChanged(visibility: Int) {
        // Only the single-video VideoFrag reacts to visibility changes; the pager ignores them.
        if (childFragmentManager.findFragmentById(R.id.videoFragHook) is VideoFrag) {
            (childFragmentManager.findFragmentById(R.id.videoFragHook) as VideoFrag).playerVisibilityChanged(visibility)
        }
    }

    private val isTablet: Boolean
        get() = resources.getBoolean(R.bool.isTablet)

    // View Log
    override fun updateViewLog(index: Int) {
        // For example, memberId 12 and mediaId 40 give "users/12/videos/40". This uses the user
        // path even when moduleId is set.
        val url = "users/" + memberId + "/videos/" + videoArray[index].mediaId

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, null, true, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                // Validate
                if (status == 1) {
                    // The view count is updated only when the response carries "views"; otherwise
                    // the old count stays. The handler has no isAdded check, but it touches only
                    // the list.
                    try {
                        val views = jsonObject.getInt("views")
                        videoArray[index].views = views
                    } catch (e: JSONException) {
                    }
                }
            }
        })
    }

    override fun isUserOwnedVideo(): Boolean {
        // Ownership needs both a matching member and no preview mode, so a preview of one's own
        // album behaves as another member's.
        return memberId == auth.memberId && !profilePreview
    }

    override fun deleteVideo(index: Int, videoId: Int) {
        // Skip Cache
        VolleyCache.enableSkip(-1)

        // For example, moduleId 7 and videoId 40 give "events/module/7/videos/40"; otherwise
        // "user/videos/album/40".
        val url = if (moduleId > 0) "events/module/$moduleId/videos/$videoId" else "user/videos/album/$videoId"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                if (status == 1) {
                    // Marked before removal so the host refreshes on close, even if the last video
                    // was deleted.
                    mediaChanged = true
                    // index must still point at the same entry as when the request was sent,
                    // because removal happens by position when the response arrives.
                    videoArray.removeAt(index)

                    // With videos left, the pager moves to the neighbour: deleting index 2 of 3
                    // leaves size 2, so nextIndex is 1, while deleting index 0 keeps 0. With none
                    // left, onBackPressed runs and closes the container.
                    if (videoArray.size > 0) {
                        // We deleted the Last Media Item, Decrement the frag screen
                        val nextIndex = if (index == videoArray.size) index - 1 else index

                        val frag = childFragmentManager.findFragmentById(R.id.videoFragHook)
                        // Only the pager is told; a VideoFrag on top is not updated here.
                        if (frag is VideoPagerFrag) frag.videoDeleted(index, nextIndex)
                    } else {
                        // All videos deleted, close the container
                        onBackPressed()
                    }
                }
            }
        })
    }

    // Upload a Video
    override fun displayUploadVideoDialog(imageView: ImageView?) {
        // Check Member Level
        if (auth.memberLevel < 20) {
            // Members whose level is below 20 get the upgrade prompt instead of the upload menu.
            showUpgradeDialog()
            return
        }

        // Check if our ImageView is Null, prevent crash
        val ivView = imageView ?: return

        // Check Permission
        if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            // Camera, plus storage below Android 10, must already be granted to reach the menu. If
            // the system wants a rationale for any of them or for audio, an explanation alert is
            // shown and nothing is requested.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Show Alert for request Permission
                if (activity != null) {
                    // The alert needs the activity as its context, hence the null check.
                    Utilities.displayPermissionAlert(activity as Context?, getLocalizedString(context, R.string.and_storage_perm_app_desc))
                }
            } else {
                // Request Permission
                // Store ImageView
                uploadImageView = ivView
                // Storage is requested only below Android 10, matching the check above; audio and
                // camera are always requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    requestMultiplePermissions.launch(arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA))
                } else {
                    requestMultiplePermissions.launch(arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA))
                }
            }
        } else {
            // All needed permissions are held, so the upload options appear as a popup anchored to
            // the view.
            val menu = PopupMenu(context, ivView)
            // Members with camLock get a different menu resource, which may omit options that the
            // click handler below handles.
            if (auth.camLock) {
                menu.menuInflater.inflate(R.menu.menu_videos_upload_camlock, menu.menu)
            } else {
                menu.menuInflater.inflate(R.menu.menu_videos_upload, menu.menu)
            }
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menuTakeVideo -> {
                        // ACTION_MAIN and ACTION_PICK serve only as markers here, telling getVideo
                        // whether to record or to pick from the album. Both first pass the
                        // server's limit precheck.
                        performVideoPreCheck(Intent.ACTION_MAIN)
                    }
                    R.id.menuVideoAlbum -> {
                        performVideoPreCheck(Intent.ACTION_PICK)
                    }
                    R.id.menuGuidelines -> {
                        iVideoFragContainer?.openHelp("https://www.host.example/app/terms/community#profile_album")
                    }
                }
                // Returns true for every item, so the click always counts as handled.
                true
            }
            menu.show()
        }
    }

    /**
     * Registered in a property initializer, so it exists before the fragment starts, as
     * registerForActivityResult requires. A single denied permission stops the flow silently,
     * while an empty result map leaves granted true.
     */
    private val requestMultiplePermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        var granted = true
        for (entry in permissions.entries) if (!entry.value) granted = false

        // Re-enters displayUploadVideoDialog with the saved view, which now passes the permission
        // check and shows the menu.
        if (granted) displayUploadVideoDialog(uploadImageView)
    }

    // Permissions
    var uploadImageView: ImageView? = null

    /**
     * Asks the server whether one more video may be added before any camera or picker opens. The
     * null checksum, size and duration mean the file itself is not described.
     */
    private fun performVideoPreCheck(action: String) {
        // Check Limit
        val json = JSONObject().apply {
            put("checksum", JSONObject.NULL)
            put("size", JSONObject.NULL)
            put("duration", JSONObject.NULL)
        }
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/videos/album/precheck", json, false, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                if (status == 1) {
                    // Approved, so the capture or picker flow for the chosen action starts.
                    getVideo(action)
                } else if (status == Globals.MAX_LIMIT_REACHED.VIDEOS) {
                    // The limit details default to the generic video type and zero counts when the
                    // server omits them.
                    var type = try {
                        jsonObject.getInt("type")
                    } catch (e: JSONException) {
                        Globals.LIMIT_REACHED_TYPE.VIDEOS
                    }

                    val count = try {
                        jsonObject.getInt("count")
                    } catch (e: JSONException) {
                        0
                    }

                    val limit = try {
                        jsonObject.getInt("limit")
                    } catch (e: JSONException) {
                        0
                    }

                    val upgrade = try {
                        jsonObject.getInt("upgrade")
                    } catch (e: JSONException) {
                        0
                    }

                    // Max Media Reached, Display Limit ALert
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, auth.username, object : LimitReachedResponseHandler() {
                        // Retry goes straight to getVideo without asking the precheck again.
                        override fun retryCallback() {
                            getVideo(action)
                        }

                        override fun upgradeCallback() {
                            showUpgradeDialog()
                        }

                        // The manage option has no action in this container.
                        override fun manageCallback() {}
                    })
                }
            }
        })
    }

    /**
     * Handles a recording. On a device with a Google launcher, the camera's returned data URI is
     * used. Otherwise the file path prepared in getVideo is used, so that path must be written
     * before launch.
     */
    private val videoNewLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    if (activity != null) {
                        val videoTranscode = if (googleDevice && intent != null && intent.data != null) {
                            val contentUri = intent.data
                            // The true flag passed here differs from the album launcher, which
                            // passes false. The fragment is the transcode listener, so completion
                            // arrives in videoUploadComplete.
                            VideoTranscode(requireActivity(), contentUri!!.path, contentUri, true, this)
                        } else {
                            VideoTranscode(requireActivity(), mCurrentMediaPath, Uri.parse(mCurrentMediaPath), true, this)
                        }
                        // Upload proceeds from the description dialog that VideoTranscode shows,
                        // not directly from here.
                        videoTranscode.displayDescDialog(layoutInflater)
                    }
                }
            }

    /**
     * Holds "file:" plus the absolute path of the file the camera should write to. It is cleared
     * on the album path.
     */
    private var mCurrentMediaPath = ""

    internal fun getVideo(action: String) {
        if (action == Intent.ACTION_MAIN) {
            // Check whether the default launcher is a Google one
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            // Resolves the default home activity; its package decides how the capture result is
            // read back.
            val resolveInfo = context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)

            // True only when the resolved launcher package name contains "com.google.android"; no
            // resolution gives false.
            googleDevice = resolveInfo != null && (resolveInfo.activityInfo?.packageName?.contains("com.google.android") ?: false)

            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // Caps recordings at 300 seconds, the standard MediaStore duration extra, and asks for
            // the quality value 1.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300)
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

            // Ensure that there's a camera activity to handle the intent
            if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
                if (googleDevice) {
                    // No EXTRA_OUTPUT is set on this path, so the recording's location comes back
                    // in the result intent.
                    videoNewLauncher.launch(takeVideoIntent)
                } else {
                    var videoFile: File? = null
                    try {
                        // If creating the file throws, videoFile stays null and the capture is
                        // skipped below.
                        videoFile = Utilities.createVideoFile(context)
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        ex.printStackTrace()
                    }

                    // Continue only if the File was successfully created
                    videoFile?.let {
                        // The file is exposed through the app's FileProvider authority, because
                        // the camera app cannot write to a raw file path it does not own.
                        val videoURI = FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", it)
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI)
                        // The capture intent is checked again for a handler, now with the output
                        // extra set.
                        if (takeVideoIntent.resolveActivity(context.packageManager) != null) videoNewLauncher.launch(takeVideoIntent)
                    }
                }
            }
        } else if (action == Intent.ACTION_PICK) {
            // Cleared so a stale capture path cannot leak into the album flow.
            mCurrentMediaPath = ""
            try {
                // Tries the gallery pick first; if no activity handles ACTION_PICK, the
                // ActivityNotFoundException falls back to a generic GET_CONTENT chooser for video.
                val getIntent = Intent(Intent.ACTION_PICK, null).apply {
                    type = "video/*"
                }
                videoExistingLauncher.launch(getIntent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent().apply {
                    this.action = Intent.ACTION_GET_CONTENT
                    type = "video/*"
                }
                videoExistingLauncher.launch(intent)
            }
        }
    }

    private val videoExistingLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val intent = result.data
                    // Needs a returned URI; a cancelled pick or a missing URI does nothing.
                    if (activity != null && intent != null && intent.data != null) {
                        // Display the description dialog for the chosen video
                        val pathUri = intent.data!!
                        // The URI is turned into a file path for the transcoder, and the URI is
                        // passed along as well.
                        val path = ImageFilePath.getPath(context, pathUri)
                        val videoTranscode = VideoTranscode(requireActivity(), path, pathUri, false, this)
                        videoTranscode.displayDescDialog(layoutInflater)
                    }
                }
            }

    override fun videoUploadComplete() {
        // The list is not refetched here; the change is only flagged for the host when the
        // container closes.
        mediaChanged = true

        // Our binding can be null when we exit the video...
        _binding?.let {
            Snackbar.make(binding.root, getLocalizedString(context, R.string.video_uploaded), Snackbar.LENGTH_LONG).show()
        }
    }

    fun showUpgradeDialog() {
        // Only a MainActivity host can show the upgrade dialog; other hosts get nothing.
        if (activity is MainActivity) (activity as MainActivity).showUpgradeDialog()
    }

    override fun displayVideoDescDialog() {
        // The dialog reads the text through getDesc and saves it through setDesc, both bound to
        // selectedIndex.
        MediaDescriptionDialogFragment().show(childFragmentManager, FRAG_MEDIA_DESC_DIALOG)
    }

    override fun getDesc(): String {
        // Returns the description of the video selected when the dialog asks.
        return videoArray[selectedIndex].desc
    }

    /**
     * Posts the description and security level together. Local values change only after the server
     * accepts them, so a failed request leaves videoArray untouched.
     */
    private fun updateVideo(desc: String, securityId: Int) {
        val json = JSONObject().apply {
            put("securityId", securityId)
            put("description", desc)
        }

        // Skip Cache
        VolleyCache.enableSkip(-1)
        // For example, mediaId 40 gives "user/videos/album/40/update".
        val url = "user/videos/album/" + videoArray[selectedIndex].mediaId + "/update"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, json, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                // Validate Binding
                if (_binding == null) return

                if (status == 1) {
                    // Check Description
                    if (desc != videoArray[selectedIndex].desc) {
                        videoArray[selectedIndex].desc = desc
                        Snackbar.make(binding.root, getLocalizedString(context, R.string.photo_desc_updated), Snackbar.LENGTH_SHORT).show()
                    }

                    // Security
                    if (securityId != videoArray[selectedIndex].securityId) {
                        videoArray[selectedIndex].securityId = securityId
                        Snackbar.make(binding.root, getLocalizedString(context, R.string.photo_perms_updated), Snackbar.LENGTH_SHORT).show()
                    }

                    // Check for Pager
                    (childFragmentManager.findFragmentById(R.id.videoFragHook) as? VideoPagerFrag)?.updateVideoDesc(videoArray[selectedIndex])
                }
            }
        })
    }

    override fun setDesc(desc: String) {
        // Resubmits the current security level unchanged, so only the description is edited.
        updateVideo(desc, videoArray[selectedIndex].securityId)
    }

    override fun displayVideoNotFound() {
        // The third argument false is passed on to Utilities.displayAlert.
        Utilities.displayAlert(context, getLocalizedString(context, R.string.video_not_found), false)
    }

    override fun getContext(): Context {
        // Overrides Fragment.getContext to return ctx, so it is non-null after attach and keeps
        // returning the stored context after detach.
        return ctx
    }

    override fun getNavBarHeight(): Int {
        // Always 0; this container reports no navigation bar height to its children.
        return 0
    }

    override fun getVideoArrayList(): ArrayList<ProfileMediaModel> {
        // Returns the live list, not a copy, so the children's changes to selected flags and
        // counts are visible here.
        return videoArray
    }

    override fun isEventModuleMedia(): Boolean {
        // Same moduleId test that chooses the event module endpoints.
        return moduleId > 0
    }

}
