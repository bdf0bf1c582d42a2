/*
 * Holds a ring bitmap with the source size and dilate radius. Both counts default to -1 when not
 * supplied.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap

data class OutlineRingData(
    val ringBitmap: Bitmap,
    val originalWidth: Int,
    val originalHeight: Int,
    val dilateRadius: Int,
    val componentCount: Int = -1,
    val holeCount: Int = -1,
)
