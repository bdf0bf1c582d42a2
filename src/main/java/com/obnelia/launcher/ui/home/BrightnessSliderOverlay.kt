/*
 * Renders a top-centred brightness pill that slides down from above the screen edge while
 * brightnessState.isVisible is true and slides back up when it turns false. The pill holds a sun
 * icon and a 20-segment bar. The fill ratio current/max is animated over 100 ms, and each
 * recomposition during the animation decides again which segments are lit. The overlay keeps no
 * state of its own, so the caller drives both the value and the visibility through
 * BrightnessState.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
fun BrightnessSliderOverlay(
    brightnessState: BrightnessState,
    modifier: Modifier = Modifier,
) {
    // When maxBrightness is 0 the target falls back to 0f, which shows an empty bar instead of
    // dividing by zero; any change to the target eases over 100 ms, not jumping.
    val animatedProgress by animateFloatAsState(
        targetValue =
            if (brightnessState.maxBrightness > 0) {
                // Float divided by Int gives a float ratio, for example 128 / 255 ≈ 0.502, and 255
                // / 255 = 1.0.
                brightnessState.currentBrightness.toFloat() / brightnessState.maxBrightness
            } else {
                0f
            },
        animationSpec = tween(100),
        label = "brightness_progress",
    )

    Box(
        modifier =
            modifier
                .fillMaxWidth(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The lambdas return -fullHeight, so the pill enters from, and exits to, a position one
        // full height above its resting place.
        AnimatedVisibility(
            visible = brightnessState.isVisible,
            enter = slideInVertically(animationSpec = tween(150)) { -it },
            exit = slideOutVertically(animationSpec = tween(150)) { -it },
        ) {
            // The first padding sits outside the clip and background and spaces the pill from the
            // top, while the last padding is inset inside the coloured rounded shape.
            Box(
                modifier =
                    Modifier
                        .padding(top = 16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.LightMode,
                        contentDescription = "Brightness",
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.tertiary,
                    )
                    // 20-segment bar
                    repeat(20) { index ->
                        val segmentFilled = animatedProgress >= (index + 1).toFloat() / 20f - 0.001f
                        // The line above lights segment i once progress reaches (i+1)/20 minus
                        // 0.001, and that tolerance still lights segment 19 at 1.0 despite float
                        // rounding; at 0.502, index 9's threshold of 0.499 passes but index 10's
                        // 0.549 does not, so 10 segments light.
                        val segmentColor =
                            if (segmentFilled) {
                                MaterialTheme.colorScheme.tertiary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                            }
                        // Every segment has a fixed size of 8×20 dp, so the bar keeps the same
                        // width at any brightness.
                        Box(
                            modifier =
                                Modifier
                                    .width(8.dp)
                                    .height(20.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(segmentColor),
                        )
                    }
                }
            }
        }
    }
}
