package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState

/**
 * Front-face content for the flip overlay.
 *
 * Renders the platform card with the grid's [PlatformCardForeground] mode
 * and the frozen outline captured in [PlatformOptionsFlipState].
 *
 * Stateless class to scope the parameter list.
 */
private class PlatformOptionsFlipOverlayFrontContent(
    private val flipState: PlatformOptionsFlipState,
    private val platformOptionsState: PlatformOptionsUiState,
    private val showBackground: Boolean,
    private val foreground: PlatformCardForeground,
    private val globalPlatformBackgroundUri: String?,
    private val useGlobalBackgroundForAll: Boolean,
    private val gridColumns: Int,
) {
    /**
     * The corner radius comes in with each call and is not stored, so the front face follows the
     * radius the flip overlay is animating.
     */
    @Composable
    operator fun invoke(cornerRadius: Dp) {
        // Uses the outline frozen in flipState, not a new one, so the front face matches the grid
        // card while it flips.
        PlatformOptionsFrontFaceCard(
            state = flipState,
            details = platformOptionsState.platform,
            showBackground = showBackground,
            outline = flipState.frozenOutline,
            foreground = foreground,
            backgroundOverride = globalPlatformBackgroundUri,
            useBackgroundOverride = useGlobalBackgroundForAll,
            columns = gridColumns,
            cornerRadius = cornerRadius,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
