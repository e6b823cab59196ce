/*
 * Shows a bar of reaction icons over a button inside a parent RelativeLayout taken from the
 * listener, then lets the user pick one by dragging and lifting the finger. createReactionView
 * compares the button's screen position with the parent's to place the bar above or below it. It
 * adds a rounded background view and the bar, which createReactions fills, then hooks touch
 * listeners that feed handleTouch. While the finger moves, handleTouch enlarges the icon under it,
 * shrinks the others, shows its label and resizes the background. On lift it removes both views
 * and reports the chosen reaction, or null.
 */
package com.velsavo.BiggerCity.reactions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.BuzzRelativeLayout
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator

class ReactionView {

    /**
     * Lateinit and set in createReactionView, which must run before any touch reaches handleTouch.
     */
    lateinit var context: Context
    private var iReactionListener: IReactionListener? = null

    /**
     * Its size fixes the length of reactionImages and reactionText, and selectedReaction indexes
     * into it.
     */
    lateinit var reactions : ArrayList<ReactionModel>

    /**
     * Null means no bar is built. createReactionView builds one only while this is null, and
     * release in handleTouch sets it back to null.
     */
    private var layoutReactions: RelativeLayout? = null

    /**
     * Holds one entry per reaction, in the same order as reactions, filled by createReactions;
     * handleTouch dereferences every entry with !!.
     */
    private lateinit var reactionImages: Array<ImageView?>
    private lateinit var reactionText: Array<TextView?>

    /**
     * True from createReactionView until the first ACTION_UP, so the teardown and callback on
     * release run once per display.
     */
    private var reactionsDisplayed = false

    var backgroundView: View? = null

    /**
     * Only one resize animation is kept; a move that arrives while it is still running is dropped
     * rather than queued.
     */
    private var resizeAnimation: ResizeAnimation? = null

    /**
     * -1 means no reaction is picked; otherwise it is an index into reactions and reactionImages.
     */
    var selectedReaction = -1

    /**
     * Set when the parent is a BuzzRelativeLayout; touches are then taken from the parent instead
     * of the button, and the parent's interceptEvents flag is switched on and off.
     */
    private var interceptViews = false

    private var viewAboveButton = true

    /**
     * Used to look up the button layout and passed back unchanged, together with id, in
     * didSelectReaction.
     */
    var index = -1

    var id = 0

    fun createReactionView(context: Context, iReactionListener: IReactionListener?, reactions: ArrayList<ReactionModel>, index: Int, id: Int) {

        try{
            this.iReactionListener = iReactionListener
        } catch (e: ClassCastException){
            throw ClassCastException(context.toString() + " must implement ReactionListener!")
        }

        // The safe cast yields null for any other parent type, leaving interception off.
        // REACTION_VIEW_MARGIN lives in the companion, so shrinking it here also affects every
        // later instance.
        if(this.iReactionListener?.getParentLayout() as? BuzzRelativeLayout != null){
            interceptViews = true
            REACTION_VIEW_MARGIN = Utilities.dpToPx(18)
        }

        this.context = context
        this.reactions = reactions

        this.index = index

        reactionImages = arrayOfNulls(reactions.size)
        reactionText = arrayOfNulls(reactions.size)

        this.id = id

        if (layoutReactions == null) {

            // Two icon heights leave room for an icon enlarged to twice its size, plus top and
            // bottom padding and the label strip; with the companion's dp values that is 80 + 12 +
            // 22 = 114 dp.
            val reactionHeight = (REACTION_DIM * 2) + (REACTION_PADDING * 2) + REACTION_STRING_HEIGHT

            val parentCoordinates = IntArray(2)
            this.iReactionListener?.getParentLayout()?.getLocationOnScreen(parentCoordinates)

            val buttonLayoutCoordinates = IntArray(2)
            this.iReactionListener?.getButtonLayout(index)?.getLocationOnScreen(buttonLayoutCoordinates)

            // Uses the gap between the top of the parent and the top of the button, in pixels. For
            // example, a parent at y 100 and a button at y 400 give 300, so the bar goes above
            // only if 300 exceeds margin plus bar height.
            viewAboveButton = buttonLayoutCoordinates[1] - parentCoordinates[1] > REACTION_VIEW_MARGIN + reactionHeight

            layoutReactions = RelativeLayout(context)
            // Stays hidden until the global layout listener below fires, so it only appears once
            // it has been placed.
            layoutReactions!!.visibility = View.INVISIBLE
            // The background view, the icons and the labels all align to this id, so it must be
            // set before they are created.
            layoutReactions!!.id = ViewIdGenerator.generateViewId()

            backgroundView = View(context)
            backgroundView!!.visibility = View.INVISIBLE
            backgroundView!!.background = ResourcesCompat.getDrawable(context.resources, R.drawable.reaction_rounded_corners, context.theme)
            backgroundView!!.id = ViewIdGenerator.generateViewId()

            // One icon row plus padding tall; the ALIGN_START and ALIGN_END rules stretch its
            // width to match the bar.
            val paramsView = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, REACTION_DIM + (REACTION_PADDING * 2))

            // The background follows the icon row, which sits at the bottom of the bar when it is
            // above the button and at the top when it is below.
            if (viewAboveButton){
                paramsView.addRule(RelativeLayout.ALIGN_BOTTOM, layoutReactions!!.id )
            } else {
                paramsView.addRule(RelativeLayout.ALIGN_TOP, layoutReactions!!.id )
            }

            paramsView.addRule(RelativeLayout.ALIGN_START, layoutReactions!!.id )
            paramsView.addRule(RelativeLayout.ALIGN_END, layoutReactions!!.id )

            // Added before the bar, so RelativeLayout draws it underneath the icons.
            this.iReactionListener?.getParentLayout()?.addView(backgroundView, paramsView)

            // Runs after the bar gets its id and viewAboveButton is decided, both of which
            // createReactions reads.
            createReactions()

            // n icons plus n + 1 gaps; for example, 5 reactions give 5 × 40 + 6 × 6 = 236 dp.
            val paramsLayout =
                    RelativeLayout.LayoutParams(
                            (REACTION_DIM * reactions.size) + (REACTION_PADDING * (reactions.size + 1)), reactionHeight)

            paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP)

            // Above: the bar's bottom ends REACTION_VIEW_MARGIN above the button's top. Below: the
            // bar's top starts REACTION_VIEW_MARGIN above the button's top.
            if(viewAboveButton) {
                paramsLayout.setMargins(
                        buttonLayoutCoordinates[0],
                        buttonLayoutCoordinates[1] - parentCoordinates[1] - reactionHeight - REACTION_VIEW_MARGIN,
                        0,
                        0
                )

            } else {
                paramsLayout.setMargins(buttonLayoutCoordinates[0], buttonLayoutCoordinates[1] - parentCoordinates[1] - REACTION_VIEW_MARGIN, 0, 0)
            }

            paramsLayout.addRule(RelativeLayout.ALIGN_START, this.iReactionListener?.getButtonLayout(index)?.id ?: 0)

            layoutReactions?.setPadding(0, 0, 0, 0)

            this.iReactionListener?.getParentLayout()?.addView(layoutReactions, paramsLayout)
        }

        // Drag listeners that return false take no part in drag events. Each touch listener first
        // lets the view run its own onTouchEvent, then returns what handleTouch decides.
        if(interceptViews){
            this.iReactionListener?.getParentLayout()?.setOnDragListener { _, _ ->
                return@setOnDragListener false
            }

            this.iReactionListener?.getParentLayout()?.setOnTouchListener { view, event ->
                view.onTouchEvent(event)
                return@setOnTouchListener handleTouch(view, event)
            }
        } else{
            this.iReactionListener?.getButtonLayout(index)?.setOnDragListener { _, _ ->
                return@setOnDragListener false
            }

            this.iReactionListener?.getButtonLayout(index)?.setOnTouchListener { view, event ->
                view.onTouchEvent(event)
                return@setOnTouchListener handleTouch(view, event)
            }
        }

        layoutReactions!!.requestLayout()

        reactionsDisplayed = true

        // bar holds a non-null reference because layoutReactions can be nulled by a release before
        // this listener runs, and the listener removes itself after the first pass.
        val vto = layoutReactions!!.viewTreeObserver
        val bar = layoutReactions!!

        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutReactions?.visibility = View.VISIBLE
                backgroundView?.visibility = View.VISIBLE
                bar.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        if(interceptViews){
            (this.iReactionListener?.getParentLayout() as? BuzzRelativeLayout)?.interceptEvents = true
        }
    }

    /**
     * Returning true for ACTION_DOWN keeps the rest of the gesture coming to this listener.
     * ACTION_MOVE always returns false, and other actions fall through to false.
     */
    private fun handleTouch(view: View, motionEvent: MotionEvent) : Boolean{
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            if (reactionsDisplayed) {

                // The order is: clear interception, remove the views, then call back.
                // selectedReaction is reset last, so the next display starts with nothing picked.
                if(interceptViews){
                    (this.iReactionListener?.getParentLayout() as? BuzzRelativeLayout)?.interceptEvents = false
                }

                reactionsDisplayed = false

                layoutReactions?.removeAllViews()

                this.iReactionListener?.getParentLayout()?.removeView(layoutReactions)
                layoutReactions = null

                this.iReactionListener?.getParentLayout()?.removeView(backgroundView)
                backgroundView = null

                if(selectedReaction == -1){
                    this.iReactionListener?.didSelectReaction(null, index, id)

                } else {
                    this.iReactionListener?.didSelectReaction(reactions[selectedReaction], index, id)
                }
                selectedReaction = -1
            }

            return true
        } else if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            return true

        } else if (motionEvent.action == MotionEvent.ACTION_MOVE) {
            // Moves are ignored until the first layout pass has made the bar visible, because
            // before that the icon positions and widths are not yet set.
            if (layoutReactions != null) {
                if (layoutReactions!!.visibility == View.VISIBLE) {
                    val rawX = motionEvent.rawX.toInt()
                    val rawY = motionEvent.rawY.toInt()

                    val coordinates = IntArray(2)
                    layoutReactions!!.getLocationOnScreen(coordinates)

                    // A new ResizeAnimation is made per move unless the current one has started
                    // and not yet ended, in which case this move is skipped.
                    if (resizeAnimation != null) {
                        if (!resizeAnimation!!.hasStarted() || resizeAnimation!!.hasEnded()) {
                            resizeAnimation = ResizeAnimation(reactionImages, reactionText)
                        } else {
                            return false
                        }
                    } else {
                        resizeAnimation = ResizeAnimation(reactionImages, reactionText)
                    }

                    var wasItSet = false

                    // Touch outside the reaction bar: deselect and restore every reaction to full size
                    if (rawX <= coordinates[0] || rawX >= coordinates[0] + layoutReactions!!.width || rawY <= coordinates[1] || rawY >= coordinates[1] + layoutReactions!!.height) {
                        selectedReaction = -1

                        // Only icons not already at full size are queued, so a finger held outside
                        // the bar stops starting animations once all are restored.
                        for (i: Int in reactionImages.indices) {
                            if (reactionImages[i]!!.width != REACTION_DIM) {
                                resizeAnimation!!.updateViewAtIndex(i, REACTION_DIM, reactionImages[i]!!.width)

                                wasItSet = true
                            }
                        }
                    } else {
                        for(i: Int in reactionImages.indices){
                            // Only x is tested, since the outer check already placed the finger
                            // inside the bar. Example: bar at screen x 100, icon at x 50 with
                            // width 40 gives a hit for 150 < rawX < 190.
                            if(rawX > coordinates[0] + reactionImages[i]!!.x && rawX < coordinates[0] + reactionImages[i]!!.x + reactionImages[i]!!.width){
                                // An icon already at double size is skipped, and the device
                                // vibrates only when the selection moves to a different icon.
                                if(reactionImages[i]!!.width != REACTION_DIM * 2) {
                                    if(selectedReaction != i) {
                                        Utilities.playReactionVibrate(context)
                                    }
                                    selectedReaction = i
                                    resizeAnimation!!.updateViewAtIndex(i, REACTION_DIM * 2, reactionImages[i]!!.width)

                                    wasItSet = true
                                }
                            }
                        }

                        // Every icon except the selected one shrinks to REACTION_SM. If the finger
                        // rests in a gap between icons, the previous selection is kept and stays
                        // enlarged.
                        for( i: Int in reactionImages.indices){
                            if (selectedReaction != i && reactionImages[i]!!.width != REACTION_SM) {
                                resizeAnimation!!.updateViewAtIndex(i, REACTION_SM, reactionImages[i]!!.width)

                                wasItSet = true
                            }
                        }
                    }

                    // The animations and label updates run only when at least one icon was queued
                    // for a size change.
                    if(wasItSet) {
                        resizeAnimation!!.duration = ANIMATION_DURATION.toLong()

                        resizeAnimation!!.fillAfter = true

                        layoutReactions!!.startAnimation(resizeAnimation)

                        for(i: Int in reactionImages.indices){
                            if(selectedReaction == i) {
                                reactionText[i]?.visibility = View.VISIBLE
                            } else {
                                reactionText[i]?.visibility = View.INVISIBLE
                            }
                        }

                        // Each frame sets the background height: a full row with nothing picked, a
                        // small row while an icon is enlarged. The NullPointerException catch
                        // covers backgroundView being nulled by a release during the animation.
                        val animation = object : Animation() {
                            override fun willChangeBounds(): Boolean {
                                return false
                            }

                            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                                super.applyTransformation(interpolatedTime, t)

                                try {

                                    if(selectedReaction == -1) {
                                        backgroundView!!.layoutParams.height = REACTION_DIM + (REACTION_PADDING * 2)
                                    } else {
                                        backgroundView!!.layoutParams.height = REACTION_SM + (REACTION_PADDING * 2)
                                    }
                                } catch (ignored: NullPointerException) { }
                            }
                        }

                        // Starts only when the current height differs from the target for the
                        // present selection.
                        if ((selectedReaction == -1 && backgroundView!!.layoutParams.height != REACTION_DIM + (REACTION_PADDING * 2)) || (selectedReaction >= 0 && backgroundView!!.layoutParams.height != REACTION_SM + (REACTION_PADDING * 2))) {
                            animation.duration = ANIMATION_DURATION.toLong()
                            backgroundView?.startAnimation(animation)
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Chains the icons left to right with END_OF. The first is aligned to the bar's start with
     * padding on all sides, the rest get padding only on the end, top and bottom, and the last is
     * also aligned to the bar's end.
     */
    private fun createReactions(){
        for(i: Int in reactions.indices){
            //ImageView
            val image = ImageView(context)

            image.setImageDrawable(ResourcesCompat.getDrawable(context.resources, reactions[i].resId, context.theme))

            image.tag = i

            image.id = ViewIdGenerator.generateViewId()

            reactionImages[i] = image

            val paramsImage = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

            // Matches the background's alignment, so the icons sit on the same row as it.
            if(viewAboveButton) {
                paramsImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            } else {
                paramsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }

            paramsImage.height = REACTION_DIM
            paramsImage.width = REACTION_DIM

            if(i == 0){
                paramsImage.addRule(RelativeLayout.ALIGN_START, layoutReactions!!.id)
                paramsImage.setMargins(REACTION_PADDING, REACTION_PADDING, REACTION_PADDING, REACTION_PADDING)
            } else{
                paramsImage.addRule(RelativeLayout.END_OF, reactionImages[i - 1]!!.id)
                if(i == reactions.size - 1){
                    paramsImage.addRule(RelativeLayout.ALIGN_END, layoutReactions!!.id)
                }
                paramsImage.setMargins(0, REACTION_PADDING, REACTION_PADDING, REACTION_PADDING)
            }

            layoutReactions!!.addView(image, paramsImage)

            //TextView
            val textLayout = RelativeLayout(context)

            val paramsLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

            val textView = TextView(context)

            textView.setBackgroundResource(R.drawable.background_reaction_text)
            // The cast requires background_reaction_text to inflate to a GradientDrawable;
            // otherwise this throws.
            val BackgroundView = textView.background as GradientDrawable

            // Context.getColor needs API 23; older devices use the deprecated Resources.getColor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                textView.setTextColor(context.getColor(R.color.colorPrimaryText))
                BackgroundView.setColor(context.getColor(R.color.listBackground))
            } else {
                @Suppress("DEPRECATION")
                textView.setTextColor(context.resources.getColor(R.color.colorPrimaryText))
                @Suppress("DEPRECATION")
                BackgroundView.setColor(context.resources.getColor(R.color.listBackground))
            }
            textView.textSize = 10f
            textView.text = reactions[i].title
            textView.isSingleLine = true
            paramsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL)

            textView.alpha = 0.82f

            textLayout.addView(textView, paramsLayout)

            reactionText[i] = textView

            textView.visibility = View.INVISIBLE

            // Each label strip spans its icon's width and sits above it, with a negative bottom
            // margin that pulls it into the padding, or below it, with a bottom margin added.
            val paramsTextLayout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, REACTION_STRING_HEIGHT)

            paramsTextLayout.addRule(RelativeLayout.ALIGN_START, reactionImages[i]?.id ?: 0)
            paramsTextLayout.addRule(RelativeLayout.ALIGN_END, reactionImages[i]?.id ?: 0)


            if(viewAboveButton) {
                paramsTextLayout.addRule(RelativeLayout.ABOVE, reactionImages[i]?.id ?: 0)
                paramsTextLayout.setMargins(0, 0, 0, -REACTION_PADDING)
            } else {
                paramsTextLayout.addRule(RelativeLayout.BELOW, reactionImages[i]?.id ?: 0)
                paramsTextLayout.setMargins(0, 0, 0, REACTION_PADDING)
            }

            layoutReactions!!.addView(textLayout, paramsTextLayout)
        }
    }

    /**
     * Supplies the layouts this class attaches to and receives the result once, on release, with
     * null when nothing was picked.
     */
    interface IReactionListener{
        fun getParentLayout(): RelativeLayout?
        fun getButtonLayout(index: Int): RelativeLayout?
        fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int)
    }

    /**
     * The sizes are converted from dp to pixels once, when the companion is first loaded;
     * REACTION_VIEW_MARGIN is a var that createReactionView can shrink.
     */
    companion object{
        const val ANIMATION_DURATION = 100

        val LOG_TAG = ReactionView::class.java.simpleName

        val REACTION_DIM = Utilities.dpToPx(40)
        val REACTION_SM = Utilities.dpToPx(30)

        val REACTION_STRING_HEIGHT = Utilities.dpToPx(22)

        val REACTION_PADDING = Utilities.dpToPx(6)

        var REACTION_VIEW_MARGIN = Utilities.dpToPx(35)
    }
}
