/*
 * RecyclerView subclass whose four public float fields, xDistance, yDistance, lastX and lastY,
 * start at zero and are left for callers to update. Its three constructors pass straight to
 * RecyclerView, so it can be built in code or inflated from XML.
 */
package com.velsavo.BiggerCity.citizens

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class FeaturedRecyclerView : RecyclerView {
    var xDistance = 0f
    var yDistance = 0f
    var lastX = 0f
    var lastY = 0f

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defstyle: Int) : super(context, attrs, defstyle) {}
}
