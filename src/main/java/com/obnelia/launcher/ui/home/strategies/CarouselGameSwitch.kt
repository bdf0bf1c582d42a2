/*
 * Shows one game tile and, when the game changes, runs a timed switch in which the previous tile
 * and the new one are drawn together with their own alpha and horizontal offset. A remembered
 * CarouselGameSwitchState holds the outgoing tile, its achievements, the progress and the motion
 * spec. A coroutine drives progress from 0 to 1 and then clears the outgoing tile, which ends the
 * switch.
 */
package com.obnelia.launcher.ui.home.strategies

import android.os.SystemClock
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.SlideSwitchMotionSpec

@Composable
fun CarouselGameSwitch(
    game: GameTile,
    index: Int,
    achievements: () -> RaPreviewState,
    content: @Composable (GameTile, RaPreviewState) -> Unit
) {
    val switchState = remember {
        CarouselGameSwitchState(game, index, SystemClock.uptimeMillis())
    }
    // Keyed on game.id, so retarget runs during composition only when the id changes, before
    // outgoing is read below.
    remember(game.id) {
        switchState.retarget(game, index, SystemClock.uptimeMillis())
    }
    val currentAchievements = achievements()
    switchState.observeCurrent(game, currentAchievements)
    val outgoing = switchState.outgoing
    if (outgoing != null) {
        // Run the switch animation, then drop the outgoing tile.
        LaunchedEffect(switchState.glideId) {
            animateCarouselSwitchProgress(switchState.spec) { progress ->
                switchState.progress = progress
            }
            switchState.outgoing = null
        }
    }

    Box(modifier = Modifier) {
        if (outgoing != null) {
            key(outgoing.id) {
                Box(
                    modifier = Modifier.graphicsLayer {
                        val frame = switchState.frame()
                        alpha = frame.outgoingAlpha
                        // The offset fraction is scaled by the layer width, so 0.25 on a 400 px
                        // tile moves it 100 px.
                        translationX = frame.outgoingOffsetFraction * size.width
                    }
                ) {
                    content(outgoing, switchState.outgoingAchievements)
                }
            }
        }
        key(game.id) {
            Box(
                modifier = Modifier.graphicsLayer {
                    // Reads outgoing at draw time, so the tile returns to full alpha and zero
                    // offset once the switch ends.
                    if (switchState.outgoing == null) {
                        alpha = 1f
                        translationX = 0f
                    } else {
                        val frame = switchState.frame()
                        alpha = frame.incomingAlpha
                        translationX = frame.incomingOffsetFraction * size.width
                    }
                }
            ) {
                content(game, currentAchievements)
            }
        }
    }
}

suspend fun animateCarouselSwitchProgress(
    spec: SlideSwitchMotionSpec,
    onProgress: (Float) -> Unit
) {
    // Linear tween, so with a 300 ms duration, progress is about 0.5 at 150 ms.
    androidx.compose.animation.core.animate(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = androidx.compose.animation.core.tween(
            durationMillis = spec.durationMs,
            easing = androidx.compose.animation.core.LinearEasing
        )
    ) { value, _ ->
        onProgress(value)
    }
}
