/*
 * Shows an upgrade prompt with a promotional image and offers to open the upgrade screen. For some
 * non-English languages the image is fetched in a localized form from a remote source.
 * onCreateDialog treats the user as anonymous when the stored jwt is empty. An anonymous user gets
 * a bare dialog, which onResume replaces with a login snackbar before dismissing it.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.util.Locale

class UpgradeDialogFragment : DialogFragment() {
    lateinit var ctx: Context
    var ivUpgrade: ImageView? = null
    /**
     * Set in onCreateDialog and read in onResume to choose between the prompt and the login
     * message.
     */
    var anonymousViewing = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
    }

    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        anonymousViewing = Authentication(context).jwt.isEmpty()

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)

        // Get the layout inflater
        val inflater = activity?.layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater?.inflate(R.layout.dialog_upgrade, null)
        ivUpgrade = view?.findViewById<View>(R.id.ivUpgrade) as ImageView
        ivUpgrade?.setBackgroundResource(R.drawable.gopremium_bg)
        val language = Locale.getDefault().language
        // English uses the bundled image. Other languages are matched as substrings of the
        // pipe-separated list, so "de" is found and loads the remote image, while an unlisted
        // language gets the bundled one.
        if (!language.contentEquals("en") && "|de|en|es|fr|it|ja|nl|pt|pt-PT|ru".indexOf(language) > -1)
            loadLocalizedImage()
        else
            ivUpgrade?.setImageResource(R.drawable.gopremium)
        // Add action buttons
        if (!anonymousViewing) {
            // Signed-in users get the layout and both buttons; anonymous users get neither.
            builder.setView(view)
                .setPositiveButton(R.string.upgrade) { _, _ ->
                    (if (activity is MainActivity) (activity as MainActivity).openUpgradeFragment() else null)
                }
                .setNegativeButton(R.string.and_no_thanks) { di, i ->
                    // dismiss
                    di?.cancel()
                }
        }
        return builder.create().apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The snackbar is posted to the activity's content view before dismissing, so the message
        // stays visible after the dialog closes.
        if (anonymousViewing) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), Utilities.getLocalizedString(context, R.string.login_first), Snackbar.LENGTH_LONG).show()
            dismiss()
        }
    }

    private fun loadLocalizedImage() {
        try {
            // Requests the localized remote image, passing the bundled gopremium drawable for both
            // fallback images of the listener.
            BiggerCitySingleton.getInstance(context).imageLoader.get(
                Utilities.getLocalizedRemoteImage(context, "gopremium.png"), ImageLoader.getImageListener(
                    this.ivUpgrade,
                    R.drawable.gopremium,
                    R.drawable.gopremium
                )
            )
            if (ivUpgrade != null)
                ivUpgrade?.setBackgroundResource(R.drawable.gopremium_bg)
        } catch (e: OutOfMemoryError) {
            if (ivUpgrade != null)
                ivUpgrade?.setImageResource(R.drawable.gopremium)
            ivUpgrade?.setBackgroundResource(R.drawable.gopremium_bg)
        }
    }

    companion object {
        private val LOG_TAG = "UpgradeDialogFragment"
    }
}
