package com.velsavo.BiggerCity.extensions

import android.graphics.BlendModeColorFilter
import android.graphics.drawable.Drawable
import android.os.Build

/**
 * [Drawable] extension to specify filter Color.
 *
 * Specifies a tint for this drawable as a color and [Mode], using a blend mode
 * color filter on Android Q and later and a Porter-Duff mode before that.
 *
 * @param color to use for tinting this drawable
 * @param mode [Mode] to use for color tinting this drawable.
 */
fun Drawable.setColorFilter(color: Int, mode: Mode = Mode.SRC_ATOP) {
    // BlendModeColorFilter exists only from API 29 (Q), so older devices use the Porter-Duff
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.colorFilter = BlendModeColorFilter(color, mode.blendMode)
    } else {
        // Drawable's own (Int, PorterDuff.Mode) member wins over this extension, so this does not
        // recurse.
        @Suppress("DEPRECATION")
        this.setColorFilter(color, mode.porterDuffMode)
    }
}
