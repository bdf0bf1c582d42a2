package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Converts measured bounds to a [DpSize], or null while the bounds are missing or empty. */
internal fun Flow<Rect?>.rectToDpSize(density: Density): Flow<DpSize?> = map { rect ->
    with(density) {
        rect?.let {
            // Zero or negative sides give null, just like missing bounds. At density 2, a 200×100
            // px rect becomes 100×50 dp.
            if (it.width > 0f && it.height > 0f) {
                DpSize(it.width.toDp(), it.height.toDp())
            } else {
                null
            }
        }
    }
}
