/*
 * Shows one platform slide as a PlatformCard. It picks the platform by targetIndex, then looks up
 * that platform's preview games and last-played game by its id. Taps and options requests pass
 * through only while the slide is not passive, not entering and not exiting. A tap writes
 * targetIndex into the shared enteringPlatformIndexFromClick state. A graphics layer scales and
 * fades the card as the card enter or exit progress changes.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer

import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * targetIndex is the slide this content draws, and displayIndex is the one currently shown; they
 * differ for a slide moving in or out.
 */
@Composable
private fun AnimatedContentScope.PlatformSlideContent(
    platforms: List<PlatformWithDetails>,
    platformPreviewGames: Map<String, List<GameTile>>,
    platformLastPlayedGames: Map<String, GameTile>,
    displayIndex: Int,
    isPlayButtonGamepadPressed: Boolean,
    slidePlayHintLabel: String,
    onLaunchGame: (GameTile, Boolean) -> Unit,
    onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    onLastPlayedCardPositioned: (Rect) -> Unit,
    onLastPlayedSpinRotationChanged: (() -> Float) -> Unit,
    onActiveSlideShowsLastPlayed: (Boolean) -> Unit,
    animatingGameId: String?,
    globalPlatformBackgroundUri: String?,
    useGlobalBackgroundForAll: Boolean,
    slidesForeground: PlatformCardForeground,
    showPlatformGamePreview: Boolean,
    showPlatformLastPlayed: Boolean,
    showPlatformBackground: Boolean,
    suspendAnimations: Boolean,
    isPassive: Boolean,
    isEnterAnimating: Boolean,
    isExiting: Boolean,
    onOpenPlatformOptions: (Int, Rect?) -> Unit,
    isCardEntering: Boolean,
    isCardExiting: Boolean,
    enterAnimationProgress: State<Float>,
    exitAnimationProgress: State<Float>,
    enteringPlatformIndexFromClick: MutableState<Int?>,
    targetIndex: Int,
) {
    // An out-of-range index falls back to the first platform, so index 5 with 3 platforms shows
    // platform 0; an empty list makes first() throw.
    val slidePlatform = platforms.getOrNull(targetIndex) ?: platforms.first()
    val slidePlatformId = slidePlatform.platform.id
    // A platform with no preview entry gets an empty list, while a missing last-played entry stays
    // null.
    val slidePreviewGames = platformPreviewGames[slidePlatformId].orEmpty()
    val slideLastPlayed = platformLastPlayedGames[slidePlatformId]
    // isActive is true only when this slide's index equals displayIndex; the other callbacks go
    // through unchanged.
    PlatformCard(
        platform = slidePlatform,
        isActive = targetIndex == displayIndex,
        previewGames = slidePreviewGames,
        lastPlayedGame = slideLastPlayed,
        isPlayButtonGamepadPressed = isPlayButtonGamepadPressed,
        playHintLabel = slidePlayHintLabel,
        onLaunchGame = onLaunchGame,
        onStartLaunchAnimation = onStartLaunchAnimation,
        onLastPlayedCardPositioned = onLastPlayedCardPositioned,
        onLastPlayedSpinRotationChanged = onLastPlayedSpinRotationChanged,
        onActiveSlideShowsLastPlayed = onActiveSlideShowsLastPlayed,
        animatingGameId = animatingGameId,
        globalPlatformBackgroundUri = globalPlatformBackgroundUri,
        useGlobalBackgroundForAll = useGlobalBackgroundForAll,
        platformCardForeground = slidesForeground,
        showPlatformGamePreview = showPlatformGamePreview,
        showPlatformLastPlayed = showPlatformLastPlayed,
        showPlatformBackground = showPlatformBackground,
        suspendAnimations = suspendAnimations,
        onInteract = {
            if (!isPassive && !isEnterAnimating && !isExiting) {
                // The same guard as the options callback blocks taps during enter or exit, so a
                // second tap cannot overwrite the index while a transition runs.
                enteringPlatformIndexFromClick.value = targetIndex
            }
        },
        onOpenPlatformOptions = { platformCardRect ->
            if (!isPassive && !isEnterAnimating && !isExiting) {
                // The card rect may be null and is forwarded as is, together with this slide's
                // index.
                onOpenPlatformOptions(targetIndex, platformCardRect)
            }
        },
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = HomeLayoutDefaults.screenHorizontalPadding)
            .graphicsLayer {
                // The progress states are read inside the graphicsLayer block, so a new progress
                // value updates the layer without recomposing the card.
                val progress = platformSlideTransitionProgress(
                    isEntering = isCardEntering,
                    isExiting = isCardExiting,
                    enterProgress = enterAnimationProgress.value,
                    exitProgress = exitAnimationProgress.value,
                )
                // A scaleAmount of 0.25f limits how far the card shrinks or grows across the
                // transition.
                val scale = platformSlideTransitionScale(
                    progress = progress,
                    scaleAmount = 0.25f,
                )
                // The same scale on both axes keeps the card's proportions.
                scaleX = scale
                scaleY = scale
                // Alpha follows the same progress value, so the fade and the scale stay in step.
                alpha = platformSlideTransitionAlpha(progress)
            },
    )
}
