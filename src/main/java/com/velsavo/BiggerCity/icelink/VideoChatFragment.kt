/*
 * Hosts the video area of a call inside a parent fragment and passes call events up to that parent
 * through VideoChatFragmentListener. onAttach stores the context and casts the parent fragment to
 * the listener, and onCreate then uses that context to get the App instance, so attach has to run
 * before create. Pause and resume act on local video through App handles. The view binding exists
 * only between onCreateView and onDestroyView, and each forwarding method does nothing while the
 * listener is null.
 */
package com.velsavo.BiggerCity.icelink

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.velsavo.BiggerCity.databinding.FragmentVideoChatBinding
import com.velsavo.BiggerCity.utils.BaseFragment

class VideoChatFragment : BaseFragment(), App.OnReceivedTextListener {

    private lateinit var ctx: Context

    private var _binding: FragmentVideoChatBinding? = null
    /**
     * The !! makes any access before onCreateView or after onDestroyView throw, so callers must
     * stay inside the view's lifetime.
     */
    val binding get() = _binding!!

    private var listener: VideoChatFragmentListener? = null

    private var app: App? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ctx is lateinit and is set in onAttach, which runs before onCreate, so it is initialised
        // by this point.
        app = App.getInstance(ctx)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Tells the parent once the view exists; any exception from the listener is printed
            // and swallowed so view creation goes on.
            if (activity != null && listener != null) {
                listener!!.onVideoReady()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onPause() {
        if (app != null) {
            // Any returned handle is waited on before super.onPause runs, so the pause is finished
            // before the fragment counts as paused.
            val pauseLocalVideoHandle = app!!.pauseLocalVideo()
            if (pauseLocalVideoHandle != null) {
                pauseLocalVideoHandle.waitForResult()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            if (app != null) {
                val resumeLocalVideoHandle = app!!.resumeLocalVideo()
                if (resumeLocalVideoHandle != null) {
                    resumeLocalVideoHandle.waitForResult()
                }
            }
        } catch (re: RuntimeException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy once the view is destroyed, while the
        // fragment itself may live on.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context

        try {
            // The parent fragment must implement the listener; a failed cast is rethrown with a
            // message naming the parent.
            listener = parentFragment as VideoChatFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement VideoChatFragmentListener!")
        }

    }

    /**
     * Reads through binding, so this works only while the view exists.
     */
    fun getContainer(): RelativeLayout {
        return binding.videoContainer
    }

    fun userAddedToCall() {
        if (listener != null)
            listener!!.userAddedToCall()
    }

    fun displayCallEndedDialog(callFailed: Boolean) {
        if (listener != null)
            listener!!.displayCallEndedDialog(callFailed)
    }

    fun createCallEndedTimer() {
        if (listener != null)
            listener!!.createCallEndedTimer()
    }

    /**
     * Implements App.OnReceivedTextListener and passes the name and message through unchanged.
     */
    override fun onReceivedText(name: String, message: String) {
        if (listener != null)
            listener!!.onReceivedText(name, message)
    }

    fun userConnectingToCall() {
        if (listener != null)
            listener!!.userConnectingToCall()
    }

    fun updateRemoteCount(remoteCount: Int) {
        if (listener != null)
            listener!!.updateRemoteCount(remoteCount)
    }

    /**
     * Contract the parent fragment must meet; onAttach enforces it.
     */
    interface VideoChatFragmentListener {
        fun onVideoReady()
        fun userAddedToCall()
        fun displayCallEndedDialog(callFailed: Boolean)
        fun createCallEndedTimer()
        fun onReceivedText(name: String, message: String)
        fun userConnectingToCall()
        fun updateRemoteCount(remoteCount: Int)
    }
}
