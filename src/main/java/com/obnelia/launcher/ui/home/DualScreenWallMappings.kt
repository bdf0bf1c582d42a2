/*
 * Maps home-screen game tiles and platform entities into the info objects that the dual-screen
 * manager takes, copying fields one to one.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.managers.DualScreenManager

fun GameTile.toDualScreenGameInfo(
    platformName: String = subtitle,
    raPreviewState: RaPreviewState = RaPreviewState.Hidden
): DualScreenManager.GameInfo {
    return DualScreenManager.GameInfo(
        romId = id,
        platformId = platformId,
        gameName = title,
        platformName = platformName,
        logoUri = logoUri,
        raPreviewState = raPreviewState,
        developer = developer,
        genre = genre,
        releaseDate = releaseDate,
        description = description,
        publisher = publisher
    )
}

/**
 * The background comes from the caller's resolved URI, not from the platform, and a null passes
 * straight through.
 */
fun Platform.toDualScreenPlatformInfo(effectiveBackgroundUri: String?): DualScreenManager.PlatformInfo {
    return DualScreenManager.PlatformInfo(
        platformId = id,
        platformName = displayName,
        logoUri = logoUri,
        iconUri = iconUri,
        backgroundImageUri = effectiveBackgroundUri,
        colorHex = colorHex
    )
}
