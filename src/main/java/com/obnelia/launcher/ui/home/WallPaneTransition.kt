package com.obnelia.launcher.ui.home

import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obnelia.launcher.managers.PlatformNavigationDirection
import com.obnelia.launcher.ui.home.slidelayout.cardPaintsArtwork

// Crossfade duration, ms, for lateral level changes.
private const val WALL_CROSSFADE_DURATION_MS = 300

/**
 * Wall pane: the shadow layer crossfades (600ms) whenever [shadowKey] changes, and the
 * content is animated between levels by [WallContentTransition]. The content is re-keyed
 * whenever the [WallScrollGuard] reports a new value for the current target.
 */
@Composable
fun WallPaneTransition(
    target: WallViewTarget,
    modifier: Modifier = Modifier,
    shadowKey: (WallViewDisplay) -> WallShadowKey,
    shadow: @Composable BoxScope.(WallViewDisplay) -> Unit,
    nowMillis: () -> Long = SystemClock::uptimeMillis,
    content: @Composable (WallViewDisplay) -> Unit,
) {
    // The shadow is drawn first, so it always sits beneath the content.
    Box(modifier = modifier.fillMaxSize()) {
        // Only a change of shadowKey starts the 600ms fade; other target changes recompose the
        // current shadow in place.
        AnimatedContent(
            targetState = target,
            transitionSpec = { fadeIn(tween(600)) togetherWith fadeOut(tween(600)) },
            contentKey = { shadowKey(it.display) },
            label = "WallShadow",
        ) { pane ->
            Box(Modifier.fillMaxSize()) { shadow(pane.display) }
        }
        // Created once with the first target; later targets reach the guard only through observe.
        val guard = remember { WallScrollGuard(target) }
        // Keyed on target, so the guard observes each distinct target once, stamped with the
        // current time and the active slide duration.
        val scrollBlocked =
            remember(target) { guard.observe(target, nowMillis(), SlideSwitchTuning.ACTIVE.durationMs) }
        // Changing scrollBlocked discards the whole content transition and its state, so the next
        // pane appears without animating from the previous one.
        key(scrollBlocked) {
            WallContentTransition(target, content)
        }
    }
}

// Fade duration, ms, used by the browse motion spec.
private const val WALL_BROWSE_FADE_MS = 80

/**
 * Used as the outgoing target scale going deeper and as the incoming start scale going shallower,
 * so the two directions mirror each other.
 */
private const val WALL_PLATFORM_ZOOM_SCALE = 1.1f

@Composable
private fun WallContentTransition(
    target: WallViewTarget,
    content: @Composable (WallViewDisplay) -> Unit,
) {
    val transition = updateTransition(target, label = "WallNavigation")
    transition.AnimatedContent(
        modifier = Modifier.fillMaxSize(),
        contentKey = { wallPaneIdentity(it.display) to it.level },
        transitionSpec = {
            val kind = resolveWallTransitionKind(initialState.level, targetState.level)
            val duration = when (kind) {
                // Lateral changes fade in 300ms; level changes take 600ms to match the scale
                // animations below.
                WallTransitionKind.Crossfade -> WALL_CROSSFADE_DURATION_MS
                else -> 600
            }
            val direction = wallNavigationDirection(initialState, targetState)
            when {
                // Without a navigation direction the panes simply crossfade.
                direction == PlatformNavigationDirection.None ->
                    fadeIn(tween(duration)) togetherWith fadeOut(tween(duration))
                else -> glideFadeTransform(
                    spec = wallBrowseMotionSpec(),
                    direction = direction.x + direction.y,
                    vertical = direction.y != 0,
                )
            }
        },
    ) { pane ->
        val kind = resolveWallTransitionKind(
            transition.segment.initialState.level,
            transition.segment.targetState.level,
        )
        // Wall stage scale convention: the committed card arrives at its own scale and
        // the outgoing card departs toward the destination scale:
        //   deeper   → incoming 0.8→1.0, outgoing 1.0→1.1
        //   shallower→ incoming 1.1→1.0, outgoing 1.0→0.8
        val enter = when (kind) {
            WallTransitionKind.EnterDeeper -> scaleIn(tween(600), initialScale = 0.8f)
            WallTransitionKind.ExitShallower -> scaleIn(tween(600), initialScale = WALL_PLATFORM_ZOOM_SCALE)
            // A crossfade adds no scaling, so only the outer fade or glide applies.
            WallTransitionKind.Crossfade -> EnterTransition.None
        }
        val exit = when (kind) {
            WallTransitionKind.EnterDeeper -> scaleOut(tween(600), targetScale = WALL_PLATFORM_ZOOM_SCALE)
            WallTransitionKind.ExitShallower -> scaleOut(tween(600), targetScale = 0.8f)
            WallTransitionKind.Crossfade -> ExitTransition.None
        }
        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.fillMaxSize().animateEnterExit(
                enter = enter,
                exit = exit,
            )) {
                val display = pane.display
                content(display)
            }
        }
    }
}

/**
 * Shadow identity of a wall pane: whether it draws the slide, whether anything is shown,
 * and whether a platform card paints its own artwork ([cardPaintsArtwork]).
 */
fun wallShadowKey(
    display: WallViewDisplay,
    showPlatformBackground: Boolean,
): WallShadowKey = WallShadowKey(
    wallPaneDrawsSlide(display),
    display != WallViewDisplay.Empty,
    display is WallViewDisplay.Platform &&
        cardPaintsArtwork(showPlatformBackground, display.state.platform.backgroundImageUri),
)

/**
 * Direction of a switch between two games or two platforms on the same level, taken from
 * the destination's navigation record; [PlatformNavigationDirection.None] otherwise.
 */
fun wallNavigationDirection(
    from: WallViewTarget,
    to: WallViewTarget,
): PlatformNavigationDirection = when {
    from.level == WallViewLevel.Game && to.level == WallViewLevel.Game -> {
        val fromDisplay = from.display as? WallViewDisplay.Game
        val toDisplay = to.display as? WallViewDisplay.Game
        val origin = fromDisplay?.game
        val destination = toDisplay?.game
        // A missing game or the same romId on both sides gives None, so the pane crossfades
        // instead of gliding.
        if (origin == null || destination == null || origin.romId == destination.romId) {
            PlatformNavigationDirection.None
        } else {
            val navigation = destination.navigation
                ?.takeIf { navigation -> navigation.toGameId == destination.romId }
            navigation?.direction ?: PlatformNavigationDirection.None
        }
    }

    // Any pair of levels other than Game→Game or PlatformBrowser→PlatformBrowser has no direction.
    from.level != WallViewLevel.PlatformBrowser ||
        to.level != WallViewLevel.PlatformBrowser -> PlatformNavigationDirection.None

    else -> {
        val fromPlatform = (from.display as? WallViewDisplay.Platform)?.state?.platform
        val toPlatform = (to.display as? WallViewDisplay.Platform)?.state?.platform
        if (
            fromPlatform == null ||
            toPlatform == null ||
            fromPlatform.platformId == toPlatform.platformId
        ) {
            PlatformNavigationDirection.None
        } else {
            val navigation = toPlatform.navigation
                ?.takeIf { navigation -> navigation.toPlatformId == toPlatform.platformId }
            navigation?.direction ?: PlatformNavigationDirection.None
        }
    }
}

/** The active slide spec with its timings shortened to [WALL_BROWSE_FADE_MS]. */
fun wallBrowseMotionSpec(): SlideSwitchMotionSpec {
    val base = SlideSwitchTuning.ACTIVE
    // Fields other than these three keep their ACTIVE values.
    return base.copy(
        durationMs = WALL_BROWSE_FADE_MS,
        fadeOutDelayMs = 0,
        fadeInMs = WALL_BROWSE_FADE_MS,
    )
}
