/*
 * When an animation ends with the tab position at 0, puts the create icon back on the container's
 * FAB, retints its background and icon, then scales it in about its centre. The position is fixed
 * at construction, so each listener serves one tab.
 */
package com.velsavo.BiggerCity.enotes

import android.graphics.PorterDuff
import android.os.Build
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.appcompat.content.res.AppCompatResources

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter

/**
 * Restores the create icon and colors on the FAB and scales it back in once the tab animation ends.
 */
class AnimateFabListener(private val position: Int, private val container: EnotesFragContainer)
    :  Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        // Any other position leaves the FAB as it is.
        if (position == 0) {
            container.binding.fab.setImageResource(R.drawable.ic_fab_create)
            // API 23 and up resolves colors against the fragment's theme, while older versions go
            // through AppCompat. Each branch uses context!!, which throws if the fragment is
            // detached when the animation ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container.binding.fab.backgroundTintList = container.resources
                        .getColorStateList(R.color.colorAccent, container.context!!.theme)
                container.binding.fab.drawable?.setColorFilter(container.context!!.getColor(R.color.colorTabSelected),
                        Mode.SRC_IN)
            } else {
                container.binding.fab.backgroundTintList = AppCompatResources.getColorStateList(container.context!!, R.color.colorAccent)
                container.binding.fab.drawable?.setColorFilter(container.context!!.resources.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN)
            }
            // The 0.5 pivots relative to self keep the FAB centred while it grows from 20% to full
            // size in 100 ms.
            val anim = ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = 100
            anim.interpolator = AccelerateInterpolator()
            container.binding.fab.startAnimation(anim)
        }
    }

}
