/*
 * Captures the current animated frame as a bitmap of the given size, fitted by default, or returns
 * null.
 */
package com.obnelia.launcher.ui.image

import android.graphics.Bitmap
import androidx.compose.ui.layout.ContentScale

internal interface AnimatedAsyncImageFrameCapture {
    fun captureCurrentFrameBitmap(
        width: Int,
        height: Int,
        contentScale: ContentScale = ContentScale.Fit
    ): Bitmap?
}
