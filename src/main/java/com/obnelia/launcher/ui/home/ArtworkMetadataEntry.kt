package com.obnelia.launcher.ui.home

/**
 * Artwork metadata: the image [uri], its [aspectRatio] and an [opacityVerdict] tag.
 */
internal data class ArtworkMetadataEntry(
    val uri: String,
    val aspectRatio: Float,
    val opacityVerdict: Byte,
)
