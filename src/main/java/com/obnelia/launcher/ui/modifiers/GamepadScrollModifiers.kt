@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.obnelia.launcher.ui.modifiers

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusRestorer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.math.abs

/**
 * CompositionLocal pour le flux d'axe du stick droit,
 * consommé par les composables de scroll.
 */
val LocalRightStickScroll = staticCompositionLocalOf<Flow<Float>> { emptyFlow() }

/**
 * Modifier qui scrolle un Column (scrollState) avec le stick droit.
 * Pour les onglets de settings qui utilisent Column + verticalScroll.
 */
fun Modifier.gamepadScroll(
    scrollState: ScrollState,
    multiplier: Float = 30f,
): Modifier = composed {
    // Without a provider this is emptyFlow, so the value stays 0 and nothing scrolls.
    val rightStickFlow = LocalRightStickScroll.current
    val rightStickValue = remember { mutableFloatStateOf(0f) }

    // Keyed on Unit, so a later change of the provided flow, scroll state or multiplier is not
    // picked up while this stays composed.
    LaunchedEffect(Unit) {
        rightStickFlow.collect { value -> rightStickValue.floatValue = value }
    }

    // Polls the last stick value every tick rather than scrolling on each emission, so a stick
    // held steady keeps scrolling; e.g. 0.5 × 30 = 15 px every 16 ms, about 940 px/s.
    LaunchedEffect(Unit) {
        while (true) {
            val value = rightStickValue.floatValue
            // Values within ±0.15 count as rest, so stick drift does not scroll.
            if (abs(value) > SCROLL_DEADZONE) {
                scrollState.scrollBy(value * multiplier)
            }
            delay(SCROLL_INTERVAL_MS)
        }
    }

    // Adds no element of its own; it only runs the effects above, which stop when this leaves
    // composition.
    this
}

/**
 * Scroll vertical + focus restore + scroll au stick droit pour les onglets settings.
 */
fun Modifier.settingsSectionScroll(
    scrollState: ScrollState,
): Modifier = this
    .focusRestorer()
    .verticalScroll(scrollState)
    .gamepadScroll(scrollState)

/**
 * Modifier qui scrolle une LazyColumn (LazyListState) avec le stick droit.
 */
fun Modifier.gamepadScroll(
    lazyListState: LazyListState,
    multiplier: Float = 30f,
): Modifier = composed {
    val rightStickFlow = LocalRightStickScroll.current
    val rightStickValue = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(Unit) {
        rightStickFlow.collect { value -> rightStickValue.floatValue = value }
    }

    LaunchedEffect(Unit) {
        while (true) {
            val value = rightStickValue.floatValue
            if (abs(value) > SCROLL_DEADZONE) {
                // Same loop as the Column version, but the delta is applied directly without
                // suspending.
                lazyListState.dispatchRawDelta(value * multiplier)
            }
            delay(SCROLL_INTERVAL_MS)
        }
    }

    this
}

/**
 * Modifier qui scrolle une LazyVerticalGrid (LazyGridState) avec le stick droit.
 */
fun Modifier.gamepadScroll(
    lazyGridState: LazyGridState,
    multiplier: Float = 30f,
): Modifier = composed {
    val rightStickFlow = LocalRightStickScroll.current
    val rightStickValue = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(Unit) {
        rightStickFlow.collect { value -> rightStickValue.floatValue = value }
    }

    LaunchedEffect(Unit) {
        while (true) {
            val value = rightStickValue.floatValue
            if (abs(value) > SCROLL_DEADZONE) {
                lazyGridState.dispatchRawDelta(value * multiplier)
            }
            delay(SCROLL_INTERVAL_MS)
        }
    }

    this
}

private const val SCROLL_DEADZONE = 0.15f
private const val SCROLL_INTERVAL_MS = 16L
