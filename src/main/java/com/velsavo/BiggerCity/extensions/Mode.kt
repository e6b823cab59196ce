package com.velsavo.BiggerCity.extensions

import android.graphics.BlendMode
import android.graphics.PorterDuff
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The blend mode of a color filter, as a [BlendMode] on Android Q and later and as a
 * [PorterDuff.Mode] before that.
 */
enum class Mode(val porterDuffMode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN),
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP);

    // Looked up on use, since BlendMode does not exist before API 29.
    val blendMode: BlendMode
        @RequiresApi(Build.VERSION_CODES.Q)
        get() = BlendMode.valueOf(name)
}
