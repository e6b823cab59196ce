/*
 * Registration screen that draws edge to edge and shows a shortened app version.
 * FLAG_LAYOUT_NO_LIMITS is set in onAttach and again in onResume, and cleared in onPause, so the
 * window extends past the screen only while this fragment is in the foreground. onCreateView reads
 * the package versionName and drops its last dotted segment. updateBottomPadding pads the version
 * text by the bottom inset of a hosting MainActivity.
 */
package com.velsavo.BiggerCity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.velsavo.BiggerCity.databinding.FragmentClientRegisterBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment

class ClientRegisterFragment : BaseFragment() {

    private var _binding: FragmentClientRegisterBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    private lateinit var auth: Authentication
    private lateinit var ctx: Context
    /**
     * Placeholder value that onCreateView overwrites with the package versionName.
     */
    private var appVers = "1"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        // Let the window extend beyond the screen limits
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentClientRegisterBinding.inflate(inflater, container, false)
        val root: View = binding.root

// Getting app version
        try {
            // A null versionName becomes empty, so the text below shows just "v".
            appVers = ctx
                .packageManager
                .getPackageInfo(ctx.packageName, 0)
                .versionName ?: ""
            var versionString = ""
            if (appVers.isNotEmpty()) {
                // Keeps everything before the last dot, so 2.3.1 becomes 2.3 and shows as "v2.3".
                // A version with no dot, such as 5, leaves versionString empty.
                val lastDot = appVers.lastIndexOf(".")
                if (lastDot != -1) {
                    versionString = appVers.substring(0, lastDot)
                }
            }
            binding.tvAppVersion.text = "v$versionString"
        } catch (e: PackageManager.NameNotFoundException) {
            // INVISIBLE hides the label but keeps its space in the layout.
            binding.tvAppVersion.visibility = View.INVISIBLE
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // Reapplied here because onPause clears the flag, and onAttach does not run again when the
        // fragment returns to the foreground.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    override fun onPause() {
        super.onPause()
        // Cleared so that other screens of the same activity lay out within normal window limits.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    @Suppress("DEPRECATION")
    fun updateBottomPadding() {
            // Bottom navbar
            if (activity is MainActivity) {
                val windowInsets = (activity as MainActivity).windowInsets
                if(windowInsets != null) {
                    // Zeroes the other three paddings; does nothing when the view is destroyed,
                    // because _binding is null.
                    _binding?.tvAppVersion?.setPadding(0,0,0,windowInsets.bottom)
                }
            }
        }

    companion object {
        private const val LOG_TAG = "ClientRegisterFragment"
    }
}
