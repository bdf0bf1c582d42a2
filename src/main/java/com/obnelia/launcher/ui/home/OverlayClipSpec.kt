/*
 * Offers four variants: no clip, a roundness-based clip, or an alpha mask from a drawable resource
 * or a URI string.
 */
package com.obnelia.launcher.ui.home

import androidx.annotation.DrawableRes

/**
 * Clip applied to overlay-dependent layers.
 */
internal sealed interface OverlayClipSpec {
    data object None : OverlayClipSpec
    data class Rounded(val roundness: Float) : OverlayClipSpec
    data class AlphaMaskDrawable(@DrawableRes val drawableRes: Int) : OverlayClipSpec
    data class AlphaMaskUri(val uri: String) : OverlayClipSpec
}
