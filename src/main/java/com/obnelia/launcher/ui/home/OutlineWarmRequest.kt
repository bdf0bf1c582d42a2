package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize

/**
 * Descriptor of a cover or overlay URI to be warmed at [targetSize].
 */
sealed interface OutlineWarmRequest {

    val targetSize: IntSize

    /**
     * Data class equality includes targetSize, so one cover requested at two sizes gives two
     * unequal requests.
     */
    data class Cover(
        val coverUri: String,
        override val targetSize: IntSize,
    ) : OutlineWarmRequest

    data class Overlay(
        val overlayUri: String,
        val coverMaskUri: String?,
        override val targetSize: IntSize,
    ) : OutlineWarmRequest
}
