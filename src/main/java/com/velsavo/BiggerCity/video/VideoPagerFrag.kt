/*
 * Shows a parent fragment's videos as full-screen pages in a ViewPager2, with a strip of small
 * thumbnails that can slide in, a reaction button, a reaction summary, a description and a view
 * count. All video data is read live from iVideoListener.getVideoArrayList(), the parent fragment
 * cast in onAttach; the fragment keeps no copy of its own. selectedIndex is the shared cursor:
 * page swipes, thumbnail taps, reaction taps, deletion and the pause/resume cycle all read or move
 * it. updateThumbnailList is the hub that moves the selected flag and refreshes the description,
 * reaction button, reaction summary and thumbnail scroll position. It does nothing while the pager
 * is hidden, so onResume reveals the pager after a short delay before syncing.
 */
package com.velsavo.BiggerCity.video

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.ThumbnailAdapter
import com.velsavo.BiggerCity.databinding.FragmentVideoPagerBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as its own click listener, reaction-picker listener and thumbnail listener, so every
 * control and callback routes back into the same selectedIndex and binding.
 */
class VideoPagerFrag : BaseFragment(), View.OnClickListener, ReactionView.IReactionListener, ThumbnailAdapter.ThumbnailListener {

    /**
     * Assigned in onAttach from parentFragment; it is null when there is no parent fragment, so
     * every use goes through a safe call.
     */
    var iVideoListener: IVideoListener? = null
    /**
     * Non-null only between onCreateView and onDestroyView; delayed work checks _binding, because
     * the binding getter throws once the view is gone.
     */
    private var _binding: FragmentVideoPagerBinding? = null
    private val binding get() = _binding!!
    /**
     * Navigation bar size from the listener; it becomes bottom padding in portrait or on tablets,
     * and end padding on phones in landscape.
     */
    private var navBarDim = 0
    var imageLoader: ImageLoader? = null
    /**
     * Set in onAttach and returned by the getContext override, so context is non-null from attach
     * onward.
     */
    lateinit var ctx: Context
    /**
     * Indexed directly by reaction id, so each model's id must equal its position in this list.
     */
    lateinit var reactions: ArrayList<ReactionModel>

    var layoutManager: NpaLinearLayoutManager? = null
    var adapter: ImageAdapter? = null
    var thumbnailAdapter: ThumbnailAdapter? = null
    /**
     * Index of the shown video in the listener's list; saved from the pager in onPause and
     * reapplied in onResume.
     */
    var selectedIndex = 0
    /**
     * One-shot request to slide the thumbnail strip in on the next onResume; onResume clears it
     * before animating.
     */
    var displayThumbs = false
    var isTablet = false

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        // updateThumbnailList runs first because it moves selectedIndex to position, and the
        // description below is read at selectedIndex. While the pager is hidden that move is
        // skipped, and the old index is used instead.
        override fun onPageSelected(position: Int) {

            /* callback to inform profile pager and possibly other fragment that page has changed */
            iVideoListener?.pageChanged(position)

            /* update the thumbnail list with selected item */
            updateThumbnailList(position, false)

            /* update the description of the selected video */
            iVideoListener?.let {
                updateVideoDesc(it.getVideoArrayList()[selectedIndex])
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context
        // Shared loader handed to each page's network image view in ImageAdapter.
        imageLoader = BiggerCitySingleton.getInstance(context).imageLoader

        // A parent that exists but does not implement IVideoListener fails fast here with a
        // clearer message; a missing parent gives null.
        iVideoListener = try {
            parentFragment as IVideoListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement VideoListener!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        _binding = FragmentVideoPagerBinding.inflate(inflater, container, false)
        // The layout root is a RelativeLayout, which the typed binding exposes directly.
        val view: RelativeLayout = binding.root

        /* fix top and bottom icons so that they won't overlap with
         * navigation bar or notch area */
        if (activity is MainActivity) {

            (activity as MainActivity).windowInsets?.let { insetCompat ->

                binding.layoutTopIcons?.let { topMenu ->
                    topMenu.setPadding(0, insetCompat.top + topMenu.paddingTop, 0, 0)
                }

                /* if user is viewing somebody else's video, description
                 * container will be situated just below navigation view*/
                if (iVideoListener?.isUserOwnedVideo() != true) {
                    // For someone else's video the top icons are hidden, so the description itself
                    // must clear the status bar or notch.
                    binding.tvDesc?.let { desc ->
                        desc.setPadding(0, insetCompat.top + desc.paddingTop, 0, 0)
                    }
                }
                // Bottom padding is replaced with inset plus 8dp, and the height grows by that
                // padding so the icons keep their room. For example, height 150px, inset 48px and
                // 8dp = 24px at density 3 give padding 72px and height 222px.
                binding.layoutBottomIcons?.let { bottomMenu ->
                    bottomMenu.setPadding(0, 0, 0, insetCompat.bottom + Utilities.dpToPx(8))
                    bottomMenu.layoutParams?.height = bottomMenu.layoutParams.height + bottomMenu.paddingBottom
                }
            }
        }

        // Selection changes drive the thumbnail list, description and reactions through this
        // callback.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        /* hide view pager until its page has been updated */
        binding.viewPager.visibility = View.INVISIBLE

        // The list passed in is not what drives the pages; item count and binding read the
        // listener's list on every call.
        adapter = ImageAdapter(iVideoListener?.getVideoArrayList() ?: ArrayList())

        binding.viewPager.adapter = adapter
        // Keeps two pages on each side bound, so neighbouring thumbnails are already loaded when
        // the user swipes.
        binding.viewPager.offscreenPageLimit = 2

        /* setup video reactions */
        reactions = ArrayList()

        // The first argument is the reaction id and must match the list index:
        // updateReactionButton and updateReactionDetail use the id as an index, and the button
        // defaults to entry 0.
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))

        binding.layoutReactionDetails?.setOnClickListener(this)

        /* setup reaction button */
        binding.layoutReactionButton?.let { reactionButton ->
            reactionButton.isClickable = true
            // A long press opens the reaction picker through the listener; returning true consumes
            // the event so the short-click handler does not also fire.
            reactionButton.setOnLongClickListener {

                /* create reaction view which user can interact with */
                iVideoListener?.createReactionView(reactions)

                true
            }

            // A short click goes to onClick, which toggles the user's current reaction.
            reactionButton.setOnClickListener(this)
        }

        /* if user owns the video, the description can be edited */
        if (iVideoListener?.isUserOwnedVideo() == true) {

            binding.tvDesc?.let { desc ->
                desc.setOnClickListener(this)
                desc.isClickable = true
            }
        }

        iVideoListener?.let {
            /* setup thumbnail view */
            if (it.getVideoArrayList() != null && it.getVideoArrayList().size > 1) {
                binding.ivThumbs?.let { thumbs ->
                    thumbs.visibility = View.VISIBLE
                    thumbs.bringToFront()
                    thumbs.isClickable = true
                    thumbs.setOnClickListener(this)
                }
            } else {
                binding.ivThumbs?.let { thumbs ->
                    thumbs.visibility = View.INVISIBLE
                }
            }
        } ?: run {
            binding.ivThumbs?.let { thumbs ->
                thumbs.visibility = View.INVISIBLE
            }
        }

        if (iVideoListener?.isUserOwnedVideo() == true) {

            binding.layoutTopIcons?.let { topElem ->
                topElem.visibility = View.VISIBLE

                iVideoListener?.let {
                    // Event-module media cannot be uploaded from here, so the upload icon is
                    // removed from layout as well as disabled.
                    if (it.isEventModuleMedia()) {
                        binding.ivUpload?.let { upload ->
                            upload.isClickable = false
                            upload.visibility = View.GONE
                        }
                    } else {
                        binding.ivUpload?.let { upload ->
                            upload.isClickable = true
                            upload.setOnClickListener(this)
                        }
                    }
                }

                binding.ivDelete?.let { delete ->
                    delete.isClickable = true
                    delete.setOnClickListener(this)
                }
            }
        } else {
            binding.layoutTopIcons?.let { topElem ->
                topElem.visibility = View.GONE
            }
        }

        // A horizontal manager for the thumbnail strip; updateThumbnailList uses it for visibility
        // checks and offset scrolling.
        layoutManager = NpaLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        /* thumbnail view is invisible initially */
        binding.thumbnailView.visibility = View.INVISIBLE

        // Passing this makes thumbnail taps arrive at displayPhoto.
        thumbnailAdapter = ThumbnailAdapter(context, iVideoListener?.getVideoArrayList() ?: ArrayList(), this, false, Globals.PhotoType.VIDEO_THUMB)
        binding.thumbnailView.layoutManager = layoutManager
        binding.thumbnailView.adapter = thumbnailAdapter

        // Phones in landscape have the navigation bar at the side, so the spacer moves from bottom
        // to end; tablets always keep it at the bottom.
        isTablet = resources.getBoolean(R.bool.isTablet)
        navBarDim = iVideoListener?.getNavBarHeight() ?: 0

        if (!isTablet && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            binding.navBarPaddingBottom?.layoutParams?.height = 0
            binding.navBarPaddingEnd?.layoutParams?.width = navBarDim
        } else {

            binding.navBarPaddingBottom?.layoutParams?.height = navBarDim
            binding.navBarPaddingEnd?.layoutParams?.width = 0
        }

        /* custom styling of description text for user's own video */
        if (iVideoListener != null && iVideoListener?.isUserOwnedVideo() == true) {
            binding.tvDesc.let { desc ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    desc.setTextColor(context.getColor(R.color.colorPrimaryLight))
                } else {
                    desc.setTextColor(context.resources.getColor(R.color.colorPrimaryLight))
                }
                desc.isClickable = true
                desc.setOnClickListener(this)
            }
        } else {
            binding.tvDesc.let { desc ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    desc.setTextColor(context.getColor(R.color.white))
                } else {
                    desc.setTextColor(context.resources.getColor(R.color.white))
                }
                desc.isClickable = false
            }
        }

        // Shadow keeps the white or tinted text readable over bright thumbnails.
        binding.tvDesc.setShadowLayer(4f, 2f, 2f, Color.BLACK)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; the pending coroutine and handler in onResume check for this
        // null.
        _binding = null
    }


    override fun onPause() {
        super.onPause()

        /* remember the current page in case the fragment is displayed again later */
        selectedIndex = binding.viewPager.currentItem
    }

    override fun onResume() {
        super.onResume()

        /* show view pager after a short delay if it is not already visible */
        if (binding.viewPager.visibility != View.VISIBLE) {
            // This coroutine is not tied to the view lifecycle, so the block rechecks _binding
            // after the 200 ms delay. Until the pager is visible, updateThumbnailList does
            // nothing.
            CoroutineScope(Dispatchers.Main).launch {
                delay(200L)
                _binding?.let {
                    it.viewPager.visibility = View.VISIBLE
                    // Restores the saved page without animation; if it differs from the current
                    // page, onPageSelected performs the sync.
                    binding.viewPager.setCurrentItem(selectedIndex, false)

                    /* if selected index is first image, call updateThumbnailList() manually,
                     * since sliding will not occur when updating item with zero index */
                    if (selectedIndex == 0) {
                        updateThumbnailList(selectedIndex, false)
                    }
                }
            }
        }

        if (displayThumbs) {

            /* turn off thumbnail for next call */
            displayThumbs = false

            /* animate thumbnail view after a short delay, so the fragment transition can finish first */
            Handler(Looper.getMainLooper()).postDelayed({
                _binding?.let {
                    /* start all the animations */
                    val slideUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
                    binding.thumbnailView.startAnimation(slideUp)
                    binding.thumbnailView.visibility = View.VISIBLE
                    updateThumbnailList(selectedIndex, true)
                }
            }, 250)

        } else {

            /* if thumb list is already displayed, just update list with latest version */
            updateThumbnailList(selectedIndex, false)
        }
    }

    /**
     * Returns the context captured in onAttach instead of the nullable framework value; calling it
     * before onAttach throws, because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }


    /**
     * Runs only when the host handles configuration changes itself; the view is kept, so spacing
     * must be redone here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        /* hide thumbnail view, in case it is visible */
        if (binding.thumbnailView.visibility == View.VISIBLE) {
            // The strip is hidden rather than relaid out, since its scroll offset was computed for
            // the old width.
            binding.thumbnailView.visibility = View.INVISIBLE
        }

        /* if configuration changes, update the 'navigation bar' dimension,
         * so that controls are not displayed behind navigation bar */
        if (!isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            binding.navBarPaddingBottom?.layoutParams?.let {
                it.height = 0
            }
            binding.navBarPaddingEnd?.layoutParams?.let {
                it.width = navBarDim
            }
        } else {

            binding.navBarPaddingBottom?.layoutParams?.let {
                it.height = navBarDim
            }
            binding.navBarPaddingEnd?.layoutParams?.let {
                it.width = 0
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Toggles the thumbnail strip with a slide animation, based on whether it is visible
            // now.
            R.id.ivThumbs -> {
                if (binding.thumbnailView.visibility == View.VISIBLE) {
                    updateThumbnailView(false)
                } else {
                    updateThumbnailView(true)
                }
            }

            R.id.tvDesc -> iVideoListener?.displayVideoDescDialog()

            R.id.ivUpload -> {
                // The anchor view comes from the binding, so the dialog is requested only while
                // the view exists.
                if (_binding != null) {
                    iVideoListener?.displayUploadVideoDialog(binding.ivUpload)
                }
            }

            R.id.ivDelete -> {
                // Deletion goes through a confirmation dialog before the listener is asked to
                // delete anything.
                displayConfirmDeleteAlert()
            }

            R.id.layoutReactionDetails -> iVideoListener?.displayReactions()

            R.id.layoutReactionButton -> {

                iVideoListener?.let {
                    // The index check protects against a list that shrank since selectedIndex was
                    // last set.
                    if (it.getVideoArrayList() != null && selectedIndex < it.getVideoArrayList().size) {

                        /* if current reaction is less than zero, i.e. user has not liked
                         * video, then like video */
                        if (it.getVideoArrayList()[selectedIndex].vReact < 0) {
                            didSelectReaction(reactions[0], -1, it.getVideoArrayList()[selectedIndex].mediaId)
                        } else {
                            didSelectReaction(reactions[it.getVideoArrayList()[selectedIndex].vReact], -1, it.getVideoArrayList()[selectedIndex].mediaId)
                        }
                    }
                }
            }
        }
    }

    /***** IMAGE ADAPTER *****/
    inner class ImageAdapter(private var videoList: ArrayList<ProfileMediaModel>)
        : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

        /**
         * Initialized to an empty list in init.
         */
        private var mList: List<View>

        init {
            mList = ArrayList()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The page layout must contain both ids; the non-null assertions throw at inflation
             * time otherwise.
             */
            val ivPhoto: FadeInNetworkImageView = view.findViewById(R.id.ivPhoto)!!
            val ivPlayIcon: ImageView = view.findViewById(R.id.ivPlayIcon)!!
        }

        /**
         * Counts the listener's live list, giving 0 with no listener or a null list, so removals
         * must be notified as in videoDeleted.
         */
        override fun getItemCount(): Int {
            return iVideoListener?.let {
                it.getVideoArrayList()?.size ?: 0
            } ?: run { 0 }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Create a new view.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.video_pager_item, parent, false)

            val holder = ViewHolder(view)
            // The play icon asks the listener to open a video without passing a position.
            holder.ivPlayIcon.setOnClickListener {
                iVideoListener?.openVideo()
            }

            return holder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Falls back to a default model when the listener or its list is missing.
            val model = iVideoListener?.getVideoArrayList()?.get(position) ?: ProfileMediaModel()

            // With no file name there is nothing to request, so the placeholder is set directly.
            if (model.filename.isEmpty()) {
                holder.ivPhoto.setImageResource(R.drawable.no_photo_dark)
            } else {
                // The thumbnail URL is the media base for video thumbnails plus the file name; the
                // model's token goes with the request, and the same placeholder covers loading and
                // failure.
                val src = VolleyRestClient.mediaUrl("prot/videos/mthumbs/") + model.filename
                holder.ivPhoto.defaultImageResId = R.drawable.no_photo_dark
                holder.ivPhoto.errorImageResId = R.drawable.no_photo_dark
                holder.ivPhoto.setImageUrl(src, model.token, imageLoader)
            }
        }

        /**
         * Item ids are simply positions, so an id does not follow a video when earlier items are
         * removed.
         */
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }
    }

    private fun displayConfirmDeleteAlert() {
        // Confirming deletes the video at selectedIndex as it is when the button is pressed, not
        // when the dialog opened.
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.delete_video_confirm))
                /* positive button */
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.delete)) { dialogInterface, i ->

                    iVideoListener?.let { listener ->
                        listener.deleteVideo(selectedIndex, listener.getVideoArrayList()[selectedIndex].mediaId)
                    }
                }
                /* negative button */
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialogInterface, i -> }

        val dialog = builder.create()
        // Touching outside does not dismiss the dialog; only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Refreshes the views after the listener's list has lost the item at prevIndex, then selects
     * newIndex. For example, with 4 videos, deleting index 3 leaves 3 items; selectedIndex is
     * still 3, so updateThumbnailList skips clearing the old flag and then marks index 2.
     */
    fun videoDeleted(prevIndex: Int, newIndex: Int) {
        val videoList = iVideoListener?.let {
            it.getVideoArrayList() ?: ArrayList()
        } ?: run {
            ArrayList()
        }

        _binding?.let {
            // If the list is now empty, nothing here is updated.
            if (videoList.size > 0) {
                adapter?.notifyItemRemoved(prevIndex)
                thumbnailAdapter?.notifyItemRemoved(prevIndex)
                // After the removal, every remaining thumbnail is rebound so position-based state,
                // such as the selected highlight, matches the shifted list.
                thumbnailAdapter?.notifyItemRangeChanged(0, videoList.size)
                // A smooth move; if the page actually changes, onPageSelected repeats the sync.
                binding.viewPager.setCurrentItem(newIndex)
                updateThumbnailList(newIndex, false)
                iVideoListener?.let { listener ->
                    if (listener.getVideoArrayList().size > 0) {
                        // selectedIndex can still point past the shrunk list when the pager is
                        // hidden, so an out-of-range index is ignored and the description stays as
                        // it was.
                        try {
                            updateVideoDesc(listener.getVideoArrayList()[selectedIndex])
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                }
            }
        }


    }

    /**
     * Showing slides the strip up and centres the selected thumbnail; hiding slides it down and
     * leaves the scroll position as it is.
     */
    private fun updateThumbnailView(show: Boolean) {

        if (show) {
            /* start all the animations */
            val slideUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up)
            binding.thumbnailView.startAnimation(slideUp)
            binding.thumbnailView.visibility = View.VISIBLE
            updateThumbnailList(selectedIndex, true)
        } else {
            /* start all the animations */
            val slideDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down)
            binding.thumbnailView.startAnimation(slideDown)
            binding.thumbnailView.visibility = View.INVISIBLE
        }
    }

    /**
     * Called by ThumbnailAdapter on a thumbnail tap. selectedIndex is set even when
     * updateThumbnailList skipped its work, and the page change then triggers onPageSelected,
     * which finds the same index and only refreshes.
     */
    override fun displayPhoto(position: Int) {
        updateThumbnailList(position, false)
        selectedIndex = position

        binding.viewPager.setCurrentItem(position)
    }

    /**
     * Moves the selected flag from the old index to position, refreshes the description, reaction
     * button and reaction summary, rebinds both affected thumbnails, then scrolls the strip.
     * center true places the item mid-strip; false scrolls only when the item is at or past an
     * edge.
     */
    fun updateThumbnailList(position: Int, center: Boolean) {

        /* proceed only if videos have been fetched, and if viewPager is actually visible */
        if (iVideoListener?.getVideoArrayList() != null && binding.viewPager.visibility == View.VISIBLE) {

            try {

                val prevIndex = selectedIndex

                /* update selection state of previous and new item in video list */
                if (selectedIndex < iVideoListener!!.getVideoArrayList().size) {
                    iVideoListener!!.getVideoArrayList()[selectedIndex].selected = false
                }
                selectedIndex = position
                iVideoListener!!.getVideoArrayList()[selectedIndex].selected = true

                /* update the description and reaction icon with that of selected video */
                updateVideoDesc(iVideoListener!!.getVideoArrayList()[selectedIndex])
                updateReactionButton(iVideoListener!!.getVideoArrayList()[selectedIndex].vReact, false)

                /* update reaction details */
                updateReactionDetail()

                /* update affected items in list before scrolling to pos*/
                thumbnailAdapter?.notifyItemChanged(prevIndex)
                // prevIndex and selectedIndex may be equal, which rebinds one item twice.
                thumbnailAdapter?.notifyItemChanged(selectedIndex)

                val viewWidth = binding.thumbnailView.width
                var thumbWidth = thumbnailAdapter?.viewWidth ?: 0
                // Before any thumbnail has been measured, the adapter width is 0, so 75dp is
                // assumed; at density 3 that is 225px.
                if (thumbWidth == 0) {
                    // parse DP to PX's rounded down to nearest int
                    thumbWidth = (resources.displayMetrics.density * 75).toInt()
                }

                layoutManager?.let {

                    if (center) {
                        // The offset puts the item's centre at the strip's centre. For example, a
                        // 1080px strip and 225px thumbnails give 540 - 112 = 428px from the start.
                        it.scrollToPositionWithOffset(position, viewWidth / 2 - thumbWidth / 2)
                    } else {
                        /* check if item is already visible in recyclerview, to avoid a ridiculous
                         * scrolling effect */
                        if (position <= it.findFirstVisibleItemPosition() || (position >= it.findLastVisibleItemPosition())) {
                            binding.thumbnailView.smoothScrollToPosition(position)
                        }
                    }
                }

            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /* update like button in case user nudges left or right of current video or else when user opens video*/
    fun updateReactionButton(reactionId: Int, reactionChanged: Boolean) {

        // reactionId must be -1 or a valid index into reactions; -1 shows the empty like template
        // with the like title.
        if (reactionId != -1) {
            if (reactionChanged) {
                iVideoListener?.let {
                    // The stored vReact is compared before the listener records the new reaction,
                    // so picking the same reaction again displays as cleared.
                    if (it.getVideoArrayList()[selectedIndex].vReact == reactionId) {
                        binding.ivReaction.setImageResource(R.drawable.like_template)
                        binding.tvReaction.text = reactions[0].title
                    } else {
                        binding.ivReaction.setImageResource(reactions[reactionId].resId)
                        binding.tvReaction.text = reactions[reactionId].title
                    }
                } ?: run {
                    binding.ivReaction.setImageResource(reactions[reactionId].resId)
                    binding.tvReaction.text = reactions[reactionId].title
                }
            } else {
                // Used when syncing to a newly selected video, which shows the stored reaction as
                // it is.
                binding.ivReaction.setImageResource(reactions[reactionId].resId)
                binding.tvReaction.text = reactions[reactionId].title
            }

        } else {
            binding.ivReaction.setImageResource(R.drawable.like_template)
            binding.tvReaction.text = reactions[0].title
        }

        /* text shadow */
        binding.tvReaction.setShadowLayer(4f, 2f, 2f, Color.BLACK)
    }

    /* this method updates reaction details in top right corner of video */
    fun updateReactionDetail() {
        // Rebuilds the overlapping reaction icons and the count text for the selected video from
        // its pipe-separated reactTypes and reactTotal.
        iVideoListener?.let { listener ->

            /* guard against exceptional cases */
            if (selectedIndex >= listener.getVideoArrayList().size || selectedIndex < 0)
                return

            val photoModel = listener.getVideoArrayList()[selectedIndex]
            // For example, "0|3" gives ["0","3"]; an empty string gives [""], not an empty array,
            // so the reactTotal check below is what stops an empty summary.
            val reactionIds = photoModel.reactTypes.split("|").toTypedArray()

            /* remove any previous view */
            binding.layoutReactionDetails?.removeAllViews()

            /* if 'reactionIds' is empty, we probably don't need to do anything here */
            if (reactionIds.isEmpty() || photoModel.reactTotal == 0) {
                binding.layoutReactionDetails?.isClickable = false
                return
            }

            binding.layoutReactionDetails?.isClickable = true

            for (i in reactionIds.indices.reversed()) {

                // An entry that is not a number falls back to index 0 and is shown as a like.
                var reactIdx = 0
                try {
                    reactIdx = reactionIds[i].toInt()
                } catch (e: NumberFormatException) {
                }

                /* container holding the ring and the reaction icon */
                val parentLayout = RelativeLayout(context)
                // A generated id is needed so the count text can be placed END_OF this container.
                parentLayout.id = ViewIdGenerator.generateViewId()

                /* create outer ring, which resembles border */
                val ringView = View(context)
                ringView.setBackgroundResource(R.drawable.reaction_border)
                // A 22dp ring with an 18dp icon inset 2dp on each side sits inside it.
                val ringParams = RelativeLayout.LayoutParams(Utilities.dpToPx(22), Utilities.dpToPx(22))
                ringParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                ringParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                ringParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                parentLayout.addView(ringView, ringParams)

                val imgView = ImageView(context)
                imgView.setImageResource(reactions[reactIdx].resId)
                val imgParams = RelativeLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18))
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                imgParams.setMargins(Utilities.dpToPx(2), Utilities.dpToPx(2), 0, Utilities.dpToPx(2))
                parentLayout.addView(imgView, imgParams)

                /* layout params of the icon container, shifted per reaction */
                val relParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(22))
                relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                relParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                // Containers step 18dp apart while being 22dp wide, so each overlaps the next by
                // 4dp. The loop runs from last to first, so earlier reactions are added later and
                // drawn on top.
                relParams.setMargins(Utilities.dpToPx(18) * i, 0, 0, 0)
                binding.layoutReactionDetails.addView(parentLayout, relParams)

                /* add the reaction count text once, next to the rightmost reaction icon */
                if (i == reactionIds.size - 1) {

                    val tvReactionTitle = TextView(context)
                    tvReactionTitle.setTextColor(Color.WHITE)
                    tvReactionTitle.setShadowLayer(4f, 2f, 2f, Color.BLACK)
                    var reactionString: String

                    /* if vReact is zero or more, the user has reacted to this media */
                    if (photoModel.vReact >= 0) {
                        if (photoModel.reactTotal > 1) {
                            if (photoModel.reactTotal == 2) {
                                reactionString = Utilities.getLocalizedString(context, R.string.react_you_and_one_other)
                            } else {
                                reactionString = String.format(Utilities.getLocalizedString(context, R.string.react_you_and_others_mask), (photoModel.reactTotal - 1).toString())
                            }
                        } else {
                            reactionString = Utilities.getLocalizedString(context, R.string.react_you)
                        }
                    } else {
                        reactionString = photoModel.reactTotal.toString()
                    }

                    tvReactionTitle.text = reactionString

                    val textParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    textParams.addRule(RelativeLayout.CENTER_VERTICAL)
                    textParams.addRule(RelativeLayout.END_OF, parentLayout.id)
                    textParams.setMargins(Utilities.dpToPx(8), 0, 0, 0)
                    binding.layoutReactionDetails.addView(tvReactionTitle, textParams)
                }
            }
        }
    }

    /**
     * Gives the reaction picker the root layout to attach itself to.
     */
    override fun getParentLayout(): RelativeLayout {
        return binding.layoutMain
    }

    /**
     * There is a single reaction button, so the index is ignored.
     */
    override fun getButtonLayout(index: Int): RelativeLayout {
        return binding.layoutReactionButton
    }

    /**
     * A null model is ignored. The button is updated before the listener sends the reaction,
     * because updateReactionButton compares against the not-yet-changed vReact. The id is a media
     * id, not a reaction id.
     */
    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {

        reactionModel?.let {
            /* update here on UI thread whether user likes or not */
            updateReactionButton(it.id, true)

            /* callback to listener to send the reaction */
            iVideoListener?.let { listener ->
                listener.sendReaction(it, id)
            }
        }
    }

    /* update description and view count of the given video */
    fun updateVideoDesc(profileMediaModel: ProfileMediaModel) {

        /* if string is empty check if user owns that video */
        if (profileMediaModel.desc.isEmpty()) {

            // An empty description shows a prompt to the owner, so there is something to tap for
            // editing; for others it stays blank.
            if (iVideoListener?.isUserOwnedVideo() == true) {
                binding.tvDesc.text = Utilities.getLocalizedString(context, R.string.video_desc)
            } else {
                binding.tvDesc.text = ""
            }
        } else {
            binding.tvDesc.text = profileMediaModel.desc
        }

        /* update view count */
        val languages = "|de|en|es|fr|it|ja|nl|pt|pt-PT|ru"
        val currentLocale = Locale.getDefault()
        // The device locale's digit grouping is used when its language code appears in the list,
        // and en-US grouping otherwise. For example, 12345 views show as 12.345 in German and
        // 12,345 in the fallback.
        val numberFormat = NumberFormat.getNumberInstance(if ((languages.contains(currentLocale.language))) (currentLocale) else (Locale("en", "US", "POSIX")))
        binding.tvViews.text = String.format(Utilities.getLocalizedString(context, R.string.views_mask), numberFormat.format(profileMediaModel.views))
        binding.tvViews.setShadowLayer(4f, 2f, 2f, Color.BLACK)
    }

    companion object {
        private const val LOG_TAG = "VideoPagerFrag"
    }

}
