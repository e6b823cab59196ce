/*
 * Shows a single-choice list of community tags and writes the chosen tag's id back to the parent
 * fragment, which must implement IProfileBasicsDialogListener. The tag list and the listener are
 * captured in onAttach, the dialog shell and its binding are built in onCreateDialog, and the list
 * adapter is attached in onResume, so the binding must exist before onResume runs. Every row reads
 * the listener's current communityTag to mark the selection. Tapping any part of a row stores that
 * row's itemId on the listener and closes the dialog.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogRegisterCommunityTagBinding
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.IdentAsFilterList
import com.velsavo.BiggerCity.profiles.IProfileBasicsDialogListener
import com.velsavo.BiggerCity.utils.Utilities

class CommunityTagFilterDialogFragment : DialogFragment() {
    private var _binding: DialogRegisterCommunityTagBinding? = null
    /**
     * Valid only from onCreateDialog until onDestroyView; any access outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    lateinit var ctx: Context
    /**
     * Returns the context saved in onAttach, so calling it before attach throws
     * UninitializedPropertyAccessException from the lateinit field.
     */
    override fun getContext(): Context { return ctx }
    var communityTagList = arrayListOf<FilterItem>()
    var iNoticeDialogListener: IProfileBasicsDialogListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        communityTagList = IdentAsFilterList().createList(context, false)
        // The parent fragment serves as the result sink. If it does not implement the interface,
        // attaching fails with a ClassCastException that names the parent.
        iNoticeDialogListener = try {
            parentFragment as IProfileBasicsDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement ProfileBasicsDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                .setTitle(Utilities.getLocalizedString(ctx, R.string.ident_as))
                .setNegativeButton(R.string.cancel) { _, _ -> }
            _binding = DialogRegisterCommunityTagBinding.inflate(LayoutInflater.from(ctx))
            dBuilder.setView(binding.root)
            // Touching outside the dialog does not close it; only Cancel or a row selection does.
            return dBuilder.create().apply { setCanceledOnTouchOutside(false) }
    }

    override fun onResume() {
        super.onResume()
        // A new adapter is built on every resume, so rows re-read the listener's current tag each
        // time the dialog returns to the foreground.
        binding.lvCommunityTag.adapter = CommunityTagAdapter(communityTagList)
        // Scrolls the list to the stored tag. If the listener has no tag, or no item's itemId
        // matches it, the list keeps its default position.
        iNoticeDialogListener?.communityTag?.let { tag ->
            communityTagList.find { it.itemId == tag }?.let {
                binding.lvCommunityTag.setSelection(communityTagList.indexOf(it))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Each row has a radio button, a title and a description, and all three write the same itemId
     * and dismiss, so the whole row acts as one target.
     */
    private inner class CommunityTagAdapter(communityTagList: ArrayList<FilterItem>) :
        ArrayAdapter<FilterItem>(ctx, android.R.layout.simple_list_item_1, communityTagList) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view =  View.inflate(context, R.layout.register_community_tag_list_item, null)
            val currItem = getItem(position)
            view.findViewById<RadioButton>(R.id.rbCommunityTag)!!.apply {
                isClickable = true
                // The checked state is set before the change listener is attached, so pre-checking
                // the current tag does not count as a new selection.
                if (iNoticeDialogListener?.communityTag == communityTagList[position].itemId) { isChecked = true }
                setOnCheckedChangeListener { _, _ ->
                    iNoticeDialogListener?.communityTag = communityTagList[position].itemId
                    dialog?.dismiss()
                }
            }
            view.findViewById<TextView>(R.id.tvCommunityTag)!!.apply {
                text = communityTagList[position].title
                isClickable = true
                setOnClickListener {
                    iNoticeDialogListener?.communityTag = communityTagList[position].itemId
                    dialog?.dismiss()
                }
            }
            view.findViewById<TextView>(R.id.tvCommunityTagDesc)!!.apply {
                isClickable = true
                setOnClickListener {
                    iNoticeDialogListener?.communityTag = communityTagList[position].itemId
                    dialog?.dismiss()
                }
                val adapterContext = this@CommunityTagAdapter.context
                // The description is picked by comparing the item's title with localized tag
                // names. For example, a title equal to the Bear string shows identas_info_bear. A
                // title that matches none of them keeps the layout's own text.
                when (currItem?.title) {
                    Utilities.getLocalizedString(adapterContext, R.string.Chub) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_chub)
                    }
                    Utilities.getLocalizedString(adapterContext, R.string.Chaser) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_chaser)
                    }
                    Utilities.getLocalizedString(adapterContext, R.string.Chub4Chub) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_chub4cub)
                    }
                    Utilities.getLocalizedString(adapterContext, R.string.Bear) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_bear)
                    }
                    Utilities.getLocalizedString(adapterContext, R.string.Chaser) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_chaser)
                    }
                    Utilities.getLocalizedString(adapterContext, R.string.notag) -> {
                        text = Utilities.getLocalizedString(adapterContext, R.string.identas_info_notag)
                    }
                }
            }
            return view
        }
    }
}
