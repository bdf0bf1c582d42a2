/*
 * Maps a provider id and a picker type to the row categories that provider can fill, and counts a
 * type as supported when that set is non-empty. The sets mirror the branches of the fetch
 * functions beside the controller factory, so the two have to be changed together.
 */
@file:JvmName("GameMediaScrapeControllerKt")

package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

/**
 * Capability matrix: the row categories each provider offers for a media type,
 * empty when the provider does not support that type.
 */
fun gameMediaRowCategoriesFor(
    providerId: String,
    windowType: MediaPickerType,
): Set<GameMediaRowCategory> = when (windowType) {
    // Unknown ids fall to else in every branch, so an unrecognized provider supports no type.
    MediaPickerType.COVER -> when (providerId) {
        "screenscraper" -> setOf(
            GameMediaRowCategory.PRIMARY,
            GameMediaRowCategory.BOX_3D,
            GameMediaRowCategory.PHYSICAL_MEDIA,
            GameMediaRowCategory.MIX,
        )
        "steamgriddb", "igdb", "thegamesdb" -> setOf(GameMediaRowCategory.PRIMARY)
        else -> emptySet()
    }
    MediaPickerType.LOGO -> when (providerId) {
        "steamgriddb", "thegamesdb" -> setOf(GameMediaRowCategory.PRIMARY)
        "screenscraper" -> setOf(GameMediaRowCategory.PRIMARY, GameMediaRowCategory.MIX)
        else -> emptySet()
    }
    // steamgriddb fanart is offered only under HERO, never PRIMARY.
    MediaPickerType.FANART -> when (providerId) {
        "steamgriddb" -> setOf(GameMediaRowCategory.HERO)
        "thegamesdb" -> setOf(GameMediaRowCategory.PRIMARY, GameMediaRowCategory.BANNER)
        "igdb", "screenscraper" -> setOf(GameMediaRowCategory.PRIMARY)
        else -> emptySet()
    }
    MediaPickerType.SCREENSHOT -> when (providerId) {
        "igdb", "thegamesdb", "screenscraper" -> setOf(GameMediaRowCategory.PRIMARY)
        else -> emptySet()
    }
    // Example: ("igdb", VIDEO) gives an empty set, so gameMediaScrapeSupportsMediaType returns
    // false.
    MediaPickerType.VIDEO -> when (providerId) {
        "screenscraper" -> setOf(GameMediaRowCategory.PRIMARY)
        else -> emptySet()
    }
}

/** True when [providerId] can supply [windowType] art under at least one category. */
fun gameMediaScrapeSupportsMediaType(
    providerId: String,
    windowType: MediaPickerType,
): Boolean = gameMediaRowCategoriesFor(providerId, windowType).isNotEmpty()
