/*
 * Groups a card frame's optional bitmaps, outline and foreground box, each null when absent.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap

data class PlatformCardFrameSnapshot(
    val backgroundBitmap: Bitmap? = null,
    val foregroundBitmap: Bitmap? = null,
    val outline: PlatformCardOutline? = null,
    val foregroundBox: PlatformFrontFaceForegroundBox? = null
)
