package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.resolvePlatformBackground
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.WallSlidePane
import com.obnelia.launcher.ui.home.slidelayout.WholeWindowSlideShadow
import com.obnelia.launcher.ui.home.slidelayout.cardPaintsArtwork

/**
 * Renders the [WallSlidePane] for the wall layout editor, on top of an optional window backdrop
 * image (see [wallEditorWindowBackgroundUri]). Shows [PlatformBrowserEmptyState] when no platform
 * state can be built.
 */
@Composable
fun WallLayoutEditorPreview(
    details: PlatformWithDetails?,
    settings: WallPlatformSettings,
    previewGames: Map<String, List<GameTile>>,
    lastPlayedGames: Map<String, GameTile>,
    backgroundUri: String? = null,
    modifier: Modifier = Modifier,
) {
    // With null details, info is null and is still passed on; a null state below is what selects
    // the empty view.
    val info = details?.wallPlatformInfo()
    val state = buildWallPlatformContentState(
        activePlatformInfo = info,
        platformPreviewGames = previewGames,
        platformLastPlayedGames = lastPlayedGames,
    )

    // Returning early skips the Box, so the empty state also hides the backdrop image.
    if (state == null) {
        PlatformBrowserEmptyState(modifier)
        return
    }

    // Computed once so the shadow and the pane's own artwork agree on whether the card paints
    // artwork.
    val card = cardPaintsArtwork(
        showBackground = settings.showBackground,
        backgroundUri = state.platform.backgroundImageUri,
    )

    // Box children draw in order: backdrop at the back, then the shadow, then the pane on top.
    Box(modifier.fillMaxSize()) {
        // The wall's window backdrop, see [wallEditorWindowBackgroundUri].
        backgroundUri?.let { uri ->
            AsyncImage(
                model = uri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }

        // cardPaintsArtwork follows card, so the shadow switches with the card's artwork.
        WholeWindowSlideShadow(
            SlideSurface.Wall,
            paneVisible = true,
            cardPaintsArtwork = card,
        )

        // The editor previews the pane without launches and keeps the placeholders of empty widgets.
        WallSlidePane(
            state = state,
            settings = settings,
            interactive = false,
            keepPlaceholders = true,
            backgroundColor = wallCardBackgroundColor(settings.showBackground, state.platform.colorHex),
        ) {
            // The card paints the platform artwork itself when it has a background.
            if (card) {
                AsyncImage(
                    model = state.platform.backgroundImageUri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * The backdrop image the wall paints behind its card for the current [SettingsUiState]: the
 * resolved platform background for [BackgroundStyle.PlatformBackground], the custom wallpaper for
 * [BackgroundStyle.CustomWallpaper], or `null` for any other background style.
 */
fun wallEditorWindowBackgroundUri(
    settingsState: SettingsUiState,
    platform: PlatformWithDetails?,
): String? = when (settingsState.backgroundStyle) {
    // Only the platform's own image is offered; with null platform the resolver gets a null image
    // URI and falls back on the global settings.
    BackgroundStyle.PlatformBackground -> resolvePlatformBackground(
        selectedPlatformBackgroundUri = platform?.platform?.backgroundImageUri,
        globalPlatformBackgroundUri = settingsState.globalPlatformBackgroundUri,
        useGlobalBackgroundForAll = settingsState.useGlobalBackgroundForAll,
        fallback = settingsState.platformBackgroundFallback).platformBackgroundUri
    // Null when no custom wallpaper is set, leaving the wall without a backdrop.
    BackgroundStyle.CustomWallpaper -> settingsState.customWallpaperUri
    else -> null
}

private fun PlatformWithDetails.wallPlatformInfo(): DualScreenManager.PlatformInfo =
    DualScreenManager.PlatformInfo(
        platformId = platform.id,
        platformName = platform.displayName,
        logoUri = platform.logoUri,
        iconUri = platform.iconUri,
        backgroundImageUri = platform.backgroundImageUri,
        colorHex = platform.colorHex,
    )
