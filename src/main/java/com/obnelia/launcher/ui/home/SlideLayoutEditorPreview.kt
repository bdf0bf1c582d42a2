/*
 * Shows the wall layout editor preview for the active platform, passing its platform wall settings
 * and game maps through unchanged.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import com.obnelia.launcher.data.models.PlatformWithDetails

@Composable
fun SlideLayoutEditorPreview(
    navigablePlatforms: List<PlatformWithDetails>,
    activePlatformIndex: Int,
    settingsState: SettingsUiState,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile>,
) {
    // getOrNull gives null for an out-of-range index (index 2 of two platforms), so details and
    // background receive null instead of throwing.
    WallLayoutEditorPreview(
        details = navigablePlatforms.getOrNull(activePlatformIndex),
        settings = settingsState.wallViewSettings.platform,
        previewGames = platformPreviewGames,
        lastPlayedGames = platformLastPlayedGames,
        backgroundUri = wallEditorWindowBackgroundUri(settingsState, navigablePlatforms.getOrNull(activePlatformIndex)),
    )
}
