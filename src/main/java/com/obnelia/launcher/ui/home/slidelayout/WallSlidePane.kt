/*
 * Renders one platform's slide layout on the wall and builds the inputs that layout needs from a
 * WallPlatformContentState. WallSlidePane pads and clips a pane, then measures the space left
 * inside it with BoxWithConstraints. It turns that size into canvas metrics and shares both the
 * metrics and a haze state through composition locals, then builds a canvas and hands its layout
 * to SlideLayoutContent. wallSlideWidgetHost maps the platform state into a SlideWidgetHost and
 * swaps the launch and spin callbacks for no-ops when the pane is not interactive.
 * wallSlideContentData packages the same platform fields into SlideContentData.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.DpSize

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.WallPlatformSettings
import com.obnelia.launcher.ui.home.wallPlatformNameFallbackReadability
import com.obnelia.launcher.ui.home.background.LocalHazeState

import dev.chrisbanes.haze.HazeState

/** Renders one platform as a slide layout inside a padded, clipped pane. */
@Composable
fun WallSlidePane(
    state: WallPlatformContentState,
    settings: WallPlatformSettings,
    interactive: Boolean,
    keepPlaceholders: Boolean,
    backgroundColor: Color? = null,
    hazeState: HazeState? = LocalHazeState.current,
    animatingGameId: String? = null,
    onLaunchGame: (GameTile, Boolean) -> Unit = { _, _ -> },
    onStartLaunchAnimation: (GameTile, Rect) -> Unit = { _, _ -> },
    onLastPlayedSpinRotationChanged: (() -> Float) -> Unit = {},
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    // Computed once and passed to both the canvas and the host, so the artwork decision and the
    // title color derived from it stay in step.
    val paintsArtwork = cardPaintsArtwork(settings.showBackground, state.platform.backgroundImageUri)
    // Read here, inside a composable, because wallSlideWidgetHost is a plain function and cannot
    // read MaterialTheme itself.
    val themeOnBackground = MaterialTheme.colorScheme.onBackground
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.wall_platform_pane_padding))
            .clip(RoundedCornerShape(dimensionResource(R.dimen.wall_platform_pane_corner_radius)))
            .let { pane -> if (backgroundColor != null) pane.background(backgroundColor) else pane },
    ) {
        // Drawn first, so the caller's content sits beneath the slide layout inside the same
        // padded, clipped pane.
        content()
        // Re-provides the haze state so each pane can override the inherited value, including with
        // null.
        CompositionLocalProvider(LocalHazeState provides hazeState) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // The metrics use the space after padding, because maxWidth and maxHeight are
                // measured inside the padded box.
                val metrics = rememberSlideCanvasMetrics(
                    DpSize(width = maxWidth, height = maxHeight),
                )
                // Descendants read the metrics from this local, so it must wrap both the canvas
                // construction and the layout content.
                CompositionLocalProvider(LocalSlideCanvasMetrics provides metrics) {
                    val canvas = rememberWallSlideCanvas(
                        settings = settings,
                        state = state,
                        metrics = metrics,
                        cardPaintsArtwork = paintsArtwork,
                        keepPlaceholders = keepPlaceholders,
                    )
                    SlideLayoutContent(
                        layout = canvas.layout,
                        host = wallSlideWidgetHost(
                            state = state,
                            cardPaintsArtwork = paintsArtwork,
                            themeTitleColor = themeOnBackground,
                            interactive = interactive,
                            animatingGameId = animatingGameId,
                            onLaunchGame = onLaunchGame,
                            onStartLaunchAnimation = onStartLaunchAnimation,
                            onLastPlayedSpinRotationChanged = onLastPlayedSpinRotationChanged,
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Plain, non-composable builder in which every value comes from its arguments. The platform id
 * fills both the id and the internal name.
 */
internal fun wallSlideWidgetHost(
    state: WallPlatformContentState,
    cardPaintsArtwork: Boolean,
    themeTitleColor: Color,
    interactive: Boolean,
    animatingGameId: String? = null,
    onLaunchGame: (GameTile, Boolean) -> Unit = { _, _ -> },
    onStartLaunchAnimation: (GameTile, Rect) -> Unit = { _, _ -> },
    onLastPlayedSpinRotationChanged: (() -> Float) -> Unit = {},
): SlideWidgetHost = SlideWidgetHost(
    platformId = state.platform.platformId,
    platformDisplayName = state.platform.platformName,
    platformInternalName = state.platform.platformId,
    logoUri = state.platform.logoUri,
    iconUri = state.platform.iconUri,
    previewGames = state.previewGames,
    lastPlayedGame = state.lastPlayedGame,
    animatingGameId = if (interactive) animatingGameId else null,
    spinsCover = interactive,
    style = SlideSurfaceStyle(
        imageForegroundSizing = SlideImageForegroundSizing.FillFraction,
        titleColor = if (cardPaintsArtwork) Color.White else themeTitleColor,
        titleReadability = wallPlatformNameFallbackReadability(cardPaintsArtwork),
    ),
    onLaunchGame = when {
        // When interactive is false, this callback and the two below are replaced with lambdas
        // that do nothing. The animating id and spinsCover are also cleared above. For example,
        // interactive = false with animatingGameId "x" yields a null id, and taps do nothing.
        interactive -> onLaunchGame
        else -> { _, _ -> }
    },
    onStartLaunchAnimation = when {
        interactive -> onStartLaunchAnimation
        else -> { _, _ -> }
    },
    onLastPlayedSpinRotationChanged = when {
        interactive -> onLastPlayedSpinRotationChanged
        else -> { _ -> }
    },
)

/**
 * Carries the same platform id, logo, icon, preview games and last played game as the host,
 * without names, style or callbacks.
 */
internal fun wallSlideContentData(state: WallPlatformContentState): SlideContentData =
    SlideContentData.of(
        platformId = state.platform.platformId,
        logoUri = state.platform.logoUri,
        iconUri = state.platform.iconUri,
        previewGames = state.previewGames,
        lastPlayedGame = state.lastPlayedGame,
    )
