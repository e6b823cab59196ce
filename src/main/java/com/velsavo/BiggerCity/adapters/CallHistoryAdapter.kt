/*
 * Shows a list of past calls in a RecyclerView, one row per CallThumbModel held in mData.
 * onCreateViewHolder inflates a row binding, and onBindViewHolder hands the model to the holder's
 * setData. setData fills in the status text with its date, the duration, the direction and type
 * icons, the online dot, the photo and the favorite mark. Taps and long-presses are passed to the
 * CallHistoryListener with the position captured at bind time. appendCalls, removeItem and clear
 * change mData in place and send the matching notify calls, so the list and the rows stay in step.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.CallHistoryItemBinding
import com.velsavo.BiggerCity.icelink.CallThumbModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * mData is the caller's own list object, so items added or removed here are also seen by the
 * caller, and the reverse holds too.
 */
class CallHistoryAdapter(private val context: Context, private val mData: MutableList<CallThumbModel>, listener: CallHistoryListener): RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder>() {
    private val mListener : CallHistoryListener = listener

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): CallHistoryViewHolder {
        val binding = CallHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CallHistoryViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: CallHistoryViewHolder, position: Int) {
        // The click listener keeps this bind's position. The bounds check skips a click that
        // arrives after the list has shrunk below that index.
        holder.setData(mData.get(position),position)
        holder.binding.root.setOnClickListener {
            if (position < mData.size) mListener.onCitizenClicked(holder.callItem, position)
        }
    }

    fun appendCalls(calls: ArrayList<CallThumbModel>){
        for (callHistoryModel in calls){
            mData.add(callHistoryModel)
        }
        // The start index is worked out after adding. For example, 10 rows plus 5 new ones gives
        // size 15, so the range starts at 15 - 5 = 10 and has 5 rows. An empty batch notifies a
        // range of 0 rows.
        notifyItemRangeInserted(mData.size-calls.size, calls.size)
    }

    /**
     * An index out of range, negative included, returns a new default CallThumbModel instead of
     * throwing.
     */
    fun getItem(position: Int): CallThumbModel{
        try{
            return mData.get(position)
        } catch (e: IndexOutOfBoundsException){
            return CallThumbModel()
        }
    }

    fun clear(){
        mData.clear()
        notifyDataSetChanged()
    }

    /**
     * removeAt throws for an invalid index. The range change rebinds every later row so the
     * positions their listeners captured move down. For example, with 8 rows, removing index 3
     * leaves 7 rows and rebinds rows 3 to 6, which is 7 - 3 = 4 rows.
     */
    fun removeItem(position: Int){
        mData.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    inner class CallHistoryViewHolder(val binding: CallHistoryItemBinding): RecyclerView.ViewHolder(binding.root){

        /**
         * Holds the default model until setData runs. The row's click handler reads it, so it
         * always matches the last bind.
         */
        var callItem : CallThumbModel = CallThumbModel()
        private val cal : Calendar = Calendar.getInstance()
        var formatter: SimpleDateFormat = SimpleDateFormat("M/d/yyyy")

        fun setData(callThumbModel: CallThumbModel,position: Int) {

                callItem = callThumbModel

                // The long-press handler also keeps the position passed to this bind. It returns
                // true to mark the event as consumed.
                binding.layoutCitizen.setOnLongClickListener{
                    mListener.displayDeleteDialog(position,callItem)
                    true
                }

                // Context.getColor exists from API 23. Older versions fall back to
                // Resources.getColor. The same split appears below for every tint.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.tvUsernameTitle.setTextColor(context.getColor(R.color.colorPrimaryText)) //for sdk 23
                } else {
                    binding.tvUsernameTitle.setTextColor(context.resources.getColor(R.color.colorPrimaryText))
                }

                binding.tvUsernameTitle.text = callItem.username

                var messageDateLongString = Utilities.getMessageDate(context,callItem.rawCallInitialized,0)

                // The status string is chosen by status and by callOut. Outgoing IGNORED uses
                // call_status_4. Incoming UNANSWERED and CANCELLED_BY_CALLER use missed_call_mask.
                // Every other case looks the resource up by the name "call_status_" plus
                // callStatus.toString(), so each status value needs a string with that name;
                // getIdentifier returns 0 when none exists.
                if (callItem.callStatus == Globals.CallStatus.IGNORED){
                    if (callItem.callOut){
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,R.string.call_status_4),messageDateLongString)
                    } else {
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,context.resources.getIdentifier("call_status_"+callItem.callStatus.toString(),"string",context.packageName)),messageDateLongString)
                    }
                } else  if (callItem.callStatus == Globals.CallStatus.UNANSWERED){
                    if (callItem.callOut){
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,context.resources.getIdentifier("call_status_"+callItem.callStatus.toString(),"string",context.packageName)),messageDateLongString)
                    } else {
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,R.string.missed_call_mask),messageDateLongString)
                    }
                }  else  if (callItem.callStatus == Globals.CallStatus.CANCELLED_BY_CALLER){
                    if (callItem.callOut){
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,context.resources.getIdentifier("call_status_"+callItem.callStatus.toString(),"string",context.packageName)),messageDateLongString)
                    } else {
                        binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,R.string.missed_call_mask),messageDateLongString)
                    }
                }  else {
                    binding.tvCallStatus.text = String.format(Utilities.getLocalizedString(context,context.resources.getIdentifier("call_status_"+callItem.callStatus.toString(),"string",context.packageName)),messageDateLongString)
                }

                //Calculate call duration
                if (callItem.callStatus == Globals.CallStatus.ANSWERED || callItem.callStatus == Globals.CallStatus.COMPLETED){
                    // A duration is shown only for ANSWERED or COMPLETED calls. Other statuses
                    // make the field INVISIBLE, which keeps its layout space.
                    binding.tvDuration.visibility = View.VISIBLE
                    // The duration is the time from answer to completion, in milliseconds. Any
                    // fraction of a second is dropped when it is converted to seconds.
                    var callDurationInMS = callItem.callCompleted.time - callItem.callAnswered.time
                    val secondsOfCall: Long = TimeUnit.MILLISECONDS.toSeconds(callDurationInMS)

                    // Minutes are split out only above 60 seconds. So exactly 60 seconds first
                    // gives 0 minutes and 60 seconds, and the rollover below turns that into 1
                    // minute 0 seconds. For example, 125 seconds gives 2 minutes 5 seconds, and 45
                    // seconds gives 0 minutes 45 seconds.
                    val minutes = if (secondsOfCall > 60) (secondsOfCall / 60).toInt() else 0
                    var seconds = if (minutes > 0) secondsOfCall % 60 else secondsOfCall
                    var seconds_icp = seconds.toInt()
                    var minutes_icp = minutes.toInt()
                    if (seconds >= 60) { //Roll a full minute over into the minutes
                        seconds_icp = seconds.toInt() - 60
                        minutes_icp = minutes.toInt() + 1
                    }

                    // With no whole minute, only call_sec_mask is used.
                    if (minutes_icp == 0) {
                        binding.tvDuration.text = String.format(Utilities.getLocalizedString(context,R.string.call_sec_mask),seconds_icp.toString())
                    } else {
                        // Seconds are passed first and minutes second, so the mask's argument
                        // indices decide the order shown on screen.
                        binding.tvDuration.text = String.format(Utilities.getLocalizedString(context,R.string.call_min_sec_mask),seconds_icp.toString(),minutes_icp.toString())
                    }

                } else {
                    binding.tvDuration.visibility = View.INVISIBLE
                }

                // callOut picks the forward arrow, and any other call gets the back arrow. VIDEO
                // calls get the video icon, and every other type gets the phone icon.
                if (callThumbModel.callOut){
                    binding.ivCallDirection.setImageResource(R.drawable.ic_action_forward)
                } else {
                    binding.ivCallDirection.setImageResource(R.drawable.ic_action_back)
                }
                if (callThumbModel.callType == Globals.CallType.VIDEO){
                    binding.ivCallIcon.setImageResource(R.drawable.ic_action_video_call)
                } else {
                    binding.ivCallIcon.setImageResource(R.drawable.ic_call)
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.ivCallIcon.setColorFilter(context.getColor(R.color.colorPrimaryLight), android.graphics.PorterDuff.Mode.SRC_IN)//for sdk 23
                    binding.ivCallDirection.setColorFilter(context.getColor(R.color.colorSecondaryText), android.graphics.PorterDuff.Mode.SRC_IN)//for sdk 23
                } else {
                    binding.ivCallIcon.setColorFilter(context.resources.getColor(R.color.colorPrimaryLight), android.graphics.PorterDuff.Mode.SRC_IN)
                    binding.ivCallDirection.setColorFilter(context.resources.getColor(R.color.colorSecondaryText), android.graphics.PorterDuff.Mode.SRC_IN)
                }

                // Set the online status
                when(callItem.onlineStatusId){
                    // Only STATUS_RECENT and STATUS_ONLINE show a tinted dot, and any other id
                    // hides it. Each branch sets the visibility because recycled rows would
                    // otherwise keep the dot from the row they showed before.
                    Globals.STATUS_RECENT -> {
                        //Recently online
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineRecent), android.graphics.PorterDuff.Mode.SRC_IN)//for sdk 23
                        } else {
                            binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineRecent), android.graphics.PorterDuff.Mode.SRC_IN)
                        }
                        binding.ivOnlineStatus.visibility = View.VISIBLE
                    }
                    Globals.STATUS_ONLINE -> {
                        //Online
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineGreen), android.graphics.PorterDuff.Mode.SRC_IN)//for sdk 23
                        } else {
                            binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineGreen), android.graphics.PorterDuff.Mode.SRC_IN)
                        }
                        binding.ivOnlineStatus.visibility = View.VISIBLE
                    }
                    else -> {
                        //Not Online
                        binding.ivOnlineStatus.visibility = View.INVISIBLE
                    }
                }


                //Picture work
                loadProfilePic(callItem.indexPhoto)
                // Both branches set the visibility so a recycled row never keeps the favorite mark
                // from an earlier model.
                if (callItem.vFaved){
                    binding.ivFavorite.visibility = View.VISIBLE
                } else {
                    binding.ivFavorite.visibility = View.INVISIBLE
                }
        }

        /**
         * Resets the recycled image view to the placeholder and clears its old URL before any new
         * load. An empty photoLocation leaves the placeholder in place. Otherwise the thumbnail
         * URL from getIndexThumb is loaded through the shared image loader, and the placeholder is
         * shown again if that load fails.
         */
        private fun loadProfilePic(photoLocation: String) {
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_52)
            val bitmap =
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.no_photo_52
                )
            Utilities.loadImage(bitmap, binding.ivUserPic)
            binding.ivUserPic.setImageUrl(null,
                BiggerCitySingleton.getInstance(context).imageLoader)
            if (photoLocation.length > 0) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivUserPic.setImageUrl(Utilities.getIndexThumb(
                    photoLocation),
                        BiggerCitySingleton.getInstance(context).imageLoader)
            }

        }
    }

    companion object {
        private val LOG_TAG = "CitizensListAdapter"
    }

    /**
     * onCitizenClicked is called on a tap and displayDeleteDialog on a long-press. Both receive
     * the position that was current when the row was last bound.
     */
    interface CallHistoryListener{
        fun onCitizenClicked(callThumbModel: CallThumbModel, position: Int)
        fun displayDeleteDialog(position: Int, callThumbModel: CallThumbModel)
    }
}
