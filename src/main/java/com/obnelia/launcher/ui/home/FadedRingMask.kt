/*
 * Bundles a bitmap with an integer padding value, padPx.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap

data class FadedRingMask(
    val bitmap: Bitmap,
    val padPx: Int
)
