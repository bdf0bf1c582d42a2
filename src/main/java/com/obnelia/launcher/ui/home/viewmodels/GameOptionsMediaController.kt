package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.scraping.provider.RomSearchContext
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.ProviderImage

import kotlin.math.abs

/**
 * These are the types applyFavoriteMedia handles. Any other type is ignored there.
 */
internal val FAVORITABLE_MEDIA_PICKER_TYPES = setOf(
    MediaPickerType.SCREENSHOT,
    MediaPickerType.FANART,
    MediaPickerType.LOGO,
    MediaPickerType.VIDEO
)

internal fun shouldComputeRomCrc(
    providerId: String,
    isMediaSearchQueryCustom: Boolean,
    existingCrc32: String?
): Boolean {
    // A CRC is computed only for "screenscraper", only when the query is not custom, and only when
    // no CRC is stored yet.
    return providerId == "screenscraper" && !isMediaSearchQueryCustom && existingCrc32.isNullOrBlank()
}

internal fun List<ProviderImage>.sortedByAspectRatioMatch(
    targetRatio: Float,
    maxItems: Int = Int.MAX_VALUE
): List<ProviderImage> {
    // With a target of 16/9 ≈ 1.78, a 1920x1080 image scores 0 and a 1000x1000 image scores 0.78.
    // The sort is stable, so ties keep their input order.
    return sortedBy { image ->
        // Images without a height count as ratio 0
        val ratio = if (image.height > 0) image.width.toFloat() / image.height else 0f
        abs(ratio - targetRatio)
    }.limitResults(maxItems)
}

internal fun List<ProviderImage>.limitResults(maxItems: Int): List<ProviderImage> {
    // A limit of zero or below gives an empty list.
    if (maxItems <= 0) return emptyList()
    return if (size > maxItems) take(maxItems) else this
}

internal fun defaultMediaSearchQuery(customName: String?, displayName: String): String {
    return customName?.trim().orEmpty().ifBlank { displayName.trim() }
}

internal fun resolveMediaSearchQuery(
    submittedQuery: String,
    defaultQuery: String
): Pair<String, Boolean> {
    val trimmedDefault = defaultQuery.trim()
    val trimmedSubmitted = submittedQuery.trim()
    val resolvedQuery = trimmedSubmitted.ifBlank { trimmedDefault }
    // Blank input falls back to the default and is not custom. " Zelda" against the default
    // "Zelda" is not custom either.
    val isCustomQuery = trimmedSubmitted.isNotBlank() && trimmedSubmitted != trimmedDefault
    return resolvedQuery to isCustomQuery
}

internal fun resolveProviderCustomNameForSearch(
    mediaSearchQuery: String,
    isMediaSearchQueryCustom: Boolean,
    gameCustomName: String?
): String? {
    val activeQuery = mediaSearchQuery.trim().takeIf { isMediaSearchQueryCustom && it.isNotBlank() }
    // A custom query takes priority, then the game's custom name. Blank values become null.
    return activeQuery ?: gameCustomName?.trim()?.takeIf { it.isNotBlank() }
}

internal fun buildProviderSearchContext(
    displayName: String,
    customNameForSearch: String?,
    platformInternalName: String,
    romFilename: String,
    romFileSize: Long?,
    romCrc32: String?,
    targetAspectRatio: Float,
    forceNameSearchOnly: Boolean
): RomSearchContext {
    return RomSearchContext(
        romFilename = romFilename,
        gameName = displayName,
        customName = customNameForSearch,
        platformName = platformInternalName,
        fileSize = romFileSize,
        crc32 = romCrc32,
        targetAspectRatio = targetAspectRatio,
        forceNameSearchOnly = forceNameSearchOnly
    )
}

internal fun preferredVideoVariants(videos: List<VideoMedia>): List<VideoMedia> {
    val normalized = videos.filter { it.type == "video-normalized" }
    // If no "video-normalized" entries exist, every video is kept.
    return normalized.ifEmpty { videos }
}
