/*
 * Shows a bottom sheet where the user picks a flirt emotion to send to another user. The caller
 * calls setSelection before the view is built. onAttach finds the listener, and onCreateView draws
 * the header and fills a grid with codes F01 to F39, plus F00 when replying. Tapping an item spins
 * it, and the listener gets the code with the stored position unless the code equals the received
 * one. The sheet then closes.
 */
package com.velsavo.BiggerCity.flirts

import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.FlirtSendAdapter
import com.velsavo.BiggerCity.databinding.FragmentSendFlirtBinding
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

class SendFlirtFragment : BottomSheetDialogFragment(), FlirtSendAdapter.FlirtSendListener {

	private var _binding : FragmentSendFlirtBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
	 * NullPointerException.
	 */
	private val binding get() = _binding!!

	/**
	 * Not used here; it is handed back unchanged to sendFlirt.
	 */
	var selectedFlirtPosition = 0
	private var selectedUsername : String = ""
	private var selectedIndexPhoto : String = ""
	private var selectedOnlineStatusId: Int = 0
	private var flirtsList : ArrayList<FlirtsGridItem> = ArrayList()
	private var adapter : FlirtSendAdapter? = null
	lateinit var ctx : Context
	private var iFlirtsListener : IFlirtsListener? = null
	var mGridLayoutManager : NpaGridLayoutManager? = null
	var replying = false
	/**
	 * The emotion code being answered. The matching grid item is marked, and tapping it sends
	 * nothing.
	 */
	private var reEmotion = ""

	override fun onAttach(context: Context) {
		super.onAttach(context)
		ctx = context
		// A parent fragment wins over the host context. If a parent exists but does not implement
		// the listener, this throws rather than trying the context.
		iFlirtsListener = try {
			if (parentFragment != null) parentFragment as IFlirtsListener else context as IFlirtsListener
		} catch (e: ClassCastException) {
			if (parentFragment != null) throw ClassCastException("$parentFragment must implement FlirtsListener")
			else throw ClassCastException("$context must implement FlirtsListener")
		}
	}
	/**
	 * Returns the context stored in onAttach, so it is never null. Calling it before onAttach
	 * throws UninitializedPropertyAccessException.
	 */
	override fun getContext(): Context {
		return ctx
	}
	/**
	 * The sheet closes on every pause, so it does not outlive backgrounding or rotation. Any
	 * exception from dismiss is ignored.
	 */
	override fun onPause() {
		super.onPause()
		try {
			dismiss()
		} catch (_: Exception) {}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		_binding = FragmentSendFlirtBinding.inflate(inflater, container, false)
		val v = binding.root
		try {
			v.setBackgroundColor(ContextCompat.getColor(context, R.color.listBackground))
		} catch (_: NoSuchMethodError) {}

		// Uses the username from setSelection, so that call must come before the view is created.
		binding.layoutHeader.tvUsernameTitle.text = String.format(Utilities.getLocalizedString(context, R.string.send_flirt_mask), selectedUsername)
		// Only the recent and online statuses get a coloured dot; any other value hides it.
		when (selectedOnlineStatusId) {
			Globals.STATUS_RECENT -> {
				// Context.getColor exists from API 23; older devices use the deprecated
				// Resources.getColor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					binding.layoutHeader.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
				} else {
					binding.layoutHeader.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
				}
				binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
			}
			Globals.STATUS_ONLINE -> {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					binding.layoutHeader.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
				} else {
					binding.layoutHeader.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
				}
				binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
			}
			else -> {
				binding.layoutHeader.ivOnlineStatus.visibility = View.GONE
			}
		}
		//se non c'è la foto profilo mostra l'icona "nessuna foto"
		binding.layoutHeader.ivProfilePic.defaultImageResId = R.drawable.no_photo_52
		val defaultBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
		Utilities.loadImage(defaultBitmap, binding.layoutHeader.ivProfilePic)
		// A null URL clears any earlier request, so the placeholder bitmap stays unless a
		// thumbnail is set below.
		binding.layoutHeader.ivProfilePic.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
		if (selectedIndexPhoto.isNotEmpty()) {
			binding.layoutHeader.ivProfilePic.errorImageResId = R.drawable.no_photo_52
			binding.layoutHeader.ivProfilePic.setImageUrl(Utilities.getIndexThumb(selectedIndexPhoto), BiggerCitySingleton.getInstance(context).imageLoader)
		}

		// The grid has 12 spans. Each item takes 4 spans in portrait, giving 3 columns, and 3
		// spans in landscape, giving 4 columns.
		mGridLayoutManager = NpaGridLayoutManager(context, 12)
		mGridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
					4
				} else {
					3
				}
			}
		}
		binding.recyclerFlirts.layoutManager = mGridLayoutManager
		flirtsList = ArrayList()
		// Runs i from 1 to 39. The names are zero-padded, so i = 7 gives "f07" and "F07", while i
		// = 12 gives "f12" and "F12".
		for (i in 1 until 40) {
			val item = FlirtsGridItem()
			if (i < 10) {
				item.flirtImageResId = context.resources.getIdentifier("f" + "0" + i, "drawable", context.packageName)
				item.flirtDescription = Utilities.getLocalizedString(context, context.resources.getIdentifier("F" + "0" + i, "string", context.packageName))
				item.flirtEmotion = "F" + "0" + i
			} else {
				item.flirtImageResId = context.resources.getIdentifier("f" + i, "drawable", context.packageName)
				item.flirtDescription = Utilities.getLocalizedString(context, context.resources.getIdentifier("F" + i, "string", context.packageName))
				item.flirtEmotion = "F$i"
			}
			// The match ignores case. An empty reEmotion marks no item.
			item.repliedEmotion = reEmotion.isNotEmpty() && reEmotion.equals(item.flirtEmotion, true)
			flirtsList.add(item)
		}
		// F00 is added last, and only in reply mode.
		if (replying) {
			val item = FlirtsGridItem()
			item.flirtImageResId = context.resources.getIdentifier("f00", "drawable", context.packageName)
			item.flirtDescription = Utilities.getLocalizedString(context, context.resources.getIdentifier("F" + "00", "string", context.packageName))
			item.flirtEmotion = "F" + "00"
			flirtsList.add(item)
		}
		binding.recyclerFlirts.adapter = FlirtSendAdapter(context, flirtsList, this)

		binding.ivClose.setOnClickListener {
			dismiss() }

		return v
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// In landscape the sheet is forced fully open. This assumes the view's parent is a View
		// that has a BottomSheetBehavior.
		if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			val parent = view.parent as View
			val bottomSheetBehavior = BottomSheetBehavior.from<View>(parent)
			bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}
	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	override fun flirtClicked(flirtItem: FlirtsGridItem, flirtImageView: ImageView ) {
		// Spins the item twice over 300 ms. It sends and closes only when the animation ends, and
		// it closes even when nothing is sent.
		flirtImageView.animate().rotationYBy(720F).setDuration(300).withEndAction {
			// A case-insensitive match with the received emotion only closes the sheet.
			if (!reEmotion.equals(flirtItem.flirtEmotion, true)) {
				iFlirtsListener?.sendFlirt(flirtItem.flirtEmotion, selectedFlirtPosition)
			}
			dialog?.dismiss()
		}
	}

	/**
	 * onCreateView reads these values, so this must be called before the sheet is shown. The
	 * values are not saved in instance state.
	 */
	fun setSelection(position : Int, username : String, indexPhoto : String, onlineStatusId: Int, replying : Boolean, reEmotion: String) {
		selectedFlirtPosition = position
		selectedUsername = username
		selectedIndexPhoto = indexPhoto
		selectedOnlineStatusId = onlineStatusId
		this.replying = replying
		this.reEmotion = reEmotion
	}

	companion object {
		private const val LOG_TAG = "SendFlirtFragment"
	}

}
