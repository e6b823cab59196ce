/*
 * Shows the app name with its version on an about screen and keeps the toolbar, bottom padding and
 * title up to date whenever the fragment resumes or the back stack changes. onAttach stores the
 * host context, builds an Authentication from it and requires the host to implement
 * IAboutFragment. onCreateView inflates the binding and fills in the version text, and
 * onDestroyView drops the binding. updateToolbar reads window insets only when the host is a
 * MainActivity, then sends the localized title through the IAboutFragment callback.
 */
package com.velsavo.BiggerCity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velsavo.BiggerCity.databinding.FragmentAboutBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities

class AboutFragment : BaseFragment() {

    lateinit var ctx: Context
    private var _binding: FragmentAboutBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    var iAboutFragment: IAboutFragment? = null
    lateinit var auth: Authentication
    var anonymousViewing = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context

        try {
            iAboutFragment = context as IAboutFragment
        } catch (e: ClassCastException) {
            // Rethrows with a message naming the host, so a wrongly hosted fragment fails at
            // attach time rather than later.
            throw ClassCastException("$context must implement AboutFragment!")
        }
    }

    /**
     * Returns the context captured in onAttach; because ctx is lateinit, calling this before
     * attach throws UninitializedPropertyAccessException.
     */
    override fun getContext(): Context = ctx

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {


        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        val root: View = binding.root

        try {
            // If the package lookup fails, the catch below shows the bare app name; otherwise a
            // versionName of 2.3.1 displays as the app name followed by " v2.3.1".
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionString = Utilities.getLocalizedString(context, R.string.app_name)+ " v" + pInfo.versionName
            binding.tvAppVersion.text = versionString
        } catch (exception: PackageManager.NameNotFoundException) {
            binding.tvAppVersion.text = Utilities.getLocalizedString(context, R.string.app_name)
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @Suppress("DEPRECATION")
    private fun updateToolbar() {
        // Bottom navbar setup
        if (activity is MainActivity) {
            val windowInsets = (activity as MainActivity).windowInsets
            if(windowInsets != null) {
                // Padding is set only when it differs from the current bottom inset, which avoids
                // redundant layout passes on each resume.
                if((_binding?.root == null) || (_binding?.root?.paddingBottom != windowInsets.bottom)) {
                    _binding?.root?.setPadding(0, 0, 0, windowInsets.bottom)
                }
            }
            (activity as MainActivity).updateToolbarVisibility(
                    View.VISIBLE,
                    R.drawable.bg_navbar
            )
        }
        iAboutFragment?.setTitle(Utilities.getLocalizedString(
                context,
                R.string.and_nav_about
        ))
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    fun onBackStackChanged() {
        // anonymousViewing becomes true when auth.jwt is empty; the toolbar is refreshed whatever
        // the result.
        anonymousViewing = auth.jwt.isEmpty()
        updateToolbar()
    }

    companion object {
        private const val LOG_TAG = "AboutFragment"
    }

}
