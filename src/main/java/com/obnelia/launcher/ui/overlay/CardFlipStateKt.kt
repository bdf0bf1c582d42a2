@file:JvmName("CardFlipStateKt")

package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs

// A source rect is usable when it has a positive size and finite edges.
internal fun isUsableFlipSource(source: Rect): Boolean =
    source.width > 0f &&
        source.height > 0f &&
        abs(source.left) <= Float.MAX_VALUE &&
        abs(source.top) <= Float.MAX_VALUE &&
        abs(source.right) <= Float.MAX_VALUE &&
        abs(source.bottom) <= Float.MAX_VALUE

/**
 * There are no keys, so the same state object survives recomposition.
 */
@Composable
fun rememberCardFlipState(): CardFlipState = remember { CardFlipState() }
