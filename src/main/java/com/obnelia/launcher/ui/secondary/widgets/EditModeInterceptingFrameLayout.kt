package com.obnelia.launcher.ui.secondary.widgets

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Takes every touch away from its children while [interceptTouches] is set.
 */
internal class EditModeInterceptingFrameLayout(
    context: Context,
) : FrameLayout(context) {
    var interceptTouches: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true diverts the gesture to this layout's own onTouchEvent. When the flag is
        // false, normal FrameLayout interception applies.
        return interceptTouches || super.onInterceptTouchEvent(ev)
    }
}
