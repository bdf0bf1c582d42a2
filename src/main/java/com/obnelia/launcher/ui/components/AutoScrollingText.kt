/*
 * Shows text inside a vertically scrollable box and, when the measured text is taller than the
 * box, slowly scrolls it to the bottom and back in a loop. Size callbacks on the box and on the
 * text write two height states. A snapshot flow reads those heights together with the enabled
 * check from LocalDescriptionScrollEnabled, then starts or cancels the loop. Whenever that
 * decision changes, the scroll resets to the top first.
 */
package com.obnelia.launcher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/**
 * These limits keep each pass at least one second long and keep the speed at 1 or more, so the
 * division in loopScroll never divides by zero.
 */
private const val MILLIS_PER_SECOND = 1_000f
private const val MIN_SCROLL_DURATION_MS = 1_000L
private const val MIN_SCROLL_SPEED_DP_PER_SECOND = 1f

// Supplies a check that decides whether auto-scrolling may currently run.
val LocalDescriptionScrollEnabled = compositionLocalOf { { true } }

@Composable
fun AutoScrollingText(
    text: String,
    modifier: Modifier = Modifier,
    key: String? = null,
    delayMs: Long = 3_000L,
    pauseAtEndMs: Long = 2_000L,
    scrollSpeedDpPerSecond: Float = 30f,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    color: Color = MaterialTheme.colorScheme.onSurface,
    maxLines: Int? = null,
    textAlign: TextAlign? = null
) {
    val scrollState = rememberScrollState()
    // Both heights start at 0, so no scrolling can start until the first layout reports sizes.
    var contentHeight by remember { mutableStateOf(0) }
    var containerHeight by remember { mutableStateOf(0) }
    val scrollingEnabled = LocalDescriptionScrollEnabled.current

    // Changing key or text restarts the effect, and collectLatest cancels a running loop as soon
    // as the boolean flips.
    LaunchedEffect(key, text, scrollingEnabled) {
        // Scroll only while enabled and the text is taller than its container.
        snapshotFlow {
            scrollingEnabled() && containerHeight > 0 && contentHeight > containerHeight
        }
            .distinctUntilChanged()
            .collectLatest { shouldScroll ->
                scrollState.scrollTo(0)
                if (shouldScroll) {
                    scrollState.loopScroll(
                        delayMs = delayMs,
                        pauseAtEndMs = pauseAtEndMs,
                        scrollSpeedDpPerSecond = scrollSpeedDpPerSecond
                    )
                }
            }
    }

    Box(
        modifier = modifier
            .semantics { this.contentDescription = text }
            .onSizeChanged { containerHeight = it.height }
            .verticalScroll(scrollState)
    ) {
        // A null maxLines allows unlimited lines with clipping; a set limit ellipsizes instead,
        // which caps contentHeight and can stop scrolling.
        Text(
            text = text,
            style = style,
            color = color,
            maxLines = maxLines ?: Int.MAX_VALUE,
            overflow = if (maxLines != null) TextOverflow.Ellipsis else TextOverflow.Clip,
            textAlign = textAlign,
            modifier = Modifier
                .then(if (textAlign != null) Modifier.fillMaxWidth() else Modifier)
                .onSizeChanged { contentHeight = it.height }
        )
    }
}

// Repeatedly scrolls to the end, pauses, jumps back to the top and waits before the next pass.
private suspend fun ScrollState.loopScroll(
    delayMs: Long,
    pauseAtEndMs: Long,
    scrollSpeedDpPerSecond: Float
) {
    val clampedSpeed = scrollSpeedDpPerSecond.coerceAtLeast(MIN_SCROLL_SPEED_DP_PER_SECOND)
    delay(delayMs)
    // The loop ends only when its coroutine is cancelled.
    while (coroutineContext.isActive) {
        // Example: maxValue 600 at speed 30 gives 600 / 30 * 1000 = 20,000 ms; maxValue 10 gives
        // 333 ms, which is raised to 1,000 ms.
        val durationMs =
            ((maxValue / clampedSpeed) * MILLIS_PER_SECOND)
                .toLong()
                .coerceAtLeast(MIN_SCROLL_DURATION_MS)
        animateScrollTo(maxValue, animationSpec = tween(durationMillis = durationMs.toInt(), easing = LinearEasing))
        delay(pauseAtEndMs)
        // The jump back to the top is instant, not animated.
        scrollTo(0)
        delay(delayMs)
    }
}
