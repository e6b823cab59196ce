/*
 * Binds a mutable list of EventsDetailModel records to RecyclerView rows, filling in the name, the
 * location with an optional distance, the start date, the featured badge, the guest count and a
 * status chip, and loads the photo through the shared image loader. The isTablet resource picks
 * the layout: dual-pane rows show one full date and take clicks on the root, while the others show
 * month and day and take clicks on cardView. A click stores the row in selected and reports it to
 * IEventListAdapter. A later setUpdateAlpha(true) rebinds that row so it plays a one-time fade-in.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EventListItemBinding
import com.velsavo.BiggerCity.events.EventsDetailModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.text.SimpleDateFormat

class EventsListAdapter(
    private val context: Context,
    private val mData: MutableList<EventsDetailModel>,
    listener: IEventListAdapter
) :
    RecyclerView.Adapter<EventsListAdapter.EventsViewHolder>() {

    /**
     * Gate for the fade-in: binding the selected row starts the animation only while this is true;
     * it is changed through setUpdateAlpha.
     */
    private var updateAlpha: Boolean = false
    /**
     * List width in pixels, set by the caller; loadEventPhoto sizes the phone-layout photo from
     * it, so it has to be set before those rows bind.
     */
    var viewWidth: Int = 0
    /**
     * Patterns use the default locale: the full date is for dual-pane rows, and month and
     * day-of-month are shown separately in the phone layout.
     */
    var formatter: SimpleDateFormat = SimpleDateFormat("MMM d yyyy")
    var monthFormatter: SimpleDateFormat = SimpleDateFormat("MMM")
    var dayFormatter: SimpleDateFormat = SimpleDateFormat("d")
    private val mListener: IEventListAdapter = listener
    /**
     * Adapter position of the last clicked row, or -1 when no fade-in is pending; setData resets
     * it to -1 once the animation starts.
     */
    var selected: Int = -1

    /**
     * Pixels per dp, used to turn the 16dp list padding into pixels for the photo height.
     */
    private val density = context.resources.displayMetrics.density

    inner class EventsViewHolder(val binding: EventListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var eventItem: EventsDetailModel = EventsDetailModel()
        /**
         * Read once per holder, this decides which views and which layout-param types setData
         * works with.
         */
        var isDualPane: Boolean = context.resources.getBoolean(R.bool.isTablet)

        /**
         * Holders are recycled, so every optional view is set both ways (visible or gone, wide or
         * narrow margin); leaving out a branch would show the previous item's state.
         */
        fun setData(eventItem: EventsDetailModel, position: Int) {

            this.eventItem = eventItem

            this.loadEventPhoto(eventItem.photo)

            this.binding.tvEventName.text = eventItem.name
            // A distance of zero or less shows the location only, with no distance text.
            if (eventItem.distance > 0.0) {
                val distanceUnits: String
                val distanceMask: String
                // Units 0 and 1 show the stored value as is; any other value multiplies by
                // 1.609344 (miles to kilometres), e.g. 10.0 becomes 16.09, which toInt truncates
                // to 16.
                val units = Authentication(context).units
                distanceUnits = if (units != 0 && units != 1) {
                    distanceMask =
                        Utilities.getLocalizedString(context, R.string.distance_mask_si)
                    val distance = 1.609344 * eventItem.distance
                    String.format(distanceMask, distance.toInt())
                } else {
                    distanceMask =
                        Utilities.getLocalizedString(context, R.string.distance_mask_en)
                    String.format(distanceMask, eventItem.distance.toInt())
                }
                val distanceLocation: String = Utilities.getLocationString(
                    context,
                    eventItem.city,
                    eventItem.stateProv,
                    eventItem.countryCode
                )
                binding.tvEventLocation.text = "$distanceLocation $distanceUnits"
            } else {
                binding.tvEventLocation.text = Utilities.getLocationString(
                    context,
                    eventItem.city,
                    eventItem.stateProv,
                    eventItem.countryCode
                )
            }
            // The date views are nullable in the binding because each layout variant has only some
            // of them: dual-pane uses tvEventDate, the phone layout uses tvEventMonth and
            // tvEventDay.
            try {
                if (isDualPane) {
                    if (binding.tvEventDate != null) {
                        binding.tvEventDate.text = formatter.format(eventItem.startDate)
                    }
                } else {
                    if (binding.tvEventMonth != null) {
                        binding.tvEventMonth.text = monthFormatter.format(eventItem.startDate)
                    }
                    if (binding.tvEventDay != null) {
                        binding.tvEventDay.text = dayFormatter.format(eventItem.startDate)
                    }
                }
            } catch (npe: NullPointerException) {
            }
            // The casts assume a LinearLayout parent in the phone layout and a RelativeLayout
            // parent in dual-pane, and any other parent throws ClassCastException; featured rows
            // get a 59dp right margin and others 15dp, paired with the ivFeatured visibility set
            // below.
            if (!isDualPane) {
                val param: LinearLayout.LayoutParams =
                    binding.tvEventName.layoutParams as LinearLayout.LayoutParams
                if (eventItem.featured) {
                    param.setMargins(0, 0, Utilities.dpToPx(59), 0)
                } else {
                    param.setMargins(0, 0, Utilities.dpToPx(15), 0)
                }
                binding.tvEventName.layoutParams = param
            } else {
                val titleparam: RelativeLayout.LayoutParams =
                    binding.tvEventName.layoutParams as RelativeLayout.LayoutParams
                val locationparam: RelativeLayout.LayoutParams =
                    binding.tvEventLocation.layoutParams as RelativeLayout.LayoutParams
                if (eventItem.featured) {
                    titleparam.setMargins(0, 0, Utilities.dpToPx(59), 0)
                    locationparam.setMargins(0, 0, Utilities.dpToPx(59), 0)
                } else {
                    titleparam.setMargins(0, 0, Utilities.dpToPx(15), 0)
                    locationparam.setMargins(0, 0, Utilities.dpToPx(15), 0)
                }
                binding.tvEventName.layoutParams = titleparam
                binding.tvEventLocation.layoutParams = locationparam
            }
            if (eventItem.featured) {
                binding.ivFeatured.setVisibility(View.VISIBLE)
            } else {
                binding.ivFeatured.setVisibility(View.GONE)
            }
            // The guest block appears only for a positive count and is hidden again for recycled
            // rows with none.
            if (eventItem.guests > 0) {
                binding.rlGuests.setVisibility(View.VISIBLE)
                binding.tvGuests.text = eventItem.guests.toString()
            } else {
                binding.rlGuests.setVisibility(View.GONE)
            }
            // Status 0 shows a pending chip with a schedule icon and 2 an unpublished chip with a
            // pause icon; 1 and every other value hide the chip.
            when (eventItem.statusId) {
                0 -> {
                    binding.chipEventStatus.setVisibility(View.VISIBLE)
                    binding.chipEventStatus.chipIcon =
                        ContextCompat.getDrawable(context, R.drawable.ic_schedule)
                    binding.chipEventStatus.setText(
                        Utilities.getLocalizedString(
                            context,
                            R.string.pending_approval
                        )
                    )
                }
                1 -> binding.chipEventStatus.setVisibility(View.GONE)
                2 -> {
                    binding.chipEventStatus.setVisibility(View.VISIBLE)
                    binding.chipEventStatus.chipIcon =
                        ContextCompat.getDrawable(context, R.drawable.ic_pause)
                    binding.chipEventStatus.setText(
                        Utilities.getLocalizedString(
                            context,
                            R.string.unpublished
                        )
                    )
                }
                else -> binding.chipEventStatus.setVisibility(View.GONE)
            }

            // The name depends on the position, e.g. position 3 gives "3_event", so each row's
            // photo carries a distinct transition name.
            ViewCompat.setTransitionName(binding.ivEventPhoto, "$position" + "_event")
            // Runs only on the rebind that setUpdateAlpha triggers after a click; fillAfter keeps
            // layoutDetails in its final animated state.
            if (position == selected && updateAlpha) {
                val animation =
                    AnimationUtils.loadAnimation(context, R.anim.fade_in_event_list_item)
                animation.fillAfter = true
                if (binding.layoutDetails != null) binding.layoutDetails.startAnimation(animation)
                // Clearing selected makes the fade play once, so later rebinds of this row do not
                // repeat it.
                selected = -1
            }
            // The click reads eventItem from the holder when the click happens, but the position
            // is the one captured at bind time, which is why removeItem rebinds the rows that
            // shift.
            binding.root.apply {
                if (isDualPane) {
                    setOnClickListener {
                        selected = position
                        mListener.onEventClicked(
                            position,
                            this@EventsViewHolder.eventItem,
                            binding.ivEventPhoto
                        )
                    }
                } else {
                    try {
                        binding.cardView?.setOnClickListener {
                            selected = position
                            mListener.onEventClicked(
                                position,
                                this@EventsViewHolder.eventItem,
                                binding.ivEventPhoto
                            )
                        }
                    } catch (npe: NullPointerException) {
                    }
                }
            }
        }

        /**
         * Example for the phone layout: viewWidth 1080 at density 3 gives (1080 - 48) × 9/16 =
         * 580.5, so 580px for the photo and 435px for the gradient.
         */
        private fun loadEventPhoto(photo: String) {
            if (!isDualPane) {
                // 16:9 image height based on the list width minus padding
                val h = ((viewWidth - 16 * density) * (9f / 16f)).toInt()
                binding.ivEventPhoto.layoutParams.height = h
                if (binding.viewGradient != null) binding.viewGradient.layoutParams.height =
                    (h * .75).toInt()
            }
            // An empty photo path goes straight to the placeholder; otherwise noeventphoto serves
            // as both the default and the error image while the loader fetches.
            if (photo.isNotEmpty()) {
                BiggerCitySingleton.getInstance(context).imageLoader.get(
                    Utilities.getEventImage(photo, isDualPane),
                    ImageLoader.getImageListener(
                        binding.ivEventPhoto,
                        R.drawable.noeventphoto,
                        R.drawable.noeventphoto
                    )
                )
            } else binding.ivEventPhoto.setImageResource(R.drawable.noeventphoto)
        }

    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties the backing list only; no change notification is sent from here.
     */
    fun clear() {
        mData.clear()
    }


    /**
     * Remove an item from the RecyclerView
     */
    fun removeItem(position: Int) {
        // The position must be within the list or removeAt throws IndexOutOfBoundsException; the
        // range change then rebinds every row that moved up, so their captured positions and
        // transition names update.
        mData.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    /**
     * Add an item to the RecyclerView
     */
    fun addItem(position: Int, event: EventsDetailModel) {
        // The position may range from 0 to the current size, with the size itself meaning append.
        mData.add(position, event)
        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }

    /**
     * return a view holder for recycling
     * <p>
     * It is called by the layout manager when it needs a new view.
    </p> */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EventsViewHolder {
        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        val binding = EventListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EventsViewHolder(binding)
    }

    /**
     * Binds an object to a given ViewHolder
     */
    override fun onBindViewHolder(
        holder: EventsViewHolder,
        position: Int
    ) {
        holder.setData(mData[position], position)
    }

    /**
     * Rebinding the selected row lets setData start the fade-in when the flag is true.
     */
    fun setUpdateAlpha(updateAlpha: Boolean) {
        this.updateAlpha = updateAlpha
        notifyItemChanged(selected)
    }

    /**
     * A statusId above 2 removes the matching event; 0 to 2 updates it in place and rebinds its
     * row.
     */
    fun updateEventStatus(eventId: Int, statusId: Int) {
        for ((i, item) in mData.withIndex()) {
            if (item.eventId == eventId) {
                if (statusId > 2) {
                    this.removeItem(i)
                } else {
                    item.statusId = statusId
                    notifyItemChanged(i)
                }
                // Only the first match is handled, and stopping here also keeps the loop from
                // advancing its iterator after removeItem has changed the list.
                break
            }
        }
    }

    companion object {
        private const val LOG_TAG = "EventsListAdapter"
    }

    interface IEventListAdapter {
        fun onEventClicked(position: Int, event: EventsDetailModel, ivEventPhoto: ImageView)
    }

    /**
     * The start index is taken after adding, e.g. 10 rows plus 5 events gives size 15 and an
     * inserted range starting at 10 with 5 items.
     */
    fun appendEvents(events: ArrayList<EventsDetailModel>) {
        for (item in events) mData.add(item)
        notifyItemRangeInserted(mData.size - events.size, events.size)
    }
}
