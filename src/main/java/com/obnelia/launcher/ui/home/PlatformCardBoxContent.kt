/*
 * Renders one platform's card by measuring its space, building the primary slide canvas from that
 * size and the platform's data, and drawing the canvas layout through a widget host. The measured
 * size becomes canvas metrics, which are published to descendants through a composition local and
 * also passed straight into the canvas builder. The layout decides whether a last-played card
 * appears, and that answer is reported upward only while the card is active. Launch, animation and
 * positioning callbacks pass through unchanged, except that a missing spin-rotation callback
 * becomes an empty lambda.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.DpSize
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideContentData
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutContent
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.SlideSurfaceStyle
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetHost
import com.obnelia.launcher.ui.home.slidelayout.cardPaintsArtwork
import com.obnelia.launcher.ui.home.slidelayout.rememberPrimarySlideCanvas
import com.obnelia.launcher.ui.home.slidelayout.rememberSlideCanvasMetrics

/**
 * Besides the remembered metrics and canvas, it holds no state; visibility flags, animation policy
 * and the editor session all come from the caller.
 */
@Composable
internal fun PlatformCardBoxContent(
    slidesForeground: PlatformCardForeground,
    showPlatformGamePreview: Boolean,
    showPlatformLastPlayed: Boolean,
    platform: PlatformWithDetails,
    previewGames: List<GameTile>,
    lastPlayedGame: GameTile?,
    showPlatformBackground: Boolean,
    resolvedBackgroundUri: String?,
    editorStore: SlideLayoutEditorSessionStore,
    isActive: Boolean,
    onActiveSlideShowsLastPlayed: (Boolean) -> Unit,
    animatingGameId: String?,
    slidePlayHintLabel: String,
    isPlayButtonGamepadPressed: Boolean,
    suspendAnimations: Boolean,
    animationPolicy: PlatformSlideAnimationPolicy,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    onStartLaunchAnimation: (GameTile, Rect?) -> Unit,
    onLastPlayedCardPositioned: (Rect?) -> Unit,
    onLastPlayedSpinRotationChanged: ((() -> Float) -> Unit)?,
) {
    // BoxWithConstraints exposes the incoming maxWidth and maxHeight here, and filling the whole
    // size makes those bounds the card's full area.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Metrics come from the measured size, for example DpSize(320.dp, 180.dp) for a 320 by 180
        // dp box.
        val metrics = rememberSlideCanvasMetrics(DpSize(maxWidth, maxHeight))
        // Providing the metrics here lets composables inside SlideLayoutContent read them from
        // LocalSlideCanvasMetrics instead of receiving them through the host.
        CompositionLocalProvider(LocalSlideCanvasMetrics provides metrics) {
            // The two preview flags are folded into one SlidePreviewAreaMode, and whether the
            // editor is editing the primary surface is passed in as canvasFlag.
            val canvas = rememberPrimarySlideCanvas(
                foreground = slidesForeground,
                previewArea = SlidePreviewAreaMode.of(showPlatformGamePreview, showPlatformLastPlayed),
                data = SlideContentData.of(
                    platform.platform.id,
                    platform.platform.logoUri,
                    platform.platform.iconUri,
                    previewGames,
                    lastPlayedGame,
                ),
                metrics = metrics,
                forCard = cardPaintsArtwork(
                    showBackground = showPlatformBackground,
                    backgroundUri = resolvedBackgroundUri,
                ),
                canvasFlag = editorStore.isEditing(SlideSurface.Primary),
            )
            // Held in a local so it can key the effect below, which restarts whenever the layout
            // adds or drops the last-played card.
            val showsLastPlayedCard = canvas.layout.showsLastPlayedCard
            // Tells the caller whether the active slide shows the last-played card.
            LaunchedEffect(isActive, showsLastPlayedCard) {
                // An inactive card reports nothing, so only the active slide's value reaches the
                // caller; when the card turns inactive the last reported value stays as it was.
                if (isActive) {
                    onActiveSlideShowsLastPlayed(showsLastPlayedCard)
                }
            }
            // The host receives the same platform fields and game tiles as the canvas, plus
            // labels, gamepad press state and the three animation policy flags; cover spinning
            // follows slideSpinsLastPlayedCover for the active and suspend flags.
            SlideLayoutContent(
                layout = canvas.layout,
                host = SlideWidgetHost(
                    platformId = platform.platform.id,
                    platformDisplayName = platform.platform.displayName,
                    platformInternalName = platform.platform.internalName,
                    logoUri = platform.platform.logoUri,
                    iconUri = platform.platform.iconUri,
                    previewGames = previewGames,
                    lastPlayedGame = lastPlayedGame,
                    animatingGameId = animatingGameId,
                    playHintLabel = slidePlayHintLabel,
                    isPlayButtonGamepadPressed = isPlayButtonGamepadPressed,
                    spinsCover = slideSpinsLastPlayedCover(isActive, suspendAnimations),
                    style = SlideSurfaceStyle(
                        animateForegroundMedia = animationPolicy.animateLogoMedia,
                        animatePreviewMedia = animationPolicy.animatePreviewMedia,
                        highlightPreviewFan = animationPolicy.highlightPreviewFan,
                    ),
                    onLaunchGame = onLaunchGame,
                    onStartLaunchAnimation = onStartLaunchAnimation,
                    onLastPlayedCardPositioned = onLastPlayedCardPositioned,
                    onLastPlayedSpinRotationChanged = onLastPlayedSpinRotationChanged ?: {},
                ),
            )
        }
    }
}
