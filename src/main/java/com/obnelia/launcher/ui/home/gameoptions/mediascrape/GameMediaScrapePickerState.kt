package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import androidx.compose.ui.unit.IntSize
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

/**
 * The defaults describe a closed picker with no rows, fetches or downloads.
 */
internal data class GameMediaScrapePickerState(
    val isOpen: Boolean = false,
    val romId: String = "",
    val platformId: String = "",
    val editedType: MediaPickerType = MediaPickerType.COVER,
    val coverAspectRatio: Float = DEFAULT_COVER_ASPECT_RATIO,
    val searchQuery: String = "",
    val isSearchQueryCustom: Boolean = false,
    val isSearchEditorOpen: Boolean = false,
    val providerFetches: List<GameMediaProviderFetch> = emptyList(),
    val rows: List<GameMediaRow> = emptyList(),
    val isDownloading: Boolean = false,
    val downloadFailed: Boolean = false,
    val downloadedUrls: Set<String> = emptySet(),
    /** Measured thumbnail sizes; a caption prefers these over the
     *  provider-declared dimensions. */
    val measuredSizes: Map<String, IntSize> = emptyMap()
) {
    /**
     * Width over height, about 0.667: a cover 300 tall is 200 wide.
     */
    companion object {
        // 2:3 portrait.
        const val DEFAULT_COVER_ASPECT_RATIO = 2f / 3f
    }
}

/**
 * The size to print under a preview cell, preferring a real measurement
 * over the provider-declared size.
 *
 * A positive [measured] size always wins. Otherwise the size declared by
 * [candidate] is used, but only when it has real dimensions.
 */
internal fun gameMediaCaptionSize(candidate: GameMediaCandidate, measured: IntSize?): IntSize? = when {
    // Both sides must be positive, so a zero or negative measurement falls through to the declared
    // size rather than printing an empty size.
    measured != null && measured.width > 0 && measured.height > 0 -> measured
    candidate.hasRealDimensions -> IntSize(candidate.width, candidate.height)
    else -> null
}
