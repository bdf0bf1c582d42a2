package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import com.obnelia.launcher.R
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/** Number of full revolutions the slot machine cycles through before landing on the result. */
private const val SPIN_CYCLES = 4

/** Duration of the spin animation in ms. */
private const val SPIN_DURATION_MS = 2000

/** How long to wait after the spin lands before calling onFinished. */
private const val RESULT_DISPLAY_DELAY_MS = 500L

/** Pause to keep after the result has been shown. */
const val POST_RESULT_SILENCE_MS = 500L

/** Alpha of the two rows directly adjacent to the centre row. */
private const val ADJACENT_ROW_ALPHA = 0.35f

/** Alpha of the two rows two slots away from centre (clipped out by the reel window). */
private const val FAR_ROW_ALPHA = 0.12f

private val SlotEasing = CubicBezierEasing(0.15f, 0f, 0.05f, 1f)

/**
 * Slot-machine reel that spins through [items] for a few cycles and lands on [currentIndex].
 * Composes five rows (two above centre, two below) inside a clipped window three rows tall,
 * with rows further from centre drawn more transparent.
 */
@Composable
fun SlotMachineReel(
    items: List<String>,
    currentIndex: Int,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning early keeps the later modulo operations from ever dividing by an item count of
    // zero.
    if (items.isEmpty()) return

    val rowHeight = dimensionResource(R.dimen.platform_browser_slot_reel_row_height)
    val rowHeightPx = with(LocalDensity.current) { rowHeight.toPx() }
    val slotReelHapticFeedback = rememberSlotReelHapticFeedback()
    val itemCount = items.size
    // The spin starts at offset 0, with item 0 centred. It runs whole cycles and then currentIndex
    // more rows, so it lands on that item. With 5 items and currentIndex 2 it runs 22 rows, and 22
    // mod 5 = 2.
    val totalOffset = (SPIN_CYCLES * itemCount + currentIndex) * rowHeightPx
    val reelOffset = remember { Animatable(0f) }
    val lastTickItem = remember { mutableIntStateOf(-1) }
    val currentCenterItem = (reelOffset.value / rowHeightPx).toInt().mod(itemCount)

    // Keyed on Unit, this runs once. Later changes to currentIndex or items do not restart or
    // retarget the spin. If the reel leaves composition first, the coroutine is cancelled and
    // onFinished is not called.
    LaunchedEffect(Unit) {
        reelOffset.animateTo(targetValue = totalOffset, animationSpec = tween(SPIN_DURATION_MS, easing = SlotEasing))
        slotReelHapticFeedback.confirm()
        delay(RESULT_DISPLAY_DELAY_MS)
        onFinished()
    }

    LaunchedEffect(currentCenterItem) {
        when {
            // The first observed centre item is only recorded, so the resting start position gives
            // no tick.
            lastTickItem.intValue == -1 -> lastTickItem.intValue = currentCenterItem
            currentCenterItem != lastTickItem.intValue -> {
                lastTickItem.intValue = currentCenterItem
                slotReelHapticFeedback.tick()
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(rowHeight * 3)
            .clipToBounds(),
        contentAlignment = Alignment.Center
    ) {
        // The window is three rows tall. Rows ±2 are drawn so they can slide into view during a
        // spin.
        for (rowOffset in -2..2) {
            val floatSlot = reelOffset.value / rowHeightPx
            val animSlot = floatSlot.toInt()
            // Kotlin % keeps the dividend's sign. At slot 0 with 5 items, row -2 gives -2, and
            // this wraps it to 3.
            val itemIndex = ((animSlot + rowOffset) % itemCount).let { if (it < 0) it + itemCount else it }
            val text = items[itemIndex]

            // Offset by fractional position within current slot so rows slide during the spin
            val pixelOffset = ((rowOffset - (floatSlot - animSlot)) * rowHeightPx).roundToInt()

            val isCentre = rowOffset == 0
            val alpha = when {
                rowOffset == 0 -> 1f
                rowOffset == -1 || rowOffset == 1 -> ADJACENT_ROW_ALPHA
                else -> FAR_ROW_ALPHA
            }

            Text(
                text = text,
                modifier = Modifier.fillMaxWidth().offset { IntOffset(0, pixelOffset) },
                color = Color.White.copy(alpha = alpha),
                fontWeight = if (isCentre) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
