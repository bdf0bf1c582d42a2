/*
 * Converts the legacy Wall flags into the newer settings shape and maps enums between the Wall,
 * slide-layout and browsing types. Each function is a pure mapping with no shared state, so
 * callers may run them in any order. The migration helpers settle conflicting legacy flags by
 * fixed precedence and leave game settings at their defaults.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode

/** Settings for the Wall view content. */
data class WallViewSettings(
    val platform: WallPlatformSettings = WallPlatformSettings(),
    val game: WallGameSettings = WallGameSettings(),
)

/**
 * A true legacy flag gives Logo and false gives Title, so migration never yields any other
 * foreground.
 */
internal fun migrateWallGameForeground(
    legacyShowLogo: Boolean,
): WallGameForeground {
    return if (legacyShowLogo) {
        WallGameForeground.Logo
    } else {
        WallGameForeground.Title
    }
}

internal fun migrateWallGameMetadataFields(
    showDeveloper: Boolean,
    showGenre: Boolean,
    showReleaseDate: Boolean,
    showPublisher: Boolean,
    showDescription: Boolean,
): Set<GameMetadataField> {
    // buildSet keeps insertion order, so iteration always runs Description, Genre, ReleaseDate,
    // Developer, Publisher whatever the parameter order. If every flag is false, the result is an
    // empty set.
    return buildSet {
        if (showDescription) {
            add(GameMetadataField.Description)
        }
        if (showGenre) {
            add(GameMetadataField.Genre)
        }
        if (showReleaseDate) {
            add(GameMetadataField.ReleaseDate)
        }
        if (showDeveloper) {
            add(GameMetadataField.Developer)
        }
        if (showPublisher) {
            add(GameMetadataField.Publisher)
        }
    }
}

/**
 * The exhaustive when makes this a one-to-one mapping, and a new preview mode will not compile
 * until it is mapped here.
 */
internal fun WallPlatformPreviewMode.asSlidePreviewArea(): SlidePreviewAreaMode {
    return when (this) {
        WallPlatformPreviewMode.Preview -> SlidePreviewAreaMode.Preview
        WallPlatformPreviewMode.LastPlayed -> SlidePreviewAreaMode.LastPlayed
        WallPlatformPreviewMode.None -> SlidePreviewAreaMode.None
    }
}

internal fun resolveWallViewContext(
    browsingLevel: BrowsingLevel,
): WallViewContext {
    return when (browsingLevel) {
        BrowsingLevel.Platforms -> WallViewContext.PlatformBrowser
        BrowsingLevel.Games -> WallViewContext.GameBrowser
    }
}

internal fun buildMigratedWallViewSettings(
    slidesForeground: PlatformCardForeground,
    showPlatformGamePreview: Boolean,
    showPlatformLastPlayed: Boolean,
    showPlatformBackground: Boolean,
): WallViewSettings {
    // LastPlayed takes precedence: with both showPlatformLastPlayed and showPlatformGamePreview
    // true, the result is LastPlayed, not Preview.
    val previewMode = when {
        showPlatformLastPlayed -> WallPlatformPreviewMode.LastPlayed
        showPlatformGamePreview -> WallPlatformPreviewMode.Preview
        else -> WallPlatformPreviewMode.None
    }
    // The legacy Hide choice becomes None; the other three keep their names.
    val platformForeground = when (slidesForeground) {
        PlatformCardForeground.Title -> WallPlatformForeground.Title
        PlatformCardForeground.Logo -> WallPlatformForeground.Logo
        PlatformCardForeground.Icon -> WallPlatformForeground.Icon
        PlatformCardForeground.Hide -> WallPlatformForeground.None
    }
    // Only platform settings come from the legacy inputs, and game settings take their defaults.
    return WallViewSettings(
        platform = WallPlatformSettings(
            showBackground = showPlatformBackground,
            foreground = platformForeground,
            previewMode = previewMode,
        ),
        game = WallGameSettings(),
    )
}
