/*
 * Hands out view ids by delegating to View.generateViewId. @JvmStatic lets Java callers use it as
 * a static method.
 */
package com.velsavo.BiggerCity.utils

import android.view.View
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object ViewIdGenerator {
    private val sNextGeneratedId = AtomicInteger(1)
    @JvmStatic
    fun generateViewId(): Int {
        return View.generateViewId()
    }
}
