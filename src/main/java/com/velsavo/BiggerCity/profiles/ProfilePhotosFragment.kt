/*
 * Shows a member's photos full screen and, for the owner, lets them upload, delete, re-caption,
 * change visibility or promote a photo to the profile photo, all through REST calls. photoType
 * must be set before onCreate. In refreshScreen, INDEX and COVER load one image into ivPhoto, the
 * ENOTE types page through the photoArray handed in, EPHEMERAL_PHOTO fetches a single timed photo,
 * and every other type fetches the album list. photoArray and selectedIndex are the shared state
 * read by the pager adapter, the thumbnail strip, the reaction controls and the caption. Closing
 * goes through onBackPressed, which reports changes and mediaReactionModel to the host.
 */
package com.velsavo.BiggerCity.profiles

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.android.volley.VolleyError
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.ThumbnailAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentProfilePhotosBinding
import com.velsavo.BiggerCity.dialogs.fragments.MediaDescriptionDialogFragment
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.ortiz.touchview.TouchImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own listener for the reaction picker, the zoomable image views, thumbnail taps and
 * the description dialog, so those components call back into the methods below with photoArray and
 * selectedIndex as their shared context.
 */
open class ProfilePhotosFragment : BaseFragment(), View.OnClickListener, ReactionView.IReactionListener,
    TouchImageView.ITouchImageViewListener, ThumbnailAdapter.ThumbnailListener,
    MediaDescriptionDialogFragment.IMediaDescDialogListener {

    /**
     * Assigned in onCreateView and nulled in onDestroyView; asynchronous callbacks test this field
     * before touching views because network answers can arrive after the view is gone.
     */
    var _binding: FragmentProfilePhotosBinding? = null
    /**
     * Non-null accessor that throws outside the onCreateView to onDestroyView window, so it is
     * safe only on paths already guarded by a _binding check or running while the view exists.
     */
    val binding get() = _binding!!

    /**
     * Host activity, cast in onAttach; receives onClosePhoto and openHelp calls.
     */
    lateinit var iProfilePhotosFragment: IProfilePhotosFragment
    lateinit var auth: Authentication
    /**
     * Assigned in onAttach and returned by the getContext override, so every context use in this
     * class depends on attach having run first.
     */
    lateinit var ctx: Context

    /**
     * Pager adapter, rebuilt on each load because it keeps the list object it was constructed
     * with.
     */
    private var mTouchAdapter: AdapterImages? = null
    /**
     * Chooses the endpoints, media folders, visible controls and reaction behaviour throughout;
     * onCreate reads it, so it has to be assigned before the fragment is created.
     */
    var photoType: Globals.PhotoType = Globals.PhotoType.PROFILE

    /**
     * Progress dialog shown while an upload runs; postPhoto dismisses it when any response
     * arrives.
     */
    var uploadDialog: AlertDialog? = null
    /**
     * Visibility chooser for a new upload, kept so a list tap can dismiss it before the
     * description dialog opens.
     */
    private var uploadPermsDialog: AlertDialog? = null
    /**
     * Multipart request returned by postPhoto; the loading dialog's cancel button cancels it.
     */
    var uploadRequest: Request<*>? = null

    var isTablet = false
    /**
     * Size given to the navigation-bar spacer views; it comes from navBarHeight, which yields 0.
     */
    private var navBarDim = 0

    var layoutManager: NpaLinearLayoutManager? = null
    /**
     * Camera output file created in getPhoto and read back by the photoNewLauncher callback once
     * the camera returns.
     */
    var photoFile: File? = null
    /**
     * Full media URL, built in onCreate only for INDEX and COVER photos.
     */
    private var imageUrl = ""
    /**
     * For INDEX and COVER the extension is stripped in onCreate; for album lists an exact match
     * against each item's filename selects the starting photo.
     */
    var filename = ""
    var memberId = 0
    /**
     * Position in photoArray of the photo on screen; onPause copies the pager position into it so
     * a later reload can return to the same photo.
     */
    var selectedIndex = 0
    var photoCount = 0
    /**
     * When true, FLAG_SECURE is applied in onResume for viewers who are neither the owner nor at
     * memberLevel 255.
     */
    var dsc = false
    var moduleId = 0

    /**
     * Recomputed in onResume from an empty jwt; onCreateView runs before onResume and so sees the
     * value assigned before the view was created.
     */
    var anonymousViewing = false
    private var validNetwork = false
    /**
     * photoUpdated and profilePhotoChanged are passed back through onClosePhoto so the host knows
     * whether to reload.
     */
    var photoUpdated = false
    var profilePhotoChanged = false
    /**
     * One-shot flag: when set, getPhotoList slides the thumbnail strip open after loading, then
     * clears it.
     */
    var displayThumbs = false

    /**
     * Filename of the photo newly set as profile photo, or empty when the profile photo was
     * deleted; returned through onClosePhoto.
     */
    var newPublicPhotoFilename = ""

    private var uploadedPhoto = false
    /**
     * Built in onCreate with ids 0 to 4 in list order; code indexes it by reaction id
     * (reactions[vReact]), so an id must equal its position.
     */
    lateinit var reactions: ArrayList<ReactionModel>
    /**
     * Each full reload assigns a fresh list; deletion removes items in place, which the pager
     * adapter sees because it holds the same list object.
     */
    var photoArray = ArrayList<ProfileMediaModel>()

    /**
     * Delayed auto show/hide job for the control bars; any manual toggle or close cancels it so a
     * pending job cannot flip the bars back.
     */
    var buttonJob: Job? = null

    var thumbnailAdapter: ThumbnailAdapter? = null

    /**
     * Reaction state of one photo supplied by the host; it is refreshed from loads and reactions
     * and returned on close.
     */
    var mediaReactionModel: MediaReactionModel? = null
    /**
     * Image shown in the confirmation dialog, saved before cropping so a failed or cancelled crop
     * can reopen the same confirmation.
     */
    var confirmationUri: Uri? = null
    var confirmationBitmap: Bitmap? = null

    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Registered in onCreate; the callback routes cropped, original or saved images back into
     * displayConfirmationDialog.
     */
    private var cropImage: ActivityResultLauncher<CropImageContractOptions>? = null

    /**
     * Main-dispatcher scope for uploads; uploadPhoto moves the JPEG compression onto a background
     * dispatcher itself.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    /**
     * Registered in a field initializer, during construction, which meets the Activity Result
     * requirement that launchers be registered before the fragment starts.
     */
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions.entries.all {
            it.value
        }

        // Any denial leaves things as they are; the user can tap upload again.
        if (granted) {
            displayUploadPhotoDialog()
        }
    }

    var profilePreview = false

    //Ephemeral messaging feature
    var enoteId = 0
    /**
     * Countdown for an ephemeral photo; performPreCloseTasks stops it.
     */
    private var ephemeralTimer: CountDownTimer? = null
    /**
     * Milliseconds left, read from the server's "ttl" and overwritten on each tick, so a restarted
     * timer continues from the remaining time.
     */
    private var ephemeralTtl = 0L

    //Full Screen
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateThumbnailList(position, false)
            // onBindViewHolder tags each page image with its position, so the tag lookup finds the
            // image of the selected page; findViewById then matches the view itself because its id
            // is ivPhoto.
            val view = binding.viewPager.findViewWithTag<View>(position)
            val touchImageView: TouchImageView? = view?.findViewById(R.id.ivPhoto)
            touchImageView?.updateWatermark()

            // Assumes position is inside photoArray; the pager's item count comes from the same
            // list.
            updateDesc(photoArray[position].desc)
        }
    }

    /**
     * Returns the context stored in onAttach, so callers get a non-null Context; before attach the
     * lateinit read throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Stores the context and credentials, switches to the media theme and checks that the host
     * implements the callback interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context
        auth = Authentication(context)

        // Applied only on API 28 and up; performPreCloseTasks restores the regular theme under the
        // same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity?.setTheme(R.style.MediaTheme)
        }

        try {
            // A host that does not implement the interface fails at attach time instead of at the
            // first callback.
            iProfilePhotosFragment = context as IProfilePhotosFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ProfilePhotosFragment!")
        }
    }

    /**
     * Builds the reaction list, resets the result flags, prepares the INDEX/COVER URL and
     * registers the activity result launchers, which must happen before the fragment starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: list positions 0 to 4 must equal the ids that the server's vReact and
        // reactTypes values refer to.
        reactions = ArrayList()
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))

        validNetwork = true

        photoCount = 0
        uploadedPhoto = false

        profilePhotoChanged = false
        newPublicPhotoFilename = ""

        // Example: filename "abc.jpg" gives a URL ending in "abc.jpg" and leaves filename as
        // "abc"; "a.b.jpg" becomes "a.b"; a name whose only dot is the first character keeps its
        // extension because indexOf must be above 0.
        if (photoType == Globals.PhotoType.INDEX) {
            imageUrl = VolleyRestClient.mediaUrl("pub/index/") +  filename
            if (filename.indexOf(".") > 0) {
                filename = filename.substring(0, filename.lastIndexOf("."))
            }
            selectedIndex = 0
        } else if (photoType == Globals.PhotoType.COVER) {
            imageUrl = VolleyRestClient.mediaUrl("pub/cover/") +  filename
            if (filename.indexOf(".") > 0) {
                filename = filename.substring(0, filename.lastIndexOf("."))
            }
            selectedIndex = 0
        }
        // A negative arrayIndex means the host has no list slot to update, so the model is dropped
        // and onClosePhoto gets null.
        mediaReactionModel?.let {
            if (it.arrayIndex < 0) {
                mediaReactionModel = null
            }
        }

        // After the camera succeeds, the file written through the FileProvider URI is opened for
        // confirmation; if photoFile is null nothing can be read and an error dialog appears.
        photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    displayConfirmationDialog(
                        FileProvider.getUriForFile(
                            ctx,
                            "com.velsavo.BiggerCity.provider",
                            photoFile!!
                        ), null
                    )
                } else {
                    displayErrorDialog()
                }
            }
        }
        // A picker result with no data passes a null URI, which displayConfirmationDialog turns
        // into the error dialog.
        photoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uri: Uri? = result.data?.data
                displayConfirmationDialog(uri, null)
            }
        }
        // A successful crop with both a URI and a bitmap shows the cropped image; otherwise the
        // original is used. A failed or cancelled crop reopens the confirmation with the values
        // saved before cropping.
        cropImage = registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                val uriContent = result.uriContent
                result.getUriFilePath(ctx)
                val cropBitmap = result.getBitmap(ctx)
                if (cropBitmap != null && uriContent != null) {
                    displayConfirmationDialog(uriContent, cropBitmap)
                } else {
                    displayConfirmationDialog(
                        result.originalUri,
                        result.originalBitmap
                    )
                }
            } else {
                // an error occurred
                result.error
                // If confirmationUri and confirmationBitmap were cleared, both are null and the
                // error dialog appears instead.
                displayConfirmationDialog(confirmationUri, confirmationBitmap)
            }
        }
    }

    /**
     * Inflates the layout, applies window insets, picks single-image or pager mode, sets control
     * visibility from ownership and photoType, and starts the icon bars hidden.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        _binding = FragmentProfilePhotosBinding.inflate(inflater, container, false)
        val view = binding.root

        // Insets are added to the existing padding; for example a 24px top inset over 8px padding
        // gives 32px, and the bottom bar gets the bottom inset plus 8dp.
        if (activity is MainActivity) {
            (activity as MainActivity).windowInsets?.let { insets ->
                binding.layoutTopIcons.run {
                    setPadding(0, insets.top + paddingTop, 0, 0)
                }
                binding.layoutTimer.run {
                    setPadding(0, insets.top + paddingTop, 0, 0)
                }
                binding.layoutBottomIcons.run {
                    setPadding(0, 0, 0, insets.bottom + Utilities.dpToPx(8))
                    // The bottom bar's layout height is increased by the new bottom padding.
                    layoutParams.height += paddingBottom
                }
            }
        }

        // The spinner stays up until a load path hides it.
        binding.pbLoading.visibility = View.VISIBLE

        // The thumbnail toggle stays hidden and inert until a load finds more than one photo.
        binding.ivThumbs.visibility = View.INVISIBLE
        binding.ivThumbs.isClickable = false
        binding.ivThumbs.setOnClickListener(this)

        layoutManager = NpaLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.thumbnailView.visibility = View.INVISIBLE

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Keeps two pages on each side of the current one created and bound.
        binding.viewPager.offscreenPageLimit = 2

        //Full Screen
        if (photoType == Globals.PhotoType.INDEX || photoType == Globals.PhotoType.COVER) {
            //Prevent AdapterImages being used when there's only the profile/cover photo
            binding.ivPhoto.setIvWatermark(binding.ivWatermark)
            // In single-image mode the fragment handles the touch image view's callbacks directly,
            // as it does for pager pages.
            binding.ivPhoto.setInterface(this)
            binding.ivWatermark.visibility = View.VISIBLE
            binding.ivPhoto.visibility = View.VISIBLE
            binding.viewPager.visibility = View.GONE
            binding.thumbnailView.visibility = View.GONE

            binding.ivPhoto.setOnClickListener {
                animateBottomLayout()
            }

            // COVER only refreshes the watermark after 200 ms; INDEX toggles the bottom bar after
            // 1.5 s, sliding the initially hidden icons in. Tapping the photo first cancels this
            // job.
            buttonJob = CoroutineScope(Dispatchers.Main).launch {
                if (photoType != Globals.PhotoType.INDEX) {
                    delay(200)
                    binding.ivPhoto.updateWatermark()
                } else {
                    delay(1500)
                    animateBottomLayout()
                }
            }
        } else {
            // Pager types keep the pager invisible until their data arrives.
            binding.ivPhoto.visibility = View.GONE
            binding.viewPager.visibility = View.INVISIBLE
        }

        binding.ivOwner.setOnClickListener(this)
        binding.ivTrash.setOnClickListener(this)
        binding.ivPerms.setOnClickListener(this)
        binding.ivUpload.setOnClickListener(this)
        binding.layoutBottomIcons.setOnClickListener(this)

        // Owner controls appear only when the logged-in member owns the photos and this is not a
        // preview.
        if ((memberId == auth.memberId && !profilePreview)) {
            // Message and ephemeral photos cannot be managed here, even by their sender, so every
            // owner control and the caption are hidden.
            if (photoType == Globals.PhotoType.ENOTE_PRIVATE || photoType == Globals.PhotoType.ENOTE_PHOTO ||
                photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO || photoType == Globals.PhotoType.EPHEMERAL_PHOTO) {
                binding.ivOwner.visibility = View.INVISIBLE
                binding.ivOwner.isClickable = false
                binding.ivPerms.visibility = View.INVISIBLE
                binding.ivPerms.isClickable = false
                binding.ivUpload.visibility = View.INVISIBLE
                binding.ivUpload.isClickable = false
                binding.ivTrash.visibility = View.INVISIBLE
                binding.ivTrash.isClickable = false

                binding.tvDesc.visibility = View.INVISIBLE
                binding.tvDesc.isClickable = false
            } else if (photoType != Globals.PhotoType.INDEX && photoType != Globals.PhotoType.EVENT_MODULE) {
                binding.ivOwner.visibility = View.VISIBLE
                binding.ivOwner.isClickable = true
                binding.ivPerms.visibility = View.VISIBLE
                binding.ivPerms.isClickable = true
                binding.ivUpload.visibility = View.VISIBLE
                binding.ivUpload.isClickable = true

                binding.ivTrash.visibility = View.INVISIBLE
                binding.ivTrash.isClickable = false

                binding.tvDesc.visibility = View.VISIBLE
                binding.tvDesc.isClickable = true
            } else if (photoType == Globals.PhotoType.INDEX) {
                binding.ivOwner.visibility = View.VISIBLE
                binding.ivOwner.isClickable = true
                binding.ivPerms.visibility = View.INVISIBLE
                binding.ivPerms.isClickable = true
                binding.ivUpload.visibility = View.INVISIBLE
                binding.ivUpload.isClickable = true
                binding.ivTrash.visibility = View.INVISIBLE
                binding.ivTrash.isClickable = false

                binding.tvDesc.visibility = View.VISIBLE
                binding.tvDesc.isClickable = true
            } else if (photoType == Globals.PhotoType.EVENT_MODULE) {
                binding.ivOwner.visibility = View.VISIBLE
                binding.ivOwner.isClickable = true
                binding.ivPerms.visibility = View.GONE
                binding.ivPerms.isClickable = false
                binding.ivUpload.visibility = View.GONE
                binding.ivUpload.isClickable = false
                binding.ivTrash.visibility = View.INVISIBLE
                binding.ivTrash.isClickable = false

                binding.tvDesc.visibility = View.VISIBLE
                binding.tvDesc.isClickable = true
            } else {
                binding.layoutTopIcons.visibility = View.INVISIBLE
                binding.ivOwner.visibility = View.GONE
                binding.ivOwner.isClickable = false
                binding.ivPerms.visibility = View.GONE
                binding.ivPerms.isClickable = false
                binding.ivUpload.visibility = View.GONE
                binding.ivUpload.isClickable = false

                binding.ivTrash.visibility = View.GONE
                binding.ivTrash.isClickable = true

                binding.tvDesc.visibility = View.VISIBLE
                binding.tvDesc.isClickable = false
            }
        } else {
            // Other members, previews: no top controls and a read-only caption.
            binding.layoutTopIcons.visibility = View.INVISIBLE
            binding.ivOwner.visibility = View.GONE
            binding.ivOwner.isClickable = false
            binding.ivPerms.visibility = View.GONE
            binding.ivPerms.isClickable = false
            binding.ivUpload.visibility = View.GONE
            binding.ivUpload.isClickable = false

            binding.ivTrash.visibility = View.GONE
            binding.ivTrash.isClickable = false

            binding.tvDesc.visibility = View.VISIBLE
            binding.tvDesc.isClickable = false
        }

        // Tapping the reaction summary opens the full reaction list; the button itself stays
        // invisible until a load shows it.
        binding.layoutReactionDetails.setOnClickListener(this)
        binding.layoutReactionButton.visibility = View.INVISIBLE
        binding.layoutReactionButton.isClickable = true

        // Long press opens the reaction picker for the selected photo; an empty list or stale
        // index raises an exception, which is swallowed. Returning true consumes the press so the
        // tap handler does not also fire.
        binding.layoutReactionButton.setOnLongClickListener {
            try {
                ReactionView().createReactionView(context, this, reactions, -1, photoArray[selectedIndex].mediaId)
            } catch (e: NullPointerException) {
            } catch (e: IndexOutOfBoundsException) {
            }
            true
        }

        // A tap with no prior reaction sends reaction 0; otherwise it resends the current one,
        // e.g. vReact 2 sends reactions[2] and updateReactionButton shows the empty template right
        // away. The server's reply then stores the new vReact.
        binding.layoutReactionButton.setOnClickListener {
            if (photoArray.isNotEmpty() && selectedIndex < photoArray.size) {
                if (photoArray[selectedIndex].vReact < 0) {
                    didSelectReaction(reactions[0], -1, photoArray[selectedIndex].mediaId)
                } else {
                    didSelectReaction(reactions[photoArray[selectedIndex].vReact], -1, photoArray[selectedIndex].mediaId)
                }
            }
        }

        // Reactions do not apply to message or ephemeral photos or to anonymous viewers; anonymous
        // viewers also lose the bottom bar.
        if (photoType == Globals.PhotoType.ENOTE_PRIVATE || photoType == Globals.PhotoType.ENOTE_PHOTO ||
            photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO || photoType == Globals.PhotoType.EPHEMERAL_PHOTO ||
                anonymousViewing) {
            if (anonymousViewing) {
                binding.layoutBottomIcons.visibility = View.INVISIBLE
            }
            binding.layoutReactionButton.visibility = View.GONE
            binding.layoutReactionDetails.visibility = View.GONE
        }

        // Both bars start off-screen, so the first toggle slides them in.
        val animTop: Animation = AnimationUtils.loadAnimation(context, R.anim.start_slide_out_to_top)
        binding.layoutTopIcons.startAnimation(animTop)
        binding.layoutTopIcons.visibility = View.INVISIBLE
        val animBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.start_slide_out_to_bottom)
        binding.layoutBottomIcons.startAnimation(animBottom)
        binding.layoutBottomIcons.visibility = View.INVISIBLE

        // The owner's caption uses the accent colour and, apart from message photos and the
        // profile photo, is tappable to edit.
        if (memberId == auth.memberId && !profilePreview) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                binding.tvDesc.setTextColor(ctx.getColor(R.color.colorPrimaryLight))
            else
                binding.tvDesc.setTextColor(ctx.resources.getColor(R.color.colorPrimaryLight))

            if (photoType != Globals.PhotoType.ENOTE_PRIVATE && photoType != Globals.PhotoType.ENOTE_PHOTO &&
                photoType != Globals.PhotoType.ENOTE_GROUP_PHOTO && photoType != Globals.PhotoType.INDEX) {

                binding.tvDesc.isClickable = true
                binding.tvDesc.setOnClickListener(this)
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                binding.tvDesc.setTextColor(ctx.getColor(R.color.white))
            else
                binding.tvDesc.setTextColor(ctx.resources.getColor(R.color.white))

            binding.tvDesc.isClickable = false
        }
        binding.tvDesc.setShadowLayer(4f, 2f, 2f, Color.BLACK)

        // navBarHeight always yields 0, so whichever spacer is chosen gets zero size.
        isTablet = resources.getBoolean(R.bool.isTablet)
        navBarDim = navBarHeight

        // Tablets and portrait phones pad the bottom; landscape phones pad the end side.
        if (isTablet || resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            //Device with navigation bar at the bottom.
            binding.navBarPaddingBottom.layoutParams.height = navBarDim
            binding.navBarPaddingEnd.layoutParams.width = 0
        } else {
            //Device with navigation bar at the side.
            binding.navBarPaddingBottom.layoutParams.height = 0
            binding.navBarPaddingEnd.layoutParams.width = navBarDim
        }

        return view
    }

    /**
     * Clearing the binding makes later async callbacks skip their view updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Spacer size used for the navigation bar; always 0.
     */
    private val navBarHeight: Int
        get() = 0

    /**
     * Leaving the app closes another member's ephemeral photo, which also sends the viewed notice
     * in performPreCloseTasks; the sender's own view stays open.
     */
    fun appEnteredBackground() {
        if (memberId != auth.memberId && photoType == Globals.PhotoType.EPHEMERAL_PHOTO) {
            onBackPressed()
        }
    }

    /**
     * Hides the host toolbar, reloads data when needed and blocks screen capture for protected
     * photos.
     */
    override fun onResume() {
        if (activity is MainActivity) {
            (activity as MainActivity).updateToolbarVisibility(View.INVISIBLE, null)
        }
        super.onResume()
        anonymousViewing = auth.jwt.isEmpty()

        binding.thumbnailView.visibility = View.INVISIBLE

        // Reloads on the first resume, when the pager is still not visible, and always for the
        // single-photo and message types. An album whose pager is already showing keeps its loaded
        // list and position.
        if (binding.viewPager.visibility != View.VISIBLE || photoType == Globals.PhotoType.INDEX ||
            photoType == Globals.PhotoType.ENOTE_PRIVATE || photoType == Globals.PhotoType.ENOTE_PHOTO ||
            photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO || photoType == Globals.PhotoType.EPHEMERAL_PHOTO) {
            refreshScreen()
        }

        // FLAG_SECURE blocks screenshots and recording. It applies to another member's ephemeral
        // photo, or to dsc photos seen by a viewer who is neither the owner nor memberLevel 255.
        // onPause and performPreCloseTasks clear it.
        if ((photoType == Globals.PhotoType.EPHEMERAL_PHOTO && memberId != auth.memberId) || (dsc && (memberId != auth.memberId && auth.memberLevel != 255))) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun screenshotDetected() {
        val s = Snackbar.make(
            binding.root,
            Utilities.getLocalizedString(context, R.string.screen_capture_disabled), Snackbar.LENGTH_LONG
        )
        val sv = s.view
        val params = sv.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        sv.layoutParams = params
        s.show()
    }

    /**
     * Saves the pager position for the next reload, restores the status bar tint and lifts the
     * screen-capture block.
     */
    override fun onPause() {
        super.onPause()

        selectedIndex = binding.viewPager.currentItem
        if (activity is MainActivity) {
            (activity as MainActivity).transparentStatusBar(false, R.color.statusBarTint)
        }

        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (binding.thumbnailView.visibility == View.VISIBLE) {
            //Hide Thumbnails on rotation if they're visible
            binding.thumbnailView.visibility = View.INVISIBLE
        }

        // Same spacer choice as onCreateView, redone for the new orientation; the safe calls
        // tolerate spacers without layout params.
        if (isTablet || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            //Device with navigation bar at the bottom.
            binding.navBarPaddingBottom.layoutParams?.height = navBarDim
            binding.navBarPaddingEnd.layoutParams?.width = 0
        } else {
            //Device with navigation bar at the side.
            binding.navBarPaddingBottom.layoutParams?.height = 0
            binding.navBarPaddingEnd.layoutParams?.width = navBarDim
        }
    }

    /**
     * Shared cleanup for every exit: stops the pending bar job and the countdown, reports a viewed
     * ephemeral photo, restores the theme and clears FLAG_SECURE.
     */
    private fun performPreCloseTasks() {
        buttonJob?.cancel()
        buttonJob = null

        stopCountDownTimer()

        // Posts to the ephemeral endpoint only when someone other than the sender actually loaded
        // it; an expired photo leaves photoArray empty, so no call is made. The response is
        // ignored.
        if (memberId != auth.memberId && photoType == Globals.PhotoType.EPHEMERAL_PHOTO && photoArray.isNotEmpty()) {
            VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.POST, "messages/ephoto/$enoteId", null, true, false,
                object : VolleyResponseHandler() {}
            )
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            ctx.setTheme(R.style.BcpiTheme)

        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * Single exit path, used by the system back action, the countdown finish, deletions, the
     * no-photos dialog and backgrounding.
     */
    fun onBackPressed() {
        performPreCloseTasks()
        iProfilePhotosFragment.onClosePhoto(photoUpdated, profilePhotoChanged, newPublicPhotoFilename, mediaReactionModel)
    }

    /**
     * Show/hide toggle for single-image mode, limited to the profile photo and message types for
     * signed-in viewers; COVER and anonymous viewers are left as they are.
     */
    private fun animateBottomLayout() {
        buttonJob?.cancel()
        buttonJob = null

        if (((photoType == Globals.PhotoType.INDEX || photoType == Globals.PhotoType.ENOTE_PRIVATE ||
                photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO || photoType == Globals.PhotoType.ENOTE_PHOTO) &&
                    !anonymousViewing) && _binding != null) {
            // The top icons toggle only for the owner's profile photo, the one single-image case
            // with owner actions.
            if (memberId == auth.memberId && photoType == Globals.PhotoType.INDEX) {
                //Only present to photo owner on profile/index photo
                if (binding.layoutTopIcons.visibility == View.VISIBLE) {
                    val animTop: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top)
                    binding.layoutTopIcons.startAnimation(animTop)
                    binding.layoutTopIcons.visibility = View.INVISIBLE
                } else if (binding.layoutTopIcons.visibility == View.INVISIBLE) {
                    val animTop: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)
                    binding.layoutTopIcons.startAnimation(animTop)
                    binding.layoutTopIcons.visibility = View.VISIBLE
                }
            }

            // The watermark animates opposite to the bar: hiding the bar calls
            // animateWatermark(true), showing it calls animateWatermark(false).
            if (binding.layoutBottomIcons.visibility == View.VISIBLE) {
                val animBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom)
                binding.layoutBottomIcons.startAnimation(animBottom)
                binding.layoutBottomIcons.visibility = View.INVISIBLE
                binding.ivPhoto.animateWatermark(true)
            } else {
                val animBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
                binding.layoutBottomIcons.startAnimation(animBottom)
                binding.layoutBottomIcons.visibility = View.VISIBLE
                binding.ivPhoto.animateWatermark(false)
            }
        }
    }

    /**
     * Entry point for (re)loading, dispatching on photoType to one of four loaders.
     */
    fun refreshScreen() {
        when (photoType) {
            Globals.PhotoType.INDEX, Globals.PhotoType.COVER -> {
                loadProfilePhoto()
            }
            Globals.PhotoType.ENOTE_PRIVATE, Globals.PhotoType.ENOTE_PHOTO, Globals.PhotoType.ENOTE_GROUP_PHOTO -> {
                loadEnotePhoto()
            }
            Globals.PhotoType.EPHEMERAL_PHOTO -> {
                //Get the enote and caption from the API
                if (enoteId == 0) {
                    enoteId = try {
                        photoArray[0].filename.toInt()
                    } catch (e: NumberFormatException) {
                        0
                    }
                }

                getEphemeralPhoto()
            }
            else -> {
                getPhotoList()
            }
        }
    }

    /**
     * Shows whatever photoArray already holds, either passed in for message photos or built by
     * getEphemeralPhoto, without any network call.
     */
    private fun loadEnotePhoto() {
        if (_binding == null)
            return
        try {
            // The adapter keeps this list object, so later in-place changes to photoArray show up
            // in the pager.
            mTouchAdapter = AdapterImages(photoArray)
            binding.viewPager.adapter = mTouchAdapter
            binding.viewPager.visibility = View.VISIBLE

            // Jumps straight to the requested photo without a scroll animation.
            binding.viewPager.setCurrentItem(selectedIndex, false)
            // A single photo needs no thumbnail strip, so the toggle is removed.
            if (photoArray.size > 1) {
                binding.ivThumbs.visibility = View.VISIBLE
                //Thumbnails
                thumbnailAdapter = ThumbnailAdapter(context, photoArray, this, true, photoType)
                binding.thumbnailView.layoutManager = layoutManager
                binding.thumbnailView.adapter = thumbnailAdapter
                //Fullscreen
                updateThumbnailList(selectedIndex, false)
            } else {
                binding.ivThumbs.visibility = View.GONE
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Loads one ephemeral photo. A successful answer replaces photoArray with a single model
     * holding the filename, token and remaining ttl.
     */
    private fun getEphemeralPhoto() {
        val path = "messages/ephoto/$enoteId"
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET, path, null, silentError = false,
            displayNetError = true, responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    if (status == 1) {
                        photoArray.clear()

                        val model = ProfileMediaModel()

                        model.filename = try {
                            jsonObject.getString("filename")
                        } catch (e: JSONException) {
                            ""
                        }

                        model.token = try {
                            jsonObject.getString("t")
                        } catch (e: JSONException) {
                            ""
                        }

                        // A missing ttl becomes 0, which counts as expired for anyone but the
                        // sender.
                        ephemeralTtl = try {
                            jsonObject.getLong("ttl")
                        } catch (e: JSONException) {
                            0L
                        }

                        // Other members see the expired notice and no image once ttl is 0 or less;
                        // the sender still sees the photo.
                        if (memberId != auth.memberId && ephemeralTtl <= 0) {
                            _binding?.tvEphemeralExpired?.visibility = View.VISIBLE
                            _binding?.pbLoading?.visibility = View.GONE
                            _binding?.ivPhoto?.visibility = View.GONE
                            _binding?.viewPager?.visibility = View.GONE
                        } else {
                            _binding?.tvEphemeralExpired?.visibility = View.GONE
                            photoArray.add(model)
                            loadEnotePhoto()
                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches the album or event-module photo list, rebuilds photoArray and both adapters,
     * restores the selection and refreshes the reaction controls.
     */
    fun getPhotoList() {
        val path = if (photoType == Globals.PhotoType.EVENT_MODULE) {
            "events/module/$moduleId/$memberId/photos"
        } else {
            "users/$memberId/photos"
        }
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET, path, null, silentError = false,
            displayNetError = true, responseHandler = object : VolleyResponseHandler() {
                @Deprecated("Deprecated in Java")
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Also guards everything below, which uses the non-null binding.
                    if (_binding == null) return

                    if (status == 1) {
                        // A fresh list, not a clear(): adapters built earlier keep the old list
                        // until they are replaced below.
                        photoArray = ArrayList()
                        photoCount = jsonArray.length()
                        // More than one photo enables the thumbnail toggle; zero hides the owner
                        // controls and shows a dialog whose OK closes the screen; exactly one
                        // changes neither.
                        if (photoCount > 1) {
                            binding.ivThumbs.visibility = View.VISIBLE
                            binding.ivThumbs.isClickable = true
                        } else if (photoCount == 0) {
                            binding.ivOwner.visibility = View.INVISIBLE
                            binding.ivPerms.visibility = View.INVISIBLE
                            binding.ivUpload.visibility = View.INVISIBLE

                            val builder =
                                MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            builder.setMessage(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.profile_owner_no_photos
                                )
                            )
                                .setPositiveButton(
                                    Utilities.getLocalizedString(
                                        context,
                                        R.string.ok
                                    )
                                ) { _, _ ->
                                    onBackPressed()
                                }
                            val dialog = builder.create()
                            // Only the OK button dismisses this dialog, so the screen is always
                            // closed through onBackPressed.
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }

                        binding.pbLoading.visibility = View.GONE

                        var index = -1

                        var item: JSONObject

                        // A malformed entry becomes an empty object, so every field falls back to
                        // its default: mediaId 0, filename "", ccs true, vReact -1.
                        for (i in 0 until jsonArray.length()) {
                            try {
                                item = jsonArray.getJSONObject(i)
                            } catch (e: JSONException) {
                                item = JSONObject()
                            }

                            val model = ProfileMediaModel()

                            model.mediaId = try {
                                item.getInt("photoId")
                            } catch (e: JSONException) {
                                0
                            }

                            model.filename = try {
                                item.getString("filename")
                            } catch (e: JSONException) {
                                ""
                            }

                            // With duplicate filenames index ends on the last match; an item with
                            // no filename matches an empty filename, but the selection step below
                            // ignores an empty filename.
                            if (model.filename == filename) {
                                index = i
                            }

                            model.desc = try {
                                item.getString("description")
                            } catch (e: JSONException) {
                                ""
                            }

                            model.token = try {
                                item.getString("t")
                            } catch (e: JSONException) {
                                ""
                            }

                            model.securityId = try {
                                item.getInt("securityId")
                            } catch (e: JSONException) {
                                0
                            }

                            // A missing ccs value counts as changeable.
                            model.canChangeSec = try {
                                item.getBoolean("ccs")
                            } catch (e: JSONException) {
                                true
                            }

                            model.photosLimitReached = try {
                                item.getBoolean("photosLimitReached")
                            } catch (e: JSONException) {
                                false
                            }

                            model.reactTypes = try {
                                item.getString("reactTypes")
                            } catch (e: JSONException) {
                                ""
                            }

                            model.reactTotal = try {
                                item.getInt("reactTotal")
                            } catch (e: JSONException) {
                                0
                            }

                            // -1 means the viewer has not reacted to this photo.
                            model.vReact = try {
                                item.getInt("vReact")
                            } catch (e: JSONException) {
                                -1
                            }

                            // The matching item is flagged for the thumbnail strip; with duplicate
                            // filenames every matching item is flagged.
                            model.selected = i == index

                            photoArray.add(model)
                            // Copies the matched photo's current reaction counts into the host's
                            // model so the host starts from fresh values.
                            mediaReactionModel?.let {
                                if (index == i) {
                                    it.mediaIndex = index
                                    it.vReact = model.vReact
                                    it.reactTypes = model.reactTypes
                                    it.reactTotal = model.reactTotal
                                }
                            }
                        }

                        //Select the photo matching the requested filename
                        if (filename.isNotEmpty() && index >= 0) {
                            // Without a match selectedIndex keeps its previous value, for example
                            // the position saved in onPause, which can exceed a shrunken list; the
                            // later uses check the bounds.
                            selectedIndex = if (index < 0) 0 else index
                        }

                        mTouchAdapter = AdapterImages(photoArray)

                        binding.viewPager.adapter = mTouchAdapter
                        binding.viewPager.offscreenPageLimit = 2

                        // The dispatched launch runs after this callback returns, so the jump to
                        // selectedIndex and the reveal happen once the thumbnail and reaction
                        // setup below has finished.
                        val coroutineScope = CoroutineScope(Dispatchers.Main)
                        coroutineScope.launch {
                            if (_binding != null) {
                                binding.viewPager.setCurrentItem(selectedIndex, false)
                                binding.viewPager.visibility = View.VISIBLE
                                if (selectedIndex < photoArray.size) {
                                    updateDesc(photoArray[selectedIndex].desc)
                                }
                            }
                        }

                        //Thumbnails
                        thumbnailAdapter = ThumbnailAdapter(context, photoArray, this@ProfilePhotosFragment, true, photoType)
                        // The thumbnail strip always gets a fresh adapter over the new list, even
                        // when the toggle is hidden.
                        binding.thumbnailView.layoutManager = layoutManager
                        binding.thumbnailView.adapter = thumbnailAdapter

                        //Fullscreen
                        if (displayThumbs) {
                            //Load Thumbnails
                            displayThumbs = false
                            if (photoType != Globals.PhotoType.ENOTE_PRIVATE && photoType != Globals.PhotoType.ENOTE_GROUP_PHOTO &&
                                photoType != Globals.PhotoType.ENOTE_PHOTO) {
                                // The 250 ms delay lets the pager come up first; the _binding
                                // check skips the animation if the view was destroyed meanwhile.
                                val handler = Handler(Looper.getMainLooper())
                                handler.postDelayed({
                                    _binding?.let {
                                        val anim = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
                                        binding.thumbnailView.startAnimation(anim)
                                        binding.thumbnailView.visibility = View.VISIBLE
                                        updateThumbnailList(selectedIndex, true)
                                    }
                                }, 250)
                            }
                        } else {
                            // On a first load the pager is still invisible here, so
                            // updateThumbnailList returns without marking anything.
                            updateThumbnailList(selectedIndex, false)
                        }

                        // The range checks cover a stale selectedIndex left from a longer list.
                        if (selectedIndex != -1 && photoArray.isNotEmpty() && selectedIndex < photoArray.size) {
                            updateReactionButton(photoArray[selectedIndex].vReact, false)
                        } else {
                            updateReactionButton(-1, false)
                        }

                        updateReactionDetail()
                        binding.layoutReactionButton.visibility = View.VISIBLE
                    }
                }
            }
        )
    }

    /**
     * Shows a placeholder, then asks the shared image loader for the image with the per-photo
     * token; an error or an empty path leaves the placeholder, hides the spinner and refreshes the
     * watermark.
     */
    private fun loadProfilePic(photoLocation: String, headerToken: String, img: ImageView) {
        if (photoLocation.isNotEmpty()) {
            img.setImageResource(R.drawable.no_photo_dark)

            BiggerCitySingleton.getInstance(context).imageLoader
                .get(photoLocation, headerToken, object : ImageLoader.ImageListener {
                override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                    // The first answer may come without the bitmap, which the same container holds
                    // by the time showLoadedPic reads it; only the answer with it starts the countdown.
                    val coroutineScope = CoroutineScope(Dispatchers.Main)
                    // Answers without a bitmap are skipped, so showLoadedPic runs only with a
                    // loaded image.
                    if (response.bitmap != null) coroutineScope.launch {
                        showLoadedPic(response, this@ProfilePhotosFragment, img)
                    }
                }

                override fun onErrorResponse(error: VolleyError) {
                    // Views are touched only while the fragment's view exists.
                    if (_binding != null) {
                        img.setImageResource(R.drawable.no_photo_dark)
                        binding.pbLoading.visibility = View.GONE
                        if (img is TouchImageView && _binding != null) {
                            img.updateWatermark()
                        }
                    }
                }
            })
        } else {
            img.setImageResource(R.drawable.no_photo_dark)
            binding.pbLoading.visibility = View.GONE
            if (img is TouchImageView) {
                img.updateWatermark()
            }
        }
    }

    /**
     * Loads the single profile or cover image through a standard listener that uses the
     * placeholder for both the default and error images.
     */
    private fun loadProfilePhoto() {
        if (imageUrl.isNotEmpty()) {
            BiggerCitySingleton.getInstance(context).imageLoader
                .get(imageUrl, ImageLoader.getImageListener(binding.ivPhoto, R.drawable.no_photo_dark, R.drawable.no_photo_dark))
        } else {
            binding.ivPhoto.setImageResource(R.drawable.no_photo_dark)
        }

        // The spinner is hidden right away, without waiting for the image; making the pager
        // visible lets updateThumbnailList pass its visibility check in this mode.
        binding.pbLoading.visibility = View.GONE
        binding.viewPager.visibility = View.VISIBLE

        // Reactions exist only for the profile photo and only for signed-in viewers.
        if (!anonymousViewing && photoType == Globals.PhotoType.INDEX) getPhotoReactions()
    }

    /**
     * Routes taps on the controls this fragment registered for.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.ivTrash -> {
                displayOwnerDialog(ctx)
            }
            R.id.ivThumbs -> {
                // Opening the strip centres the selected thumbnail; closing slides it down.
                if (binding.thumbnailView.visibility == View.VISIBLE) {
                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down)
                    binding.thumbnailView.startAnimation(anim)
                    binding.thumbnailView.visibility = View.INVISIBLE
                } else {
                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
                    binding.thumbnailView.startAnimation(anim)
                    binding.thumbnailView.visibility = View.VISIBLE
                    updateThumbnailList(selectedIndex, true)
                }
            }
            // The chooser opens even for photos whose visibility is locked, with a snackbar
            // explaining the restriction; the index comes from the pager's current item.
            R.id.ivPerms -> {
                displayPermsDialog()
                if (!photoArray[binding.viewPager.currentItem].canChangeSec) {
                    val snackbar = Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.photo_restricted_to_locked), Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
            R.id.ivUpload -> {
                // The direct path needs Android below 10 with storage and camera already granted,
                // so on Android 10 and later it always falls to the request branch. That branch
                // asks only for CAMERA, and its callback opens the dialog once granted.
                if ( ContextCompat.checkSelfPermission( ctx, READ_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(ctx, CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    displayUploadPhotoDialog()
                } else {
                    // Request permission from the user
                    if ((shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || shouldShowRequestPermissionRationale(CAMERA)) {
                        Utilities.displayPermissionAlert(activity,
                            Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc)
                        )
                    } else {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                            requestMultiplePermissions.launch(arrayOf(READ_EXTERNAL_STORAGE, CAMERA))
                        else
                            requestMultiplePermissions.launch(arrayOf(CAMERA))
                    }
                }
            }
            R.id.ivOwner -> {
                displayOwnerDialog(ctx)
            }
            R.id.tvDesc -> {
                displayMediaDescDialog()
            }
            R.id.layoutReactionDetails -> {
                // Item type "1" matches the one sendReaction uses for photos.
                ReactionsDialogFragment.newInstance(photoArray[selectedIndex].mediaId.toString(), "1")
                    .show(childFragmentManager, "ReactionsDialogFragment")
            }
            else -> {}
        }
    }

    private fun displayMediaDescDialog() {
        MediaDescriptionDialogFragment().show(childFragmentManager, FRAG_MEDIA_DESC_DIALOG)
    }

    /**
     * Supplies the current caption to the description dialog.
     */
    override fun getDesc(): String {
        return photoArray[selectedIndex].desc
    }

    /**
     * A caption edit keeps the photo's current visibility.
     */
    override fun setDesc(desc: String) {
        updatePhoto(desc, photoArray[selectedIndex].securityId)
    }

    /**
     * Posts both caption and visibility for the selected photo. VolleyCache.enableSkip(-1) is
     * called before each write request in this class.
     */
    private fun updatePhoto(desc: String, securityId: Int) {
        val json = JSONObject()
        json.put("securityId", securityId)
        json.put("description", desc)
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,"user/photos/album/${photoArray[selectedIndex].mediaId}/update", json, false, true,
            object : VolleyResponseHandler() {
                @Deprecated("Deprecated in Java")
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return

                    if (status == 1) {
                        // The local copy changes only after the server accepts; each changed field
                        // gets its own snackbar, e.g. switching visibility from 0 to 2 with the
                        // same caption shows only the permissions message.
                        if (desc != photoArray[selectedIndex].desc) {
                            photoArray[selectedIndex].desc = desc

                            Snackbar.make(
                                binding.root,
                                Utilities.getLocalizedString(context, R.string.photo_desc_updated),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }

                        if (securityId != photoArray[selectedIndex].securityId) {
                            photoArray[selectedIndex].securityId = securityId

                            Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.photo_perms_updated), Snackbar.LENGTH_SHORT).show()
                        }

                        updateDesc(photoArray[selectedIndex].desc)
                    }
                }
            }
        )
    }

    /**
     * Deletes whichever page is current at the moment the user confirms, not when the dialog
     * opened.
     */
    private fun displayConfirmDeleteAlert() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.delete_photo_confirm))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.delete)) { _, _ ->
                if (_binding != null) {
                    // The pager is read only while the view still exists.
                    deletePhoto(binding.viewPager.currentItem)
                }
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ ->
                // Cancel button
            }

        // Create the AlertDialog
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Single-photo and event types can only delete; album photos can also be made the profile
     * photo, after the rules dialog.
     */
    private fun displayOwnerDialog(context: Context) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)

        if (photoType == Globals.PhotoType.INDEX || photoType == Globals.PhotoType.EVENT_MODULE || photoType == Globals.PhotoType.COVER) {
            val popupMenu = PopupMenu(context, binding.ivOwner)
            popupMenu.menuInflater.inflate(R.menu.menu_photos_delete, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menuDelete -> {
                        displayConfirmDeleteAlert()
                        true
                    }
                    else -> {
                        true
                    }
                }
            }
            popupMenu.show()
        } else {
            val popupMenu = PopupMenu(context, binding.ivOwner)
            popupMenu.menuInflater.inflate(R.menu.menu_photos_owner, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menuMakeProfile -> {
                        displayPhotoRulesDialog(context)
                        true
                    }
                    R.id.menuDelete -> {
                        displayConfirmDeleteAlert()
                        true
                    }
                    else -> {
                        true
                    }
                }
            }
            popupMenu.show()
        }
    }

    /**
     * Agreeing sets the current photo as profile photo; the rules button asks the host to open the
     * help page instead.
     */
    private fun displayPhotoRulesDialog(context: Context) {
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                .setTitle(Utilities.getLocalizedString(context, R.string.public_photo))
                .setMessage(Utilities.getLocalizedString(context, R.string.public_photo_notice))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.i_agree)) { _, _ -> updateProfilePhoto() }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.rules)) { _, _ -> iProfilePhotosFragment.openHelp("https://www.members-site.example/app/terms/community#profile_photo") }
                .show()
    }

    /**
     * The profile and cover endpoints need no id because a member has one of each; the other
     * endpoints use the photo's mediaId.
     */
    private fun deletePhoto(photoIndex: Int) {
        val path = when {
            photoType == Globals.PhotoType.INDEX -> {
                "user/photos/index"
            }
            photoType == Globals.PhotoType.COVER -> {
                "user/photos/cover"
            }
            photoType == Globals.PhotoType.EVENT_MODULE -> {
                "events/module/$moduleId/photos/${photoArray[photoIndex].mediaId}"
            }
            else -> {
                "user/photos/album/${photoArray[photoIndex].mediaId}"
            }
        }


        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            path,
            null,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {
                @Deprecated("Deprecated in Java")
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {

                    super.onResponse(status, jsonObject, jsonArray, params)

                    // On success the caller is told to refresh; the cached profile or cover name
                    // is cleared, or the album item is removed from the list.
                    if (status == 1) {
                        photoUpdated = true
                        if (photoType == Globals.PhotoType.INDEX) {
                            Globals.REFRESH_MORE = true
                            auth.indexPhoto = ""
                        } else if (photoType == Globals.PhotoType.COVER) {
                            Globals.REFRESH_MORE = true
                            auth.coverPhoto = ""
                        } else {
                            photoArray.removeAt(photoIndex)
                        }

                        if (_binding != null && photoType != Globals.PhotoType.INDEX &&
                            photoType != Globals.PhotoType.COVER && photoArray.size > 0) {
                            // Example: with 3 photos, deleting index 2 leaves size 2, so newIndex
                            // becomes 1; deleting index 0 keeps newIndex 0, which now holds the
                            // next photo.
                            val newIndex: Int =
                                if (photoIndex == photoArray.size) {
                                    photoIndex - 1
                                } else {
                                    photoIndex
                                }

                            // The pager adapter shares this list, so a removal notice suffices;
                            // the thumbnails are also rebound in full so their positions stay in
                            // step.
                            mTouchAdapter?.notifyItemRemoved(photoIndex)
                            thumbnailAdapter?.notifyItemRemoved(photoIndex)
                            thumbnailAdapter?.notifyItemRangeChanged(
                                0,
                                photoArray.size
                            )

                            binding.viewPager.currentItem = newIndex

                            updateDesc(photoArray[newIndex].desc)
                        } else if (photoType == Globals.PhotoType.INDEX) {
                            profilePhotoChanged = true
                            newPublicPhotoFilename = ""
                            onBackPressed()
                        } else {
                            onBackPressed()
                        }
                    }
                }
            })
    }

    /**
     * Promotes the current pager photo to profile photo and keeps its filename for the host; the
     * returned ppc value is stored in auth, 0 when missing.
     */
    private fun updateProfilePhoto() {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            "user/photos/album/" + photoArray[binding.viewPager.currentItem].mediaId + "/index",
            null,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {
                @Deprecated("Deprecated in Java")
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {

                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) return

                    if (status == 1) {
                        Globals.REFRESH_MORE = true
                        auth.ppc = try {
                            jsonObject.getInt("ppc")
                        } catch (e: JSONException) {
                            0
                        }

                        profilePhotoChanged = true
                        newPublicPhotoFilename = photoArray[binding.viewPager.currentItem].filename

                        Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.profile_photo_updated),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * A thumbnail tap marks the selection, then moves the pager, whose page callback repeats the
     * marking for the same index.
     */
    override fun displayPhoto(photoIndex: Int) {
        updateThumbnailList(photoIndex, false)
        binding.viewPager.currentItem = photoIndex
    }

    /**
     * Moves the selection flag from the old photo to photo i, refreshes the reaction controls and
     * both thumbnail rows, and scrolls the strip when needed. Out-of-range indexes are swallowed.
     */
    private fun updateThumbnailList(i: Int, center: Boolean) {
        if (binding.viewPager.visibility != View.VISIBLE)
            return

        try {
            //Mark the previous selection
            val prevSelect = selectedIndex
            // The old index may be stale after the list shrank, so it is cleared only when still
            // in range.
            if (selectedIndex < photoArray.size)
                photoArray[selectedIndex].selected = false

            //Mark the new selection
            selectedIndex = i

            photoArray[i].selected = true

            updateReactionButton(photoArray[selectedIndex].vReact, false)
            updateReactionDetail()

            //Update the thumbnails
            thumbnailAdapter?.notifyItemChanged(prevSelect)
            thumbnailAdapter?.notifyItemChanged(selectedIndex)

            val recyclerWidth = binding.thumbnailView.width
            var thumbWidth = thumbnailAdapter?.viewWidth ?: 0
            if (thumbWidth == 0) {
                // Fallback thumb width of 75 times the truncated density, e.g. density 2.75 gives
                // 2 × 75 = 150 px.
                thumbWidth = ctx.resources.displayMetrics.density.toInt() * 75
            }

            if (center) {
                // Centring offset example: a 1080 px strip with 150 px thumbs gives 540 − 75 = 465
                // px from the left edge.
                layoutManager?.scrollToPositionWithOffset(i, recyclerWidth / 2 - thumbWidth / 2)
            } else if ((layoutManager?.let { i > it.findFirstVisibleItemPosition() } == true) &&
                (layoutManager?.let { i < it.findLastVisibleItemPosition() } == true)) {
                //Do nothing, we have the selected thumb on screen
            } else {
                binding.thumbnailView.smoothScrollToPosition(i)
            }

        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /* Upload, take photo dialog */
    private fun displayUploadPhotoDialog() {

        // Accounts with camLock get a different menu resource for the upload options.
        val popup = PopupMenu(context, binding.ivUpload)
        if (auth.camLock) {
            popup.menuInflater.inflate(R.menu.menu_photos_upload_camlock, popup.menu)
        } else {
            popup.menuInflater.inflate(R.menu.menu_photos_upload, popup.menu)
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menuTake -> {
                    performPhotoPreCheck(MediaStore.ACTION_IMAGE_CAPTURE)
                    true
                }
                R.id.menuAlbum -> {
                    performPhotoPreCheck(Intent.ACTION_GET_CONTENT)
                    true
                }
                R.id.menuGuidelines -> {
                    iProfilePhotosFragment.openHelp("https://www.members-site.example/app/terms/community#profile_album")
                    true
                }
                else -> {
                    true
                }
            }
        }
        popup.show()
    }

    /**
     * Asks the server whether another album photo is allowed before opening the camera or picker.
     * Status 1 proceeds; the photo-limit status shows the limit alert, whose positive result also
     * proceeds. Other statuses do nothing.
     */
    private fun performPhotoPreCheck(action: String) {
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET, "user/photos/album/precheck", null, true, false,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (status == 1) {
                        getPhoto(action)
                    } else if (status == Globals.MAX_LIMIT_REACHED.PHOTOS) {
                        // Missing fields fall back to the photo limit type and zero counts.
                        val type = try {
                            jsonObject.getInt("type")
                        } catch (e: JSONException) {
                            Globals.LIMIT_REACHED_TYPE.PHOTOS
                        }
                        val totalItems = try {
                            jsonObject.getInt("count")
                        } catch (e: JSONException) {
                            0
                        }
                        val limit = try {
                            jsonObject.getInt("limit")
                        } catch (e: JSONException) {
                            0
                        }
                        val upgradeBenefits = try {
                            jsonObject.getInt("upgrade")
                        } catch (e: JSONException) {
                            0
                        }

                        Utilities.displayLimitReachedAlert(context, type, 1, totalItems, limit,
                            upgradeBenefits, auth.username, object : LimitReachedResponseHandler() {
                                override fun onResponse(status: Int) {
                                    if (status == 1) {
                                        getPhoto(action)
                                    }
                                }
                            })
                    }
                }
            }
        )
    }

    /**
     * Starts either the camera, writing into a new file exposed through the FileProvider, or the
     * image picker; results arrive in the launchers registered in onCreate.
     */
    fun getPhoto(action: String) {
        if (action == MediaStore.ACTION_IMAGE_CAPTURE) {
            uploadedPhoto = true

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                // Ensure that there's a camera activity to handle the intent
                takePictureIntent.resolveActivity(ctx.packageManager)?.also {
                    // Create the File where the photo should go
                    photoFile = null
                    try {
                        photoFile = Utilities.createImageFile(ctx)
                    } catch (ex: IOException) {
                        return
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        val photoURI: Uri = FileProvider.getUriForFile(
                            ctx,
                            "com.velsavo.BiggerCity.provider",
                            it
                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        photoNewLauncher?.launch(takePictureIntent)
                    }
                }
            }
        } else if (action == Intent.ACTION_GET_CONTENT) {
            uploadedPhoto = true
            // Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT if no activity handles
            // it.
            try {
                val i = Intent(Intent.ACTION_PICK, null)
                i.type = "image/*"
                photoExistingLauncher?.launch(i)
            } catch (e: ActivityNotFoundException) {
                val i = Intent()
                i.action = Intent.ACTION_GET_CONTENT
                i.type = "image/*"
                photoExistingLauncher?.launch(i)
            }
        }
    }

    /**
     * Changes the visibility of the current pager photo; list positions 0, 1 and 2 are sent
     * directly as securityId, and the checked row is the photo's current securityId.
     */
    private fun displayPermsDialog() {

        val permsList = arrayOf<CharSequence>(
                Utilities.getLocalizedString(context, R.string.everyone),
                Utilities.getLocalizedString(context, R.string.premium_citizens_only),
                Utilities.getLocalizedString(context, R.string.unlocked_citizens_only)
        )
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
        dialogBuilder.setTitle(Utilities.getLocalizedString(context, R.string.make_this_photo_visible_to))
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ ->  }

        dialogBuilder.setSingleChoiceItems(permsList, photoArray[binding.viewPager.currentItem].securityId) { dialog, which ->
            when (which) {

                0 -> {
                    updatePhoto(photoArray[binding.viewPager.currentItem].desc, 0)
                }
                1 -> {
                    updatePhoto(photoArray[binding.viewPager.currentItem].desc, 1)
                }
                2 -> {
                    updatePhoto(photoArray[binding.viewPager.currentItem].desc, 2)
                }
            }
            dialog.dismiss() // dismiss dialog
        }
        val dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        // Without the dim the photo stays visible behind the chooser.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.show()
    }

    /**
     * Decodes the chosen image, shows a scaled preview and offers upload, cancel or crop. The
     * full-size bitmap, not the preview, moves on to the upload steps.
     */
    private fun displayConfirmationDialog(uri: Uri?, editedBitmap: Bitmap?) {
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }

        // An edited bitmap skips decoding. Because of the early return, uri is non-null whenever
        // decoding runs. Any decode failure shows the error dialog.
        val bitmap = editedBitmap ?: try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(ctx.contentResolver, uri)
            } else {
                val source = ImageDecoder.createSource(ctx.contentResolver, uri!!)
                ImageDecoder.decodeBitmap(source)
            }
        } catch (e: FileNotFoundException) {
            displayErrorDialog()
            return
        } catch (e: NullPointerException) {
            displayErrorDialog()
            return
        } catch (e: Exception) {
            displayErrorDialog()
            return
        }

        try {
            val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            val img = ImageView(ctx)

            val bitmapScaled: Bitmap

            if (bitmap != null) {
                // Scale example: a 4000×3000 image on a 1080 px wide screen uses 810/4000 =
                // 0.2025, giving 810×607. A 3000×4000 image on a 2340 px tall screen uses
                // 1200/4000 = 0.3, giving 900×1200. Small images are scaled up the same way.
                val maxSize = 1200
                //Prevent big photos
                val widthScreen = Resources.getSystem().displayMetrics.widthPixels
                val heightScreen = Resources.getSystem().displayMetrics.heightPixels

                //Take in account the dialog window size
                val newScale: Float
                if (bitmap.width > bitmap.height) {
                    newScale = if (widthScreen * 0.75 < maxSize) {
                        widthScreen * 0.75f/ bitmap.width
                    } else {
                        maxSize / bitmap.width.toFloat()
                    }
                } else {
                    newScale = if (heightScreen * 0.75 < maxSize) {
                        heightScreen * 0.75f / bitmap.height
                    } else {
                        maxSize / bitmap.height.toFloat()
                    }
                }

                val newWidth = (bitmap.width * newScale).toInt()
                val newHeight = (bitmap.height * newScale).toInt()

                bitmapScaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
                img.setImageBitmap(bitmapScaled)
            } else {
                img.setImageBitmap(bitmap)
            }

            dialogBuilder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                    .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _, _ ->
                        bitmap?.let {
                            displayPermsDialog(it)
                        }
                    }
                    .setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { _, _ ->
                        confirmationBitmap?.recycle()
                        bitmap?.recycle()
                        confirmationBitmap = null
                        confirmationUri = null
                    }
                    .setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _, _ ->
                        confirmationBitmap = bitmap
                        confirmationUri = uri
                        cropImage?.launch(
                            CropImageContractOptions(
                                uri,
                                CropImageOptions(
                                    guidelines = CropImageView.Guidelines.ON,
                                    initialCropWindowPaddingRatio = 0f,
                                    activityTitle = Utilities.getLocalizedString(context, R.string.edit),
                                    outputCompressFormat = Bitmap.CompressFormat.JPEG,
                                    allowRotation = true,
                                    cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.save),
                                )
                            )
                        )
                    }

            dialogBuilder.setView(img)

            val dialog = dialogBuilder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            bitmap?.let {
                displayPermsDialog(it)
            }
        }
    }

    /**
     * Visibility chooser for a new upload with a square preview; the tapped position, 0 to 2 in
     * the same order as displayPermsDialog(), becomes the upload's securityId.
     */
    private fun displayPermsDialog(fileImage: Bitmap) {
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)

        val lp =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val iv = ImageView(ctx)
        val ll = LinearLayout(ctx)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = lp
        iv.setPadding(5, 5, 5, 5)
        iv.adjustViewBounds = true
        iv.scaleType = ImageView.ScaleType.CENTER_INSIDE
        iv.setImageBitmap(Utilities.cropToSquare(fileImage, 400))

        val lpImg = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lpImg.gravity = Gravity.CENTER_HORIZONTAL
        // 100 dp in pixels, rounded; e.g. density 3 gives 300.5 → 300 px.
        lpImg.width = ((100 * ctx.resources.displayMetrics.density) + 0.5f).toInt()
        lpImg.height = lpImg.width
        iv.layoutParams = lpImg

        ll.addView(iv)

        val lv = ListView(ctx)
        val permsArray = arrayOf(
                Utilities.getLocalizedString(context, R.string.everyone),
                Utilities.getLocalizedString(context, R.string.premium_citizens_only),
                Utilities.getLocalizedString(context, R.string.unlocked_citizens_only)
        )

        lv.adapter = object : ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, permsArray) {}
        lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            uploadPermsDialog?.dismiss()
            displayDescDialog(fileImage, position)
        }
        lv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        ll.addView(lv)

        dialogBuilder.setTitle(Utilities.getLocalizedString(context, R.string.make_this_photo_visible_to))
        dialogBuilder.setView(ll)

        uploadPermsDialog = dialogBuilder.create()
        uploadPermsDialog?.setCanceledOnTouchOutside(false)
        uploadPermsDialog?.show()
    }

    /**
     * Last upload step: Save uploads with the typed caption, Skip with an empty one; both start
     * the upload and close the dialog.
     */
    private fun displayDescDialog(fileImage: Bitmap, perms: Int) {

        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
        dialogBuilder.setTitle(Utilities.getLocalizedString(ctx, R.string.add_description))

        val linearLayout1 = layoutInflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout

        val desc = linearLayout1.findViewById<EditText>(R.id.etDesc)!!
        desc.requestFocus()

        dialogBuilder.setView(linearLayout1)
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.save)) { dialog, _ ->
                    uploadPhotoScope.launch {
                        uploadPhoto(fileImage, perms, desc.text.toString())
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.skip)) { dialog, _ ->
                    uploadPhotoScope.launch {
                        uploadPhoto(fileImage, perms, "")
                    }
                    dialog.dismiss()
                }
        val dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Generic failure notice for the upload flow; the message view is looked up after show(), once
     * the dialog's content exists.
     */
    fun displayErrorDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
        dialogBuilder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
                .setPositiveButton(R.string.ok) { _, _ ->
                    // Positive button
                }

        // Create the AlertDialog
        val alert = dialogBuilder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()

        //Center the text
        val textView = alert.findViewById<TextView>(android.R.id.message) as TextView
        textView.gravity = Gravity.CENTER
    }

    /**
     * Non-cancellable progress dialog whose only button cancels the pending upload request.
     */
    fun displayLoadingDialog() {
        // Create a progress bar to display while the photo uploads
        val layout = RelativeLayout(ctx)
        val progressBar = ProgressBar(ctx)
        val rlParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressBar.layoutParams = rlParams
        layout.addView(progressBar)

        // Build an AlertDialog
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)

        // Set a title for alert dialog
        builder.setView(layout)
                .setCancelable(false)
                .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
                .setNegativeButton(R.string.cancel) { _, _ ->
                    if (uploadRequest != null)
                        uploadRequest?.cancel()
                }

        // Create the alert dialog
        uploadDialog = builder.create()
        uploadDialog?.setCanceledOnTouchOutside(false)
        // Display the alert dialog on interface
        uploadDialog?.show()
    }

    /**
     * Sends the JPEG and its caption and visibility as a multipart request. Any response closes
     * the progress dialog; success marks the photos as changed and reloads the list, which
     * rebuilds both adapters.
     */
    fun postPhoto(data: ImageData, photoPerms: Int, description: String) {
        val json = JSONObject()
        json.put("description", description)
        json.put("securityId", photoPerms)

        VolleyCache.enableSkip(-1)

        uploadRequest = VolleyRestClient.performMultipartRequest(
            context, "user/photos/album", json, data, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    uploadDialog?.dismiss()

                    if (status == 1) {
                        photoUpdated = true
                        getPhotoList()
                    }
                }
            }
        )
    }

    /**
     * Layout the reaction picker attaches to.
     */
    override fun getParentLayout(): RelativeLayout {
        return binding.layoutMain
    }

    /**
     * Anchor view the reaction picker positions itself against.
     */
    override fun getButtonLayout(photoIndex: Int): RelativeLayout {
        return binding.layoutReactionButton ?: RelativeLayout(ctx)
    }

    /**
     * Updates the button at once, before the server answers, then sends the reaction.
     */
    override fun didSelectReaction(reactionModel: ReactionModel?, actionIndex: Int, id: Int) {
        if (reactionModel == null) return

        updateReactionButton(reactionModel.id, true)
        sendReaction(reactionModel, id)
    }

    /**
     * Posts the reaction with item type "1" for photos and vibrates. Success stores the server's
     * vReact, types and total on the selected photo; failure resets the button to the stored
     * vReact.
     */
    private fun sendReaction(reactionModel: ReactionModel, id: Int) {
        val json = JSONObject()
        json.put("reactType", reactionModel.id)
        json.put("itemType", "1")
        json.put("itemId", id)

        VolleyCache.enableSkip(-1)

        Utilities.playReactionVibrate(context)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "reactions", json, false, true,
            object : VolleyResponseHandler() {
                @Deprecated("Deprecated in Java")
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return

                    if (status == 1) {
                        // Writes to the photo selected when the response arrives.
                        photoArray[selectedIndex].vReact = try {
                            jsonObject.getInt("vReact")
                        } catch (e: JSONException) {
                            -1
                        }

                        photoArray[selectedIndex].reactTypes = try {
                            jsonObject.getString("reactTypes")
                        } catch (e: JSONException) {
                            ""
                        }

                        photoArray[selectedIndex].reactTotal = try {
                            jsonObject.getInt("reactTotal")
                        } catch (e: JSONException) {
                            0
                        }

                        updateReactionDetail()

                        mediaReactionModel?.let {
                            // For the profile photo any change updates the host model; for lists
                            // only the photo matched at load time does.
                            if (photoType == Globals.PhotoType.INDEX || selectedIndex == it.mediaIndex) {
                                it.changed = true
                                it.vReact = photoArray[selectedIndex].vReact
                                it.reactTypes = photoArray[selectedIndex].reactTypes
                                it.reactTotal = photoArray[selectedIndex].reactTotal
                            }
                        }
                    } else {
                        if (photoArray.isNotEmpty() && selectedIndex >= 0 && selectedIndex < photoArray.size) {
                            updateReactionButton(photoArray[selectedIndex].vReact, false)
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows the viewer's current reaction on the button; message photos have no reactions, and a
     * destroyed view is skipped.
     */
    fun updateReactionButton(reaction: Int, actionChanged: Boolean) {
        if (photoType == Globals.PhotoType.ENOTE_PHOTO || photoType == Globals.PhotoType.ENOTE_PRIVATE ||
            photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO || _binding == null) {
            return
        }

        try {
            // -1, or re-picking the reaction the photo already has, shows the empty like template:
            // e.g. stored vReact 3 and a tap on reaction 3 resets the button.
            if (reaction == -1 || (actionChanged && photoArray[selectedIndex].vReact == reaction)) {
                binding.ivReaction.setImageResource(R.drawable.like_template)
                binding.tvReaction.text = reactions[0].title
            } else {
                binding.ivReaction.setImageResource(reactions[reaction].resId)
                binding.tvReaction.text = reactions[reaction].title
            }
        } catch (e: IndexOutOfBoundsException) {
            binding.ivReaction.setImageResource(R.drawable.like_template)
            binding.tvReaction.text = reactions[0].title
        }

        binding.tvReaction.setShadowLayer(4f, 2f, 2f, Color.BLACK)
    }

    /**
     * Rebuilds the summary row: one overlapping badge per reaction type in reactTypes, then a text
     * giving the count or naming the viewer.
     */
    fun updateReactionDetail() {
        if (photoType == Globals.PhotoType.ENOTE_PHOTO || photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO ||
            photoType == Globals.PhotoType.ENOTE_PRIVATE || selectedIndex >= photoArray.size ||
            selectedIndex < 0) return

        val photo = photoArray[selectedIndex]
        // Splitting "" gives one empty string, not an empty array, so a photo without reactions is
        // caught by the reactTotal check below.
        val reacts: Array<String> = photo.reactTypes.split("|").toTypedArray()

        binding.layoutReactionDetails.removeAllViews()

        if (reacts.isEmpty() || photo.reactTotal == 0) {
            binding.layoutReactionDetails.isClickable = false
            return
        } else {
            binding.layoutReactionDetails.isClickable = true
        }

        var view: View
        var params: RelativeLayout.LayoutParams

        try {
            // Badges are 22 dp wide and spaced 18 dp apart, so each overlaps the next by 4 dp;
            // going from last to first adds the first type last, which draws it on top. Example:
            // "0|2|3" puts 3 at 36 dp, 2 at 18 dp and 0 at 0 dp.
            for (i in reacts.size - 1 downTo 0) {

                // A token that is not a number shows reaction 0.
                val react = try {
                    reacts[i].toInt()
                } catch (e: NumberFormatException) {
                    0
                }

                val relativeLayout = RelativeLayout(context)
                relativeLayout.id = ViewIdGenerator.generateViewId()

                //Background to match other reactions
                view = View(context)
                view.setBackgroundResource(R.drawable.reaction_border)
                params = RelativeLayout.LayoutParams(Utilities.dpToPx(22), Utilities.dpToPx(22))
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                relativeLayout.addView(view, params)

                //ImageButton: Created programmatically
                val imageView = ImageView(context)
                // An id above 4 throws here, leaving the badges added so far.
                imageView.setImageResource(reactions[react].resId)
                params = RelativeLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18))
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                params.setMargins(Utilities.dpToPx(2), Utilities.dpToPx(2), 0, Utilities.dpToPx(2))
                relativeLayout.addView(imageView, params)

                params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(22))
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                params.setMargins(Utilities.dpToPx(18) * i, 0, 0, 0)
                binding.layoutReactionDetails.addView(relativeLayout, params)

                //Append the reaction count and/or TextView total
                if (i == reacts.size - 1) {
                    val textView = TextView(context)
                    textView.setTextColor(Color.WHITE)

                    // Examples: vReact ≥ 0 with a total of 1 shows the "you" text, 2 the "you and
                    // one other" text, and 5 the others mask with 4; without the viewer's reaction
                    // a total of 5 just shows "5".
                    val reactTextIndicator =
                        if (photo.vReact >= 0) {
                            if (photo.reactTotal > 1) {
                                if (photo.reactTotal == 2) {
                                    //You and 1 other
                                    Utilities.getLocalizedString(context, R.string.react_you_and_one_other)
                                } else {
                                    //You and %1$s others
                                    String.format(Utilities.getLocalizedString(context, R.string.react_you_and_others_mask), (photo.reactTotal - 1).toString())
                                }
                            } else {
                                //You
                                Utilities.getLocalizedString(context, R.string.react_you)
                            }
                        } else {
                            //Just the reaction total
                            photo.reactTotal.toString()
                        }

                    textView.text = reactTextIndicator
                    textView.setShadowLayer(4f, 2f, 2f, Color.BLACK)

                    params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.CENTER_VERTICAL)
                    params.addRule(RelativeLayout.END_OF, relativeLayout.id)
                    params.setMargins(Utilities.dpToPx(8), 0, 0, 0)
                    binding.layoutReactionDetails.addView(textView, params)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            //Just in case
        }
    }

    /**
     * Fetches reaction data for the profile photo. Success replaces photoArray with that single
     * photo; selectedIndex is 0 for INDEX from onCreate, so the lookup finds it.
     */
    private fun getPhotoReactions() {
        val path = "users/${memberId}/photos/index"
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.GET, path, null, silentError = true,
            displayNetError = false, responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return

                    if (status == 1) {
                        val model = ProfileMediaModel()
                        model.mediaId = try {
                            jsonObject.getInt("photoId")
                        } catch (e: JSONException) {
                            0
                        }

                        model.filename = try {
                            jsonObject.getString("filename")
                        } catch (e: JSONException) {
                            ""
                        }

                        model.desc = try {
                            jsonObject.getString("description")
                        } catch (e: JSONException) {
                            ""
                        }

                        model.token = try {
                            jsonObject.getString("t")
                        } catch (e: JSONException) {
                            ""
                        }

                        model.securityId = try {
                            jsonObject.getInt("securityId")
                        } catch (e: JSONException) {
                            0
                        }

                        model.canChangeSec = try {
                            jsonObject.getBoolean("ccs")
                        } catch (e: JSONException) {
                            true
                        }

                        model.photosLimitReached = try {
                            jsonObject.getBoolean("photosLimitReached")
                        } catch (e: JSONException) {
                            false
                        }

                        model.reactTypes = try {
                            jsonObject.getString("reactTypes")
                        } catch (e: JSONException) {
                            ""
                        }

                        model.reactTotal = try {
                            jsonObject.getInt("reactTotal")
                        } catch (e: JSONException) {
                            0
                        }

                        model.vReact = try {
                            jsonObject.getInt("vReact")
                        } catch (e: JSONException) {
                            -1
                        }

                        photoArray = ArrayList()
                        photoArray.add(model)
                        updateReactionButton(photoArray[selectedIndex].vReact, false)
                        updateReactionDetail()
                        binding.layoutReactionButton.visibility = View.VISIBLE
                    } else {
                        val model = ProfileMediaModel()

                        model.reactTotal = 0
                        model.reactTypes = ""
                        model.vReact = -1

                        // On failure, existing data is shown if present; otherwise the button
                        // shows the empty template.
                        if (photoArray.isNotEmpty() && photoArray.size > selectedIndex) {
                            updateReactionButton(photoArray[selectedIndex].vReact, false)
                            updateReactionDetail()
                        } else {
                            updateReactionButton(-1, false)
                        }

                        binding.layoutReactionButton.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Tells the reaction picker how far to shift up to clear the bottom bar when it is showing.
     */
    override fun getButtonViewOffset(): Int {
        return if (binding.layoutBottomIcons.visibility == View.VISIBLE) {
            binding.layoutBottomIcons.height
        } else {
            0
        }
    }

    /**
     * The owner sees a placeholder prompt when the caption is empty; others, private message
     * photos and previews show the text as it is.
     */
    fun updateDesc(desc: String) {
        if (_binding == null) return
        if (memberId == auth.memberId && photoType != Globals.PhotoType.ENOTE_PRIVATE && !profilePreview) {
            if (desc.isEmpty()) {
                binding.tvDesc.text = Utilities.getLocalizedString(context, R.string.video_desc)
            } else {
                binding.tvDesc.text = desc
            }
        } else {
            binding.tvDesc.text = desc
        }
    }

    /**
     * Runs the ephemeral countdown with 100 ms ticks, showing whole seconds (9500 ms shows "9")
     * and a bar measured in milliseconds; finishing closes the screen. Since each tick stores the
     * remaining time, a restart continues where the last run stopped.
     */
    fun startCountDownTimer() {
        _binding?.pbTimer?.progress = ephemeralTtl.toInt()
        _binding?.pbTimer?.max = ephemeralTtl.toInt()

        ephemeralTimer = object : CountDownTimer(ephemeralTtl, 100) {
            override fun onTick(millisUntilFinished: Long) {
                ephemeralTtl = millisUntilFinished
                _binding?.tvTimer?.text = (millisUntilFinished / 1000).toInt().toString()
                _binding?.pbTimer?.progress = millisUntilFinished.toInt()
            }

            override fun onFinish() {
                onBackPressed()
            }
        }

        ephemeralTimer?.start()
    }

    /**
     * Safe to call when no timer exists.
     */
    private fun stopCountDownTimer() {
        ephemeralTimer?.cancel()
        ephemeralTimer = null
    }

    /**
     * Sets the bar's max and progress to whole seconds of ephemeralTtl, e.g. 9500 ms gives 9.
     */
    fun setProgressBarValues() {
        _binding?.pbTimer?.max = ephemeralTtl.toInt() / 1000
        _binding?.pbTimer?.progress = ephemeralTtl.toInt() / 1000
    }

    private fun hmsTimeFormatter(milliSeconds: Long): String {
        val hms = String.format(
            "%d",
            TimeUnit.MILLISECONDS.toMinutes(milliSeconds).toInt()
        )
        return hms
    }

    /**
     * Compresses the full-size bitmap to JPEG at quality 90 on a background dispatcher, then shows
     * the progress dialog and starts the request on the main thread.
     */
    suspend fun uploadPhoto(fileImage: Bitmap, perms: Int, description: String) {
        withContext(Dispatchers.Default) {
            // Compress the bitmap off the main thread, then upload from the main thread
            val stream = ByteArrayOutputStream()
            fileImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            val data = ImageData().also { it.scaledImageArray = stream.toByteArray() }

            withContext(Dispatchers.Main) {
                displayLoadingDialog()
                postPhoto(data, perms, description)
            }
        }
    }


    /*
    *   View Pager Adapter
    */

    inner class AdapterImages(private val photoList: ArrayList<ProfileMediaModel>) : RecyclerView.Adapter<AdapterImages.ViewHolder>() {
        /**
         * Page images by position, used once by the auto-hide job; set to null for good after the
         * first manual or automatic toggle.
         */
        var mList: MutableList<View>? = ArrayList()

        /**
         * Each new adapter starts its own 1.5 s auto-toggle and replaces buttonJob. It toggles
         * with the current page's image, and does nothing if that page is not recorded yet or
         * mList is gone.
         */
        init {
            // Auto-hide the button layouts after a short delay
            buttonJob = CoroutineScope(Dispatchers.Main).launch {
                delay(1500)
                if (_binding != null) {
                    val img = mList?.getOrNull(binding.viewPager.currentItem) as? TouchImageView
                    if (img != null) {
                        animateButtonLayouts(img)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return photoList.size
        }

        /**
         * Creates a page and makes its image keep touch events away from the pager while zooming
         * or panning.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view: View =
                layoutInflater.inflate(R.layout.profile_photo_pager_item, parent, false)
            val viewHolder: ViewHolder = ViewHolder(view)

            viewHolder.ivPhoto.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // With two or more pointers, or an image that can scroll both ways, down and
                    // move events stop the pager from intercepting and return false; lifting the
                    // finger returns control to the pager. Every other event returns true, which
                    // per View rules keeps it from the image's own onTouchEvent.
                    if (event.pointerCount >= 2 ||
                        (v.canScrollHorizontally(1) &&
                                viewHolder.ivPhoto.canScrollHorizontally(-1))
                    ) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                                parent.requestDisallowInterceptTouchEvent(true)
                                return false
                            }
                            MotionEvent.ACTION_UP -> {
                                parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return true
                }
            })

            return viewHolder
        }

        /**
         * Binds a page: tags the image with its position for the page callback, sets the tap
         * toggle and loads the image from the folder for this photoType.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            viewHolder.ivPhoto.setInterface(this@ProfilePhotosFragment)
            // pageChangeCallback finds this page through the tag.
            viewHolder.ivPhoto.tag = i

            //Full Screen
            viewHolder.ivPhoto.setOnClickListener { view1 ->
                animateButtonLayouts(viewHolder.ivPhoto)

                //Hide Thumbnails first if they're visible
                if (binding.thumbnailView.visibility == View.VISIBLE) {
                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down)
                    binding.thumbnailView.startAnimation(anim)
                    binding.thumbnailView.visibility = View.INVISIBLE
                }
            }

            try {
                val path = when {
                    photoType == Globals.PhotoType.ENOTE_PHOTO || photoType == Globals.PhotoType.EPHEMERAL_PHOTO -> {
                        VolleyRestClient.mediaUrl("prot/enotes/") + photoList[i].filename
                    }
                    photoType == Globals.PhotoType.ENOTE_GROUP_PHOTO -> {
                        VolleyRestClient.mediaUrl("prot/groups_photo/") + photoList[i].filename
                    }
                    else -> {
                        VolleyRestClient.mediaUrl("prot/members/") + photoList[i].filename
                    }
                }

                loadProfilePic(path, photoList[i].token, viewHolder.ivPhoto)
            } catch (e: IndexOutOfBoundsException) {
            } catch (e: NullPointerException) {
            }

            mList?.run {
                try {
                    // Pads missing slots with placeholder views so add(i, …) lands at position i;
                    // e.g. an empty list bound at position 2 gets placeholders at 0 and 1 first.
                    // When i equals the size, the view is appended.
                    if (i > this.size) {
                        //Populate blank positions
                        for (j in this.size until i) {
                            val touchImageView = TouchImageView(ctx)
                            touchImageView.setInterface(this@ProfilePhotosFragment)
                            this.add(j, touchImageView)
                        }
                    }
                    this.add(i, viewHolder.ivPhoto)
                } catch (e: IndexOutOfBoundsException) {
                }
            }
        }

        /**
         * Manual or delayed toggle for pager mode. It cancels the pending auto-toggle and drops
         * mList, so later binds stop recording pages. Message photos toggle only when there are
         * several.
         */
        fun animateButtonLayouts(img: TouchImageView) {
            buttonJob?.cancel()
            buttonJob = null
            mList?.clear()
            mList = null

            if (_binding != null && ((photoType != Globals.PhotoType.ENOTE_PHOTO && photoType != Globals.PhotoType.ENOTE_GROUP_PHOTO &&
                        photoType != Globals.PhotoType.ENOTE_PRIVATE) || photoArray.size > 1)) {
                if (binding.layoutTopIcons.visibility == View.VISIBLE) {
                    val animTop: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top)
                    binding.layoutTopIcons.startAnimation(animTop)
                    binding.layoutTopIcons.visibility = View.INVISIBLE
                } else if (binding.layoutTopIcons.visibility == View.INVISIBLE) {
                    val animTop: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top)
                    binding.layoutTopIcons.startAnimation(animTop)
                    binding.layoutTopIcons.visibility = View.VISIBLE
                }

                if (binding.layoutBottomIcons.visibility == View.VISIBLE) {
                    val animBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom)
                    binding.layoutBottomIcons.startAnimation(animBottom)
                    binding.layoutBottomIcons.visibility = View.INVISIBLE
                    img.animateWatermark(true)
                } else {
                    val animBottom: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
                    binding.layoutBottomIcons.startAnimation(animBottom)
                    binding.layoutBottomIcons.visibility = View.VISIBLE
                    img.animateWatermark(false)
                }
            }
        }

        /**
         * Ids are positions, so an id refers to a slot, not to a particular photo.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getItemViewType(i: Int): Int {
            return 0
        }

        /**
         * Holds the page's zoomable image, already linked to its watermark view; the non-null
         * assertion throws if the page layout lacks ivPhoto.
         */
        inner class ViewHolder(val imagePlace: View) :
            RecyclerView.ViewHolder(imagePlace) {
            val ivPhoto: TouchImageView

            init {
                ivPhoto = imagePlace.findViewById(R.id.ivPhoto)!!
                ivPhoto.setIvWatermark(imagePlace.findViewById(R.id.ivWatermark))
            }
        }
    }

    companion object {
        /**
         * Tag used when showing the caption dialog in the child fragment manager.
         */
        private const val FRAG_MEDIA_DESC_DIALOG = "MediaDescriptionDialogFragment"
        private val LOG_TAG = "ProfilePhotosFragment"
    }
}
