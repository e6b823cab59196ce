/*
 * Runs a two-step feedback prompt. The user first picks a mood; that swaps the prompt panel for a
 * gateway panel whose leader text and available actions depend on the mood. A gateway action
 * forwards to the parent fragment's IFeedbackListener and closes the dialog. The parent must
 * implement that interface or attaching fails. One click handler serves every clickable view and
 * is wired in onCreateDialog.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogFeedbackBinding
import com.velsavo.BiggerCity.utils.Utilities

class FeedbackDialogFragment : DialogFragment(), View.OnClickListener {
    companion object {
        private val LOG_TAG = "FeedbackDialogFragment"
    }
    lateinit var ctx: Context
    private var _binding: DialogFeedbackBinding? = null
    private val binding get() = _binding!!
    var dialogView: View? = null
    override fun getContext(): Context { return ctx }
    var iFeedbackListener: IFeedbackListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // Casting the parent fragment makes nesting under an IFeedbackListener parent a
        // precondition; any other parent raises a ClassCastException here.
        iFeedbackListener = try {
            parentFragment as IFeedbackListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement FeedbackListener")
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
        // The binding is inflated and every click target is registered before setView, so the ids
        // matched in onClick belong to these same views.
        _binding = DialogFeedbackBinding.inflate(LayoutInflater.from(ctx))
        binding.rlHappy.setOnClickListener(this)
        binding.rlConfused.setOnClickListener(this)
        binding.rlUnhappy.setOnClickListener(this)
        binding.tvAskLater.setOnClickListener(this)
        binding.rlRate.setOnClickListener(this)
        binding.rlKb.setOnClickListener(this)
        binding.rlContact.setOnClickListener(this)
        binding.tvNotNow.setOnClickListener(this)
        dBuilder.setView(binding.root)
        return dBuilder.create().apply { setCanceledOnTouchOutside(false) }
    }
    /**
     * Mood choices change the gateway in place, while action choices call the listener and then
     * dismiss.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rlHappy -> {
                binding.tvLeader.text = Utilities.getLocalizedString(ctx, R.string.fb_leader_0)
                // Happy hides the knowledge-base option and leaves rate and contact. Confused
                // hides rate, and unhappy hides both, leaving only contact.
                binding.rlKb.visibility = View.GONE
                displayGateWay()
            }
            R.id.rlConfused -> {
                binding.tvLeader.text = Utilities.getLocalizedString(ctx, R.string.fb_leader_1)
                binding.rlRate.visibility = View.GONE
                displayGateWay()
            }
            R.id.rlUnhappy -> {
                binding.tvLeader.text = Utilities.getLocalizedString(ctx, R.string.fb_leader_2)
                binding.rlRate.visibility = View.GONE
                binding.rlKb.visibility = View.GONE
                displayGateWay()
            }
            R.id.rlKb -> {
                // The listener is called before dismiss so the parent acts while this dialog is
                // still attached.
                iFeedbackListener?.openKb()
                dialog?.dismiss()
            }
            R.id.rlRate -> {
                iFeedbackListener?.openRateApp()
                dialog?.dismiss()
            }
            R.id.rlContact -> {
                iFeedbackListener?.openContact()
                dialog?.dismiss()
            }
            // Both ask-later and not-now simply close the dialog and call no listener method.
            R.id.tvAskLater ->  dialog?.dismiss()
            R.id.tvNotNow -> dialog?.dismiss()
        }
    }
    /**
     * The two panels leave and enter in opposite directions. Each visibility change is made right
     * after its animation starts, so the prompt ends hidden and the gateway ends shown.
     */
    private fun displayGateWay() {
        val outToLeft = AnimationUtils.loadAnimation(ctx, R.anim.out_to_left)
        val inFromRight = AnimationUtils.loadAnimation(ctx, R.anim.in_from_right)
        binding.llPrompt.startAnimation(outToLeft)
        binding.llPrompt.visibility = View.GONE
        binding.llGateway.startAnimation(inFromRight)
        binding.llGateway.visibility = View.VISIBLE
    }

}
