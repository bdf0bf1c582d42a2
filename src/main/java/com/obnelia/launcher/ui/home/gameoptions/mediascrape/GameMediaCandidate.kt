package com.obnelia.launcher.ui.home.gameoptions.mediascrape

/**
 * Width and height are only real dimensions when hasRealDimensions is true. Otherwise they may be
 * estimates. Category defaults to PRIMARY.
 */
data class GameMediaCandidate(
    val url: String,
    val thumbnailUrl: String?,
    val width: Int,
    val height: Int,
    val providerId: String,
    val providerName: String,
    val category: GameMediaRowCategory = GameMediaRowCategory.PRIMARY,
    /** True when width and height are the media's real dimensions. */
    val hasRealDimensions: Boolean = false,
)
