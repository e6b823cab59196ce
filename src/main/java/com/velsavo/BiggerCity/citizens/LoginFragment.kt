/*
 * Shows a login screen with a login button and a ViewFlipper of four promo images. The button
 * click goes to the host activity through ILoginFragListener. Lifecycle order matters: onAttach
 * stores ctx and the listener, onCreateView stores the views, and onResume then loads the images
 * and restarts auto-flipping. Swipes on the images or the flipper step back or forward and restart
 * the flip count. Images come either from bundled drawables or, for some locales, from remote
 * files via the BiggerCitySingleton image loader, with the drawables as fallback.
 */
package com.velsavo.BiggerCity.citizens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ViewFlipper
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.util.Locale

/**
 * Login fragment showing a swipeable flipper of promo images.
 *
 * Subclass of [BaseFragment] and implements [View.OnClickListener] && [View.OnTouchListener]
 * callbacks.
 */
class LoginFragment : BaseFragment(), View.OnClickListener, View.OnTouchListener {
    /**
     * Set in onAttach and read by loadPromoPhotos on the remote path; reading it before onAttach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Wire up the login button, then the promo photos
        //  and viewFlipper -> setOnTouchListener
        val v = inflater.inflate(R.layout.fragment_login_promo, container, false)
        (v.findViewById<View>(R.id.btnLogin) as Button).setOnClickListener(this)
        // The views are kept in fields because loadPromoPhotos and setUpFlipper use them later,
        // from onResume.
        ivPromo0 = v.findViewById<View>(R.id.ivPromo0) as ImageView
        ivPromo0?.setOnTouchListener(this)
        ivPromo1 = v.findViewById<View>(R.id.ivPromo1) as ImageView
        ivPromo1?.setOnTouchListener(this)
        ivPromo2 = v.findViewById<View>(R.id.ivPromo2) as ImageView
        ivPromo2?.setOnTouchListener(this)
        ivPromo3 = v.findViewById<View>(R.id.ivPromo3) as ImageView
        ivPromo3?.setOnTouchListener(this)
        viewFlipper = v.findViewById<View>(R.id.viewFlipper) as ViewFlipper
        viewFlipper?.setOnTouchListener(this)
        return v
    }

    /**
     * Flip interval in milliseconds for setFlipInterval, so 8000 gives one automatic flip every 8
     * seconds.
     */
    var flipTimer = 8000
    /**
     * X position recorded on ACTION_DOWN and compared on ACTION_UP to tell the swipe direction.
     */
    var lastX = 0f
    var viewFlipper: ViewFlipper? = null
    var ivPromo0: ImageView? = null
    var ivPromo1: ImageView? = null
    var ivPromo2: ImageView? = null
    var ivPromo3: ImageView? = null

    // Host activity listener interface decl
    private var iLoginFragListener: ILoginFragListener? = null

    /**
     * Counts in-animations finished since the last setUpFlipper call; auto-flipping halts when it
     * reaches maxFlips.
     */
    var numberOfFlips = 0
    private fun setUpFlipper() {
        // Stopping first and resetting the counter lets a swipe or resume restart a full run of
        // automatic flips.
        viewFlipper?.stopFlipping()
        numberOfFlips = 0
        viewFlipper?.setFlipInterval(flipTimer)
        viewFlipper?.startFlipping()
        // These calls restore right-to-left animations after a left-to-right swipe. setInAnimation
        // loads a new Animation, so the listener below is attached to that new object.
        viewFlipper?.setInAnimation(activity, R.anim.in_from_right)
        viewFlipper?.setOutAnimation(activity, R.anim.out_to_left)
        viewFlipper?.inAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // With maxFlips = 7, the seventh finished in-animation stops flipping, which is
                // about 56 seconds at the default interval.
                numberOfFlips++
                if (numberOfFlips == maxFlips) viewFlipper?.stopFlipping()
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so images reload and the flip count resets each time the fragment
        // returns to the foreground.
        loadPromoPhotos()
        setUpFlipper()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // Check if the host activity implements listener
        try {
            // Fails if the host activity lacks the interface; the rethrown exception names the
            // activity.
            iLoginFragListener = context as ILoginFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement LoginFragListener!")
        }
    }

    override fun onClick(v: View) {
        // Check which button was clicked
        when (v.id) { // Call loginUser() host activity callback
            // Safe call, since the listener is only set once onAttach has run.
            R.id.btnLogin -> iLoginFragListener?.loginUser()
            else -> {}
        }
    }

    // Gets swipe motion events for promo viewFlipper
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Stops a parent container from taking over the horizontal gesture.
        viewFlipper?.parent?.requestDisallowInterceptTouchEvent(true)
        when (event.action) {
            MotionEvent.ACTION_DOWN ->  // Remember finger's start position
                lastX = event.x

            MotionEvent.ACTION_UP -> {
                val currentX = event.x
                // Example: down at x = 100 and up at x = 300 means lastX < currentX, so the
                // previous image is shown. If both x values are equal, neither branch runs and a
                // tap changes nothing.
                if (lastX < currentX) {
                    // left to right swipe -> show previous
                    viewFlipper?.setInAnimation(activity, R.anim.in_from_left)
                    viewFlipper?.setOutAnimation(activity, R.anim.out_to_right)
                    viewFlipper?.showPrevious()
                    // Restarting resets the auto-flip count and timer after a manual swipe.
                    setUpFlipper()
                }
                if (lastX > currentX) {
                    // right to left swipe -> show next
                    viewFlipper?.setInAnimation(activity, R.anim.in_from_right)
                    viewFlipper?.setOutAnimation(activity, R.anim.out_to_left)
                    viewFlipper?.showNext()
                    setUpFlipper()
                }
            }
            else -> {}
        }
        // Returning false lets the view's own touch handling run as well.
        return false
    }

    // Load promos from remote storage for non English locales
    private fun loadPromoPhotos() {
        try {
            val locale = Locale.getDefault().language
            // The language is looked up in the list string. Example: "fr" is found, so the remote
            // branch runs, while "sv" gives -1 and uses bundled drawables, as "en" always does.
            if (locale == "en" || "|de|en|es|fr|it|ja|nl|pt|pt-PT|ru".indexOf(locale) < 0) {
                // Use the bundled drawables
                ivPromo0?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.promo0,
                        requireContext().getTheme()
                    )
                )
                ivPromo1?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.promo1,
                        requireContext().getTheme()
                    )
                )
                ivPromo2?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.promo2,
                        requireContext().getTheme()
                    )
                )
                ivPromo3?.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.promo3,
                        requireContext().getTheme()
                    )
                )
            } else {
                // The bundled drawable is passed as both the default and the error image, so it
                // shows while loading and when a request fails.
                val imageLoader = BiggerCitySingleton.getInstance(ctx).imageLoader
                imageLoader.get(Utilities.getLocalizedRemoteImage(
                    ctx, "promo0.png"
                ), ImageLoader.getImageListener(ivPromo0, R.drawable.promo0, R.drawable.promo0))
                imageLoader.get(Utilities.getLocalizedRemoteImage(
                    ctx, "promo1.png"
                ), ImageLoader.getImageListener(ivPromo1, R.drawable.promo1, R.drawable.promo1))
                imageLoader.get(Utilities.getLocalizedRemoteImage(
                    ctx, "promo2.png"
                ), ImageLoader.getImageListener(ivPromo2, R.drawable.promo2, R.drawable.promo2))
                imageLoader.get(Utilities.getLocalizedRemoteImage(
                    ctx, "promo3.png"
                ), ImageLoader.getImageListener(ivPromo3, R.drawable.promo3, R.drawable.promo3))
            }
        } catch (e: OutOfMemoryError) {
            // Promo images are skipped when memory runs out
        }
    }

    // Host activities must implement this interface
    interface ILoginFragListener {
        /**
         * Called by the host when the login button is clicked.
         */
        fun loginUser()
    }

    companion object {
        const val LOG_TAG = "LoginFragment"
        const val maxFlips = 7
    }
}
