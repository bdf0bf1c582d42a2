package com.obnelia.launcher.ui.home.browse

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.delay

/**
 * Focused and settled browse indices, and whether the list is still travelling.
 */
data class BrowseMediaSettle(
    val focusedIndex: Int,
    val settledIndex: Int,
    val travelling: Boolean,
)

/**
 * Whether the browse strip is currently travelling, so heavy artwork (poster and preview decodes)
 * can hold until it lands on one title.
 */
val LocalBrowseTravelling = compositionLocalOf { false }

/**
 * True once a hold of [heldMs] has run past the spec's hold dwell, i.e. the strip is
 * fast-travelling.
 */
internal fun browseIsTravelling(heldMs: Long?, spec: BrowseMotionSpec): Boolean =
    heldMs != null && heldMs > spec.holdDwellMs

/**
 * How long a settle-gated heavy decode waits before mounting. Zero while not travelling;
 * otherwise videos wait [BrowseMotionSpec.paneVideoSettleDelayMs] and posters
 * [BrowseMotionSpec.paneSettleDelayMs].
 */
internal fun browseMediaSettleDelayMs(
    travelling: Boolean,
    spec: BrowseMotionSpec,
    isVideo: Boolean = false,
): Long = when {
    !travelling -> 0L
    isVideo -> spec.paneVideoSettleDelayMs
    else -> spec.paneSettleDelayMs
}

/** Alpha for the landing pane: [BrowseMotionSpec.paneFadeInFromAlpha] while travelling, solid
 *  otherwise. Applied by [paneTravelAlpha]. */
internal fun browsePaneTravelAlpha(travelling: Boolean, spec: BrowseMotionSpec): Float =
    if (travelling) spec.paneFadeInFromAlpha else 1f

/** Applies [alpha] to this pane through a graphics layer, read inside the layer block so changes
 *  only redraw. */
internal fun Modifier.paneTravelAlpha(alpha: State<Float>): Modifier {
    // Modulate alpha per draw instead of compositing the pane offscreen.
    return this.graphicsLayer {
        // Read inside the layer so a new alpha redraws without recomposing.
        this.alpha = alpha.value
        compositingStrategy = CompositingStrategy.ModulateAlpha
    }
}

/**
 * Reads the current browse hold and returns true once it has run past the hold dwell; false
 * while there is no hold.
 */
@Composable
fun rememberBrowseTravelling(): Boolean {
    val hold = LocalBrowseHold.current?.currentHold()
    val travelling = remember { mutableStateOf(false) }
    // Keyed on the hold's seq so recomposing under the same hold keeps the pending wait; a new
    // hold cancels it and starts over.
    LaunchedEffect(hold?.seq) {
        if (hold == null) {
            travelling.value = false
            return@LaunchedEffect
        }
        // Measure from when the hold began, not when this effect started, so a hold already past
        // the dwell turns travelling with no wait.
        val elapsed = SystemClock.uptimeMillis() - hold.startedAtMs
        val remaining = BrowseMotionTuning.DEFAULT.holdDwellMs - elapsed
        if (remaining > 0) delay(remaining)
        travelling.value = true
    }
    return travelling.value
}

/** Supplies [LocalBrowseTravelling] to the subtree. */
@Composable
fun ProvideBrowseTravelling(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalBrowseTravelling provides rememberBrowseTravelling(), content = content)
}

/** Debounces a heavy media decode to the scroll landing.
 *
 *  The settled index follows [focusedIndex] after [browseMediaSettleDelayMs]: immediately when not
 *  travelling, later while the strip is travelling ([rememberBrowseTravelling]). [isVideo] applies
 *  the longer video delay.
 *
 *  [forceTravelling] treats the strip as travelling regardless of the hold state. */
@Composable
fun rememberBrowseMediaSettle(focusedIndex: Int, isVideo: Boolean = false, forceTravelling: Boolean = false): BrowseMediaSettle {
    // The composable call stays first so it runs on every composition; with forceTravelling first,
    // a forced strip would skip it.
    val travelling = rememberBrowseTravelling() || forceTravelling
    // Starts at the focused index so the first frame is already settled.
    val use = remember { mutableIntStateOf(focusedIndex) }
    // A new focus cancels the pending wait, so only the last index lands: focus moving 3, 4, 5
    // within the delay keeps the settled index at 3, then jumps to 5.
    LaunchedEffect(focusedIndex, travelling, isVideo) {
        val delayMs = browseMediaSettleDelayMs(travelling, BrowseMotionTuning.DEFAULT, isVideo)
        if (delayMs > 0L) delay(delayMs)
        use.intValue = focusedIndex
    }
    return BrowseMediaSettle(focusedIndex, use.intValue, travelling)
}
