/*
 * Holds base and overlay image luminance, each defaulting to zero.
 */
package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.Immutable

@Immutable
internal data class BackgroundLuminanceSnapshot(
    val baseImage: Float = 0f,
    val overlayImage: Float = 0f,
)
