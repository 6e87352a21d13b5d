package com.alranex.powermobile.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The floating upload view of float_layout; isAnim is true while it slides.
 */
class FloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isAnim = false
}
