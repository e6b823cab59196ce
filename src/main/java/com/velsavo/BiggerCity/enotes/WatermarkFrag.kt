package com.velsavo.BiggerCity.enotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velsavo.BiggerCity.databinding.FragmentWatermarkBinding
import com.velsavo.BiggerCity.utils.BaseFragment

/**
 * Empty pane shown in the detail hook of a dual-pane screen while nothing is selected.
 */
class WatermarkFrag : BaseFragment() {

    private var _binding: FragmentWatermarkBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWatermarkBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
