/*
 * Fills in and places a reaction-and-menu overlay for one chat message, using views and callbacks
 * that a host supplies through the nested listener interface. A caller sets the listener and the
 * message item, then calls createReactionView. That method finds the child views in the host's
 * reaction layout, sends every tap back to the listener, and sizes the icons to mark the current
 * reaction. It also picks which menu rows to show and counts them. Finally it compares the
 * message's screen position with the parent's to set the overlay's top margin and make it visible.
 * The text helpers below supply the URL and email rows, and copyMessage backs the Copy row.
 */
package com.velsavo.BiggerCity.enotes

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Holds no views of its own: every view is found again on each createReactionView call inside the
 * layout the listener returns.
 */
class ReactionMessageView {
    interface IReactionMessageListener {
        /**
         * reactionId follows the mapping wired in createReactionView: 0 like, 1 sweet, 2 love, 3
         * hot, 4 wow, 5 lol, 6 dislike; the same numbers are compared with enoteThreadItem.vReact
         * to enlarge the current choice.
         */
        fun didSelectReaction(enoteThreadItem: EnoteThreadItem, reactionId: Int, imageView: ImageView?)
        fun getReactionLayout(): ConstraintLayout?
        fun getMessageView(): ConstraintLayout?
        fun getParentLayout(): RelativeLayout?
        fun getContext(): Context?
        fun performGroupAdminAction(action: Int, message: EnoteThreadItem)
        fun displayProfile(memberId: Int)
        fun mentionUser(username: String)
        fun sendEmail(email: String)
        fun displayUrl(url: String, userSentUrl: Boolean)
        fun isGroupOwner(): Boolean
        fun hideReactionView()
    }

    /**
     * Every lookup and callback goes through this with safe calls, so when it is null
     * createReactionView finds no views and changes nothing.
     */
    var iReactionMessageListener: IReactionMessageListener? = null
    /**
     * Must be set before createReactionView; the click lambdas read this property when tapped, so
     * replacing it later makes existing handlers act on the new item.
     */
    var enoteThreadItem = EnoteThreadItem()

    private var viewAboveButton = true // true when there is room to show the reactions above the message

    companion object {
        const val ANIMATION_DURATION = 100
        /**
         * These pixel sizes are computed once from dp when the companion is first loaded.
         */
        val REACTION_DIM = Utilities.dpToPx(40)
        val SELECTED_REACTION_DIM = Utilities.dpToPx(60)
        val REACTION_PADDING = Utilities.dpToPx(6)
        var REACTION_VIEW_MARGIN = Utilities.dpToPx(8)

        val LOG_TAG = ReactionMessageView::class.java.simpleName
    }

    fun createReactionView(context: Context) {
        val authentication = Authentication(context)
        // Decides which side the reaction card sits on, and hides the mention and mute/ban rows
        // for the viewer's own messages.
        val viewingMyOwnMessage = enoteThreadItem.frMemberId == authentication.memberId

        val reactionLayout: ConstraintLayout? = iReactionMessageListener?.getReactionLayout()
        val cardReactions: MaterialCardView? = reactionLayout?.findViewById(R.id.cardReactions)
        val layoutReactionButtons: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutReactionButtons)

        val reactionLike: ImageView? = reactionLayout?.findViewById(R.id.reactionLike)
        reactionLike?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 0, reactionLike)
        }
        val reactionDislike: ImageView? = reactionLayout?.findViewById(R.id.reactionDislike)
        reactionDislike?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 6, reactionDislike)
        }
        val reactionSweet: ImageView? = reactionLayout?.findViewById(R.id.reactionSweet)
        reactionSweet?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 1, reactionSweet)
        }
        val reactionLove: ImageView? = reactionLayout?.findViewById(R.id.reactionLove)
        reactionLove?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 2, reactionLove)
        }
        val reactionHot: ImageView? = reactionLayout?.findViewById(R.id.reactionHot)
        reactionHot?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 3, reactionHot)
        }
        val reactionWow: ImageView? = reactionLayout?.findViewById(R.id.reactionWow)
        reactionWow?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 4, reactionWow)
        }
        val reactionLol: ImageView? = reactionLayout?.findViewById(R.id.reactionLol)
        reactionLol?.setOnClickListener {
            iReactionMessageListener?.didSelectReaction(enoteThreadItem, 5, reactionLol)
        }

        // lt and kt receive [x, y] screen positions of the parent and the message; only index 1
        // (y) is used, and both stay 0 if the listener or view is missing.
        val lt = IntArray(2)
        iReactionMessageListener?.getParentLayout()?.getLocationOnScreen(lt)
        val kt = IntArray(2)
        iReactionMessageListener?.getMessageView()?.getLocationOnScreen(kt)

        // Each icon is given SELECTED_REACTION_DIM when its id equals vReact, otherwise
        // REACTION_DIM; e.g. vReact 2 enlarges only the love icon, and a negative vReact leaves
        // all seven at REACTION_DIM.
        var dsize = if (enoteThreadItem.vReact == 0) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionLikeParam: ConstraintLayout.LayoutParams? = reactionLike?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionLikeParam?.height = dsize
        reactionLikeParam?.width = dsize
        reactionLike?.layoutParams = reactionLikeParam

        dsize = if (enoteThreadItem.vReact == 1) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionSweetParam: ConstraintLayout.LayoutParams? = reactionSweet?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionSweetParam?.height = dsize
        reactionSweetParam?.width = dsize
        reactionSweet?.layoutParams = reactionSweetParam

        dsize = if (enoteThreadItem.vReact == 2) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionLoveParam: ConstraintLayout.LayoutParams? = reactionLove?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionLoveParam?.height = dsize
        reactionLoveParam?.width = dsize
        reactionLove?.layoutParams = reactionLoveParam

        dsize = if (enoteThreadItem.vReact == 3) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionHotParam: ConstraintLayout.LayoutParams? = reactionHot?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionHotParam?.height = dsize
        reactionHotParam?.width = dsize
        reactionHot?.layoutParams = reactionHotParam

        dsize = if (enoteThreadItem.vReact == 4) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionWowParam: ConstraintLayout.LayoutParams? = reactionWow?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionWowParam?.height = dsize
        reactionWowParam?.width = dsize
        reactionWow?.layoutParams = reactionWowParam

        dsize = if (enoteThreadItem.vReact == 5) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionLolParam: ConstraintLayout.LayoutParams? = reactionLol?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionLolParam?.height = dsize
        reactionLolParam?.width = dsize
        reactionLol?.layoutParams = reactionLolParam

        dsize = if (enoteThreadItem.vReact == 6) SELECTED_REACTION_DIM else REACTION_DIM
        val reactionDislikeParam: ConstraintLayout.LayoutParams? = reactionDislike?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        reactionDislikeParam?.height = dsize
        reactionDislikeParam?.width = dsize
        reactionDislike?.layoutParams = reactionDislikeParam

        // Work out dimensions of the container of reaction icons:
        var reactionIcon = REACTION_DIM
        // Any non-negative vReact means one icon is enlarged, so the card must be tall enough for
        // it.
        if (enoteThreadItem.vReact >= 0) {
            reactionIcon = SELECTED_REACTION_DIM
        }

        // Card height is the icon size plus padding on both sides, e.g. 60 + 6·2 = 72dp with a
        // selection or 40 + 12 = 52dp without; the radius of half that height gives rounded ends.
        reactionIcon += REACTION_PADDING * 2
        val cardParam: ConstraintLayout.LayoutParams? = cardReactions?.let { it.layoutParams as ConstraintLayout.LayoutParams }
        cardParam?.height = reactionIcon
        cardReactions?.layoutParams = cardParam
        cardReactions?.radius = reactionIcon / 2.0F

        val tvUsername: TextView? = reactionLayout?.findViewById(R.id.tvUsername)
        val tvCopy: TextView? = reactionLayout?.findViewById(R.id.tvCopy)
        val layoutCopy: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutCopy)

        val tvMessageUrl: TextView? = reactionLayout?.findViewById(R.id.tvMessageUrl)
        val layoutUrl: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutUrl)

        val tvMessageEmail: TextView? = reactionLayout?.findViewById(R.id.tvMessageEmail)
        val layoutEmail: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutEmail)

        val tvMention: TextView? = reactionLayout?.findViewById(R.id.tvMention)
        val layoutMention: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutMention)

        val tvViewProfile: TextView? = reactionLayout?.findViewById(R.id.tvViewProfile)
        val layoutProfile: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutProfile)

        val tvShowHide: TextView? = reactionLayout?.findViewById(R.id.tvShowHide)
        val layoutShowHide: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutShowHide)

        val tvMuteUnmute: TextView? = reactionLayout?.findViewById(R.id.tvMuteUnmute)
        val layoutMuteUnmute: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutMuteUnmute)
        val tvBan: TextView? = reactionLayout?.findViewById(R.id.tvBan)
        val layoutBan: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutBan)
        val tvDelete: TextView? = reactionLayout?.findViewById(R.id.tvDelete)
        val layoutDelete: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutDelete)

        val layoutAdmin: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutOwner)
        val layoutContextMenu: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutContextMenu)
        val layoutReactionContainer: ConstraintLayout? = reactionLayout?.findViewById(R.id.layoutReactionContainer)

        // Display the sender's username
        tvUsername?.text = enoteThreadItem.frUsername

        // Either show the reactions on the far left side or far right
        if (cardReactions != null) {
            // Own messages push the card to the right edge (bias 1.0), others to the left (bias
            // 0.0).
            val cardReactionParam: ConstraintLayout.LayoutParams? = cardReactions.layoutParams as ConstraintLayout.LayoutParams
            if (viewingMyOwnMessage) {
                cardReactionParam?.horizontalBias = 1.0F
            } else {
                cardReactionParam?.horizontalBias = 0.0F
            }
            cardReactions.layoutParams = cardReactionParam
        }

        // Either show the context menu on the far left side or far right
        if (layoutReactionContainer != null) {
            val contextMenuParam: ConstraintLayout.LayoutParams? = layoutReactionContainer.layoutParams as ConstraintLayout.LayoutParams
            // Group owners get the menu on the side opposite the reaction card; everyone else gets
            // it on the same side.
            if (iReactionMessageListener?.isGroupOwner() == true) {
                contextMenuParam?.horizontalBias = if (viewingMyOwnMessage) 0.0F else 1.0F
            } else {
                contextMenuParam?.horizontalBias = if (viewingMyOwnMessage) 1.0F else 0.0F
            }
            layoutReactionContainer.layoutParams = contextMenuParam
        }

        // menuRows counts visible rows so the menu height can be estimated later: Copy counts 1,
        // and a www link adds 1 more, so an empty message starts at 0.
        var menuRows: Int = if (enoteThreadItem.message.isNotEmpty()) {
            layoutCopy?.visibility = View.VISIBLE
            layoutCopy?.setOnClickListener {
                copyMessage(enoteThreadItem.message)
                iReactionMessageListener?.hideReactionView()
            }

            val urls: ArrayList<String> = extractURL(enoteThreadItem.message)
            if (urls.isNotEmpty()) {
                // Check to see if we have a url with WWW
                if (urls[0].lowercase().contains("www.")) {
                    layoutUrl?.visibility = View.VISIBLE

                    val urlTorSend: String = (urls[0].lowercase()).replace("www.","")
                    tvMessageUrl?.text = urlTorSend
                    layoutUrl?.setOnClickListener {
                        // Add http:// to any url without a scheme
                        var url = urls[0]
                        if (!url.contains("http://") && !url.contains("https://")) {
                            url = "http://${urls[0]}"
                            iReactionMessageListener?.displayUrl(url, true)
                        } else {
                            iReactionMessageListener?.displayUrl(urls[0], true)
                        }
                        iReactionMessageListener?.hideReactionView()
                    }
                    2
                } else {
                    layoutUrl?.visibility = View.GONE
                    1
                }
            } else {
                layoutUrl?.visibility = View.GONE
                1
            }
        } else {
            layoutCopy?.visibility = View.GONE
            layoutUrl?.visibility = View.GONE
            layoutEmail?.visibility = View.GONE
            0
        }
        // find email
        val emailTo = extractEmailAddress(enoteThreadItem.message)
        // Only the first address found is shown and sent; for an empty message the list is empty,
        // so the row stays hidden.
        menuRows = if (emailTo.isNotEmpty()) {
            tvMessageEmail?.text = emailTo[0]
            layoutEmail?.visibility = View.VISIBLE
            layoutEmail?.setOnClickListener {
                iReactionMessageListener?.sendEmail(emailTo[0])
                iReactionMessageListener?.hideReactionView()
            }
            menuRows + 1
        } else {
            layoutEmail?.visibility = View.GONE
            menuRows
        }

        // Do not enable the @ mention if we are posting in a personal chat
        menuRows = if (enoteThreadItem.groupId > 0 && enoteThreadItem.frMemberId != authentication.memberId) {
            layoutMention?.visibility = View.VISIBLE
            layoutMention?.setOnClickListener {
                iReactionMessageListener?.mentionUser(enoteThreadItem.frUsername)
                iReactionMessageListener?.hideReactionView()
            }
            menuRows + 1
        } else {
            layoutMention?.visibility = View.GONE
            menuRows
        }

        // The profile row is always counted; its visibility is not changed here, so it keeps
        // whatever the layout sets.
        menuRows += 1
        layoutProfile?.setOnClickListener {
            iReactionMessageListener?.displayProfile(enoteThreadItem.frMemberId)
            iReactionMessageListener?.hideReactionView()
        }

        // If we are the owner of the group added some additional options
        if (iReactionMessageListener?.isGroupOwner() == true) {
            // The admin section adds one row for show/hide before the per-user rows.
            menuRows += 1
            layoutAdmin?.visibility = View.VISIBLE

            // Determine the show/hide text
            tvShowHide?.text = if (enoteThreadItem.statusId == 0) Utilities.getLocalizedString(context, R.string.show) else Utilities.getLocalizedString(context, R.string.hide)
            val ivShow: ImageView? = reactionLayout?.findViewById(R.id.ivShow)
            val ivHideCircle: ImageView? = reactionLayout?.findViewById(R.id.ivHideCircle)
            val ivHideEye: ImageView? = reactionLayout?.findViewById(R.id.ivHideEye)
            if (enoteThreadItem.statusId == 0) {
                ivShow?.visibility = View.VISIBLE
                ivHideCircle?.visibility = View.INVISIBLE
                ivHideEye?.visibility = View.INVISIBLE
            } else {
                ivShow?.visibility = View.INVISIBLE
                ivHideCircle?.visibility = View.VISIBLE
                ivHideEye?.visibility = View.VISIBLE
            }

            layoutShowHide?.visibility = View.VISIBLE
            layoutShowHide?.setOnClickListener {
                if (enoteThreadItem.statusId == 0) { // Show the message
                    // Action codes passed to the host are 11 when statusId is 0 and 10 otherwise.
                    iReactionMessageListener?.performGroupAdminAction(11, enoteThreadItem)
                } else { // Hide the message
                    iReactionMessageListener?.performGroupAdminAction(10, enoteThreadItem)
                }
                iReactionMessageListener?.hideReactionView()
            }

            // Mute and ban rows apply only to another member's message, never the viewer's own.
            if (enoteThreadItem.frMemberId != authentication.memberId) {
                menuRows += 1
                // Determine the Mute Unmute text
                tvMuteUnmute?.text = if (enoteThreadItem.frMuted) Utilities.getLocalizedString(context, R.string.unmute_user) else Utilities.getLocalizedString(context, R.string.mute_user)
                val ivUnmute: ImageView? = reactionLayout?.findViewById(R.id.ivUnmute)
                val ivMuteCircle: ImageView? = reactionLayout?.findViewById(R.id.ivMuteCircle)
                val ivMute: ImageView? = reactionLayout?.findViewById(R.id.ivMute)
                if (enoteThreadItem.frMuted) {
                    ivUnmute?.visibility = View.VISIBLE
                    ivMuteCircle?.visibility = View.INVISIBLE
                    ivMute?.visibility = View.INVISIBLE
                } else {
                    ivUnmute?.visibility = View.INVISIBLE
                    ivMuteCircle?.visibility = View.VISIBLE
                    ivMute?.visibility = View.VISIBLE
                }

                layoutMuteUnmute?.visibility = View.VISIBLE
                layoutMuteUnmute?.setOnClickListener {
                    if (enoteThreadItem.frMuted) { // user is muted so unmute
                        // Muted senders get action 4, unmuted ones action 3; the icons above
                        // mirror the same frMuted flag.
                        iReactionMessageListener?.performGroupAdminAction(4, enoteThreadItem)
                    } else { //  user not muted so mute them
                        iReactionMessageListener?.performGroupAdminAction(3, enoteThreadItem)
                    }
                    iReactionMessageListener?.hideReactionView()
                }

                if (!enoteThreadItem.userBanned) { // only allow ban if user not already banned
                    menuRows += 1
                    layoutBan?.setVisibility(View.VISIBLE)
                    layoutBan?.setOnClickListener {
                        // Ban sends action 2 and is offered only while userBanned is false.
                        iReactionMessageListener?.performGroupAdminAction(2, enoteThreadItem)
                        iReactionMessageListener?.hideReactionView()
                    }
                } else {
                    layoutBan?.visibility = View.GONE
                }
            } else {
                layoutMuteUnmute?.visibility = View.GONE
                layoutBan?.visibility = View.GONE
            }
            // Delete is counted for every owner, so an owner viewing another member's unbanned
            // message reaches profile + 4 admin rows on top of the content rows.
            menuRows += 1
            layoutDelete?.visibility = View.VISIBLE
            layoutDelete?.setOnClickListener {
                iReactionMessageListener?.performGroupAdminAction(12, enoteThreadItem)
                iReactionMessageListener?.hideReactionView()
            }
        } else {
            layoutAdmin?.visibility = View.GONE
            layoutShowHide?.visibility = View.GONE
            layoutMuteUnmute?.visibility = View.GONE
            layoutBan?.visibility = View.GONE

            // Only the group's owner may delete a message, so non-owners get no Delete row.
            layoutDelete?.visibility = View.GONE
        }

        // Work out dimensions of the container of reaction icons:
        reactionIcon = REACTION_DIM
        // Recomputes the icon size, this time adding REACTION_VIEW_MARGIN instead of padding: 60 +
        // 8·2 = 76dp with a selection, 56dp without.
        if (enoteThreadItem.vReact >= 0) {
            reactionIcon = SELECTED_REACTION_DIM
        }

        // Work out if there is room to show the reactions above the message
        reactionIcon += REACTION_VIEW_MARGIN * 2
        // kt[1] - lt[1] is the message's offset from the parent's top; e.g. 100dp > 8 + 76 means
        // the reactions fit above the message.
        viewAboveButton =
            kt[1] - lt[1] > REACTION_VIEW_MARGIN + reactionIcon

        val parent = iReactionMessageListener?.getParentLayout()
        val parentHeight = parent?.height ?: 0
        // Each row is taken as 41dp, plus one extra row; e.g. a group message from someone else
        // with text and no link or email counts copy, mention, profile = 3, giving 41·4 = 164dp.
        var menuHeight = Utilities.dpToPx(41) * (menuRows + 1)
        // True when the space from the message's top to the parent's bottom exceeds the menu
        // estimate; a missing parent gives height 0, so this is false.
        val menuFitsBelow = parentHeight - (kt[1] - lt[1]) > menuHeight

        val reactionLayoutParam: RelativeLayout.LayoutParams? = reactionLayout?.let { it.layoutParams as RelativeLayout.LayoutParams }
        if (viewAboveButton) {
            if (menuFitsBelow) {
                // Set margins for the context menu
                val layoutLp: ConstraintLayout.LayoutParams? = layoutContextMenu?.let { it.layoutParams as ConstraintLayout.LayoutParams }
                // The menu is pushed 48dp down from the reaction row only when it opens below the
                // message; in every other case it gets 16dp.
                layoutLp?.setMargins(0, Utilities.dpToPx(48), 0, 0)
                layoutContextMenu?.layoutParams = layoutLp
            } else {
                // Set margins for the context menu
                val layoutLp: ConstraintLayout.LayoutParams? = layoutContextMenu?.let { it.layoutParams as ConstraintLayout.LayoutParams }
                layoutLp?.setMargins(0, Utilities.dpToPx(16), 0, 0)
                layoutContextMenu?.layoutParams = layoutLp
            }
        } else {
            // Set margins for the context menu
            val layoutLp: ConstraintLayout.LayoutParams? = layoutContextMenu?.let { it.layoutParams as ConstraintLayout.LayoutParams }
            layoutLp?.setMargins(0, Utilities.dpToPx(16), 0, 0)
            layoutContextMenu?.layoutParams = layoutLp
        }

        // If the view is small we do not shown the context menu, just the reactions
        if (parentHeight < menuHeight + reactionIcon + REACTION_VIEW_MARGIN) {
            layoutContextMenu?.visibility = View.GONE
            menuHeight = 0
        } else {
            layoutContextMenu?.visibility = View.VISIBLE
        }

        if (viewAboveButton) {
            if (menuFitsBelow) {
                // Puts the reaction row just above the message so the menu opens below it, e.g.
                // offset 300dp − 76dp = 224dp top margin.
                reactionLayoutParam?.setMargins(
                    0,
                    kt[1] - lt[1] - reactionIcon,
                    0,
                    0
                )
            } else {
                // check if owner and the menu would run past the bottom of the parent
                if (iReactionMessageListener?.isGroupOwner() == true && (kt[1] + menuHeight + lt[1] > parentHeight)) {
                    if (kt[1] + lt[1] > parentHeight) {
                        reactionLayoutParam?.setMargins(
                            0,
                            kt[1] - menuHeight - reactionIcon - lt[1],
                            0,
                            0
                        )
                    } else {
                        reactionLayoutParam?.setMargins(
                            0,
                            kt[1] - menuHeight - reactionIcon - lt[1],
                            0,
                            0
                        )
                    }
                } else {
                    reactionLayoutParam?.setMargins(
                        0,
                        kt[1] - lt[1] - reactionIcon - menuHeight,
                        0,
                        0
                    )
                }
            }
        } else {
            // Without room above, the margin uses the message's absolute screen y (kt[1]) rather
            // than its offset, plus the margin, minus the reaction row.
            reactionLayoutParam?.setMargins(
                0,
                kt[1] + REACTION_VIEW_MARGIN - reactionIcon,
                0,
                0
            )
        }
        reactionLayout?.layoutParams = reactionLayoutParam

        // The overlay is shown only after every row, size and margin has been set.
        reactionLayout?.visibility = View.VISIBLE
    }

    /**
     * Returns true whenever no SecurityException is thrown, including when the listener gives no
     * context and nothing is copied; false only for that exception.
     */
    fun copyMessage(message: String): Boolean {
        try {
            val context = iReactionMessageListener?.getContext()
            if (context != null) {
                val clipboard = iReactionMessageListener?.getContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "simple text" is only the clip's label; the message itself is the copied
                // content.
                val clip = ClipData.newPlainText("simple text",message)
                clipboard.setPrimaryClip(clip)
                // The confirmation snackbar needs the parent layout; without it the copy still
                // happens silently.
                val snackbarAnchor = iReactionMessageListener?.getParentLayout()
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor, Utilities.getLocalizedString(context, R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT).show()
                }
            }
            return true
        } catch (se: SecurityException) {
            return false
        }
    }

    fun extractURL(str: String): ArrayList<String> {
        val links = ArrayList<String>()

                val urlRegex =
                        """\b((?:https?|ftp|file):\/\/[a-zA-Z0-9+&@#\/%?=~_|!:,.;]*[a-zA-Z0-9+&@#\/%=~_|])"""
        val p = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE)

        val words = str.split(" ")
        // keep the first word that looks like a web url containing www.
        for (word in words){
            // Patterns.WEB_URL.find() accepts a word if any part of it looks like a web address;
            // the www check then limits the result to such words, and only the first is kept.
            if (Patterns.WEB_URL.matcher(word).find()) {
                val url: String = word.lowercase()
                if (url.contains("www.")) {
                    links.add(word)
                    break
                }
            }
        }
        return links
    }

    fun extractEmailAddress(text: String): ArrayList<String> {
        val links = ArrayList<String>()
        val urlRegex =
                """[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,6}"""
        val p = Pattern.compile(urlRegex)
        val m: Matcher = p.matcher(text)
        while (m.find()) {
            links.add(m.group())
        }
        return links
    }
}
