/*
 * Holds a cached overlay image: either an animation's first frame or a static bitmap.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.ImageBitmap

internal sealed class CachedOverlay {

    /**
     * Keeps only the first frame of an animated overlay.
     */
    class Animated(val firstFrame: ImageBitmap) : CachedOverlay()

    class Static(val bitmap: ImageBitmap) : CachedOverlay()
}
