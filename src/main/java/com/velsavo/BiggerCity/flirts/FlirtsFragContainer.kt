/*
 * Hosts FlirtsFrag in the flirtsFragHook slot and relays calls between that child and the parent
 * fragment, which must implement IFlirtsFragContainer. onAttach captures the context, an
 * Authentication instance and the parent interface, so it must run before anything that reads ctx,
 * auth or getContext(). The child reports back through IFlirtsListener and IFlirtProfileListener,
 * which drive badge counts, profile selection and the state of the delete-all menu item. Changes
 * to enableEmptyButton reach the toolbar only through invalidateOptionsMenu, which makes
 * onPrepareOptionsMenu run again.
 */
package com.velsavo.BiggerCity.flirts

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentFlirtsContainerBinding
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod

import org.json.JSONArray
import org.json.JSONObject

import me.leolin.shortcutbadger.ShortcutBadger

class FlirtsFragContainer : BaseFragment(), IFlirtsListener, FlirtsFrag.IFlirtProfileListener {

    private var _binding: FragmentFlirtsContainerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    val binding get() = _binding!!

    companion object {
        private const val LOG_TAG = "FlirtsFragContainer"
        private const val FRAG_TAG_FLIRTS = "FlirtsFrag"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
    }

    /**
     * Set true when the back stack changes back to this screen and false when a profile is opened;
     * the child reads it through isFlirtsDisplayed.
     */
    private var flirtsDisplayed = false
    lateinit var auth: Authentication
    /**
     * Read by onPrepareOptionsMenu to enable or fade the delete-all menu item.
     */
    var enableEmptyButton = false
    lateinit var ctx: Context
    var iFlirtsFragContainer: IFlirtsFragContainer? = null
    var flirtEmotion = ""
    /**
     * Accumulates pages of profile stats; setCitizensStats decides whether a batch replaces the
     * list or is appended to it.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
        auth = Authentication(context)

        // If the parent does not implement the interface, the cast fails and is rethrown with a
        // message naming the parent.
        try {
            val p: Fragment? = parentFragment
            this.iFlirtsFragContainer = p as IFlirtsFragContainer //catching the parent interface
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement FlirtsFragContainer!")
        }
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentFlirtsContainerBinding.inflate(inflater, container, false)
        val rootView: View = binding.root

        // Cleared here because a fresh FlirtsFrag is about to load the list, so a pending refresh
        // request is no longer needed.
        Globals.REFRESH_FLIRTS = false

        // A negative newFlirts count shows the disabled notice; zero or any positive count hides
        // it.
        if (auth.newFlirts < 0) {
            binding.tvFlirtsDisabled.visibility = View.VISIBLE
        } else {
            binding.tvFlirtsDisabled.visibility = View.GONE
        }

        // Uses replace instead of add, so recreating the view swaps the child rather than stacking
        // a second FlirtsFrag in the same slot.
        val trans: FragmentTransaction = childFragmentManager.beginTransaction()
        trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        trans.replace(R.id.flirtsFragHook, FlirtsFrag(), FRAG_TAG_FLIRTS).commit()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun updateToolbar() {
        if (iFlirtsFragContainer != null) iFlirtsFragContainer!!.setTitle(Utilities.getLocalizedString(context, R.string.flirts))
        activity?.invalidateOptionsMenu()
    }

    /**
     * A refresh happens only if something set Globals.REFRESH_FLIRTS after onCreateView cleared
     * it.
     */
    fun onBackStackChanged() {
        updateToolbar()
        flirtsDisplayed = true
        if (Globals.REFRESH_FLIRTS) {
            refreshScreen()
        }
    }

    /**
     * Returns the context captured in onAttach, so callers get a non-null Context; calling it
     * before onAttach throws because ctx is still uninitialised.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_flirts, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only the first menu item is styled. It is tinted with the app-bar color and drawn at
        // full alpha (255) when enabled or about a quarter (64) when disabled.
        if (menu.size() >= 1) {
            val item: MenuItem = menu.getItem(0)
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                item.icon?.setColorFilter(context.getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
            }else {
                @Suppress("DEPRECATION")
                item.icon?.setColorFilter(context.resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
            }
            item.isEnabled = enableEmptyButton
            item.icon?.alpha = if (item.isEnabled) 255 else 64 // Fade on/off
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuDeleteFlirts) {
            displayDeleteConfirmation()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Passes 0 to populateFlirtsList, the same value that setCitizensStats treats as "start a new
     * list".
     */
    fun refreshScreen() {
        val frag = childFragmentManager.findFragmentById(R.id.flirtsFragHook)
        if (frag is FlirtsFrag) {
            frag.populateFlirtsList(0)
        }
    }

    /**
     * Has no effect unless FlirtsFrag currently occupies the slot.
     */
    fun flirtsPushReceived() {
        val frag = childFragmentManager.findFragmentById(R.id.flirtsFragHook)
        if (frag is FlirtsFrag) {
            if (frag.getFlirtCount() > 20) {
                // With more than 20 flirts, only the badge count is increased instead of reloading the list.
                auth = Authentication(context)
                auth.newFlirts = auth.newFlirts + 1

                if (iFlirtsFragContainer != null) {
                    iFlirtsFragContainer!!.updateNavBadges()
                }
            } else {
                frag.populateFlirtsList(0)
            }
            // effects selects the feedback: 1 plays a sound, 2 vibrates for 250 ms, 3 does both,
            // and any other value does neither.
            val notificationSetting = auth.effects
            if (notificationSetting == 1 || notificationSetting == 3) {
                playReceive()
            }
            if (notificationSetting == 2 || notificationSetting == 3) {
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                val millis = 250
                if (v.hasVibrator()) {
                    // API 26 and later use a one-shot VibrationEffect at default amplitude; older
                    // versions use the millisecond overload.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v.vibrate(VibrationEffect.createOneShot(millis.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        v.vibrate(millis.toLong())
                    }
                }
            }
        }
    }

    override fun showFlirtsDialog(position: Int, username: String, indexPhoto: String, onlineStatusId: Int, replying: Boolean, reEmotion: String) {
        val sendFlirt = SendFlirtFragment()
        sendFlirt.setSelection(position, username, indexPhoto, onlineStatusId, replying, reEmotion)
        sendFlirt.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }

    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        val frag = childFragmentManager.findFragmentById(R.id.flirtsFragHook)
        if (frag is FlirtsFrag) {
            frag.sendFlirt(flirtEmotion, selectedFlirtPosition)
        }
    }

    /**
     * listAction 0 starts a new list, and any other value appends. For example, a first call with
     * 0 and 10 items followed by a call with 1 and 10 more items leaves 20 items.
     */
    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        if (listAction == 0) {
            this.citizensStatsArray = ArrayList()
        }
        this.citizensStatsArray.addAll(citizensStatsArray)
    }

    /**
     * Acts only while FlirtsFrag is shown. It copies the selected stats into a CitizensThumbsModel
     * and forwards it to the parent with "none", true and false as the remaining arguments.
     */
    override fun onCitizenSelected(citizenStatsArray: ArrayList<ProfileStatsModel>, position: Int) {
        if (childFragmentManager.findFragmentById(R.id.flirtsFragHook) is FlirtsFrag) {
            flirtsDisplayed = false
            val citizenData = CitizensThumbsModel()

            // Populate selected profile
            val item = citizenStatsArray[position]
            citizenData.stats = item
            citizenData.memberId = item.memberId
            citizenData.memLevel = item.memLevel
            citizenData.username = item.username
            citizenData.indexPhoto = item.indexPhoto
            citizenData.stats.statusId = item.statusId
            citizenData.regAge = item.regAge
            citizenData.onlineStatusId = item.onlineStatusId
            citizenData.onlineTime = item.onlineTime
            citizenData.unlocked = item.unlocked
            citizenData.distance = item.distance
            citizenData.vFaved = item.vFaved
            citizenData.vKey = item.vKey
            citizenData.vBlocked = item.vBlocked
            citizenData.eventBadges = item.eventBadges

            iFlirtsFragContainer?.onCitizenSelected(citizenStatsArray, citizenData, position, "none", true, false)
        }
    }

    override fun getMemberLevel(): Int {
        return auth.memberLevel
    }

    override fun showUpgradeDialog() {
        val activity = activity
        if (activity is MainActivity) {
            val mainActivity = activity
            mainActivity.showUpgradeDialog()
        }
    }

    /**
     * An out-of-range position is caught and ignored, so the list stays unchanged; an empty list
     * is skipped before any removal is tried.
     */
    override fun removeCitizen(position: Int) {
        try {
            if (citizensStatsArray.isNotEmpty()) {
                citizensStatsArray.removeAt(position)
            }
        }catch (e: IndexOutOfBoundsException){
            // Position outside the list; nothing to remove.
        }
    }

    override fun getNewFlirts() : Int {
        return auth.newFlirts
    }

    /**
     * Replaces only the flirt count and keeps the stored eNote, notification and visit counts,
     * then pushes the combined badgeCount to the launcher icon and the nav badges.
     */
    override fun setBadgeCount(newFlirts: Int) {
        auth.setBadgeCount(auth.newEnotes, newFlirts, auth.newNotifications, auth.newVisits)
        ShortcutBadger.applyCount(context, auth.badgeCount)
        if (iFlirtsFragContainer != null) {
            iFlirtsFragContainer!!.updateNavBadges()
        }
    }

    /**
     * The activity check avoids requireActivity throwing when the fragment is detached; the stored
     * flag still applies the next time the menu is prepared.
     */
    override fun enableEmptyIcon(enable: Boolean) {
        enableEmptyButton = enable
        if (activity != null) {
            requireActivity().invalidateOptionsMenu()
        }
    }

    /*********************************************************************************************************************************************
     ********************** Menu Button (EmptyFlirts) Operations *********************
     */
    private fun displayDeleteConfirmation() {
        // The positive button starts deleteFlirts, and the negative button only closes the dialog.
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_confirm_delete_all_flirts))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.delete)) { _: DialogInterface?, _: Int -> deleteFlirts() }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int -> }
        val confirm = builder.create()
        confirm.show()
    }

    private fun deleteFlirts() {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, RequestMethod.DELETE, "flirts", null, false, true, object : VolleyResponseHandler() {

            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // The response can arrive after the fragment is detached; returning early avoids
                // touching childFragmentManager or activity in that state.
                if (!isAdded) return
                // Only status 1 clears the list, disables the menu item and resets newFlirts to 0;
                // any other status leaves everything as it was.
                if (status == 1) { // response OK
                    val frag = childFragmentManager.findFragmentById(R.id.flirtsFragHook)
                    if (frag is FlirtsFrag) {
                        frag.removeAllFlirts()
                    }
                    enableEmptyButton = false
                    if (activity != null) {
                        activity!!.invalidateOptionsMenu()
                    }
                    auth.newFlirts = 0
                    if (iFlirtsFragContainer != null) {
                        iFlirtsFragContainer!!.updateNavBadges()
                    }
                }
            }
        })
    }

    override fun playRefresh() {
        if (iFlirtsFragContainer != null) {
            iFlirtsFragContainer!!.playRefreshSound()
        }
    }

    /**
     * The sound plays only in normal ringer mode; silent and vibrate modes play nothing.
     */
    private fun playReceive() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> {
                val mp = MediaPlayer.create(context, R.raw.push)
                // Releases the player once playback ends, so each push-received sound frees its
                // own MediaPlayer.
                mp.setOnCompletionListener { mp -> stop(mp) }
                mp.start()
            }
        }
    }

    /**
     * Accepts null and then does nothing.
     */
    fun stop(mp: MediaPlayer?) {
        mp?.release()
    }

    /**
     * Has no effect unless FlirtsFrag currently occupies the slot.
     */
    fun scrollToTop() {
        val frag = childFragmentManager.findFragmentById(R.id.flirtsFragHook)
        if (frag is FlirtsFrag) {
            frag.scrollToTop()
        }
    }

    override fun isFlirtsDisplayed(): Boolean {
        return flirtsDisplayed
    }
}
