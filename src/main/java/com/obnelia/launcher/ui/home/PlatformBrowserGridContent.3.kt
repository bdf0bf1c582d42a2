package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.reorder.LazyGridReorderDragLayout
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle
import com.obnelia.launcher.ui.home.reorder.ReorderDragController

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun readSecondIntState(state: MutableIntState): Int = state.intValue

private fun readLongState(state: MutableLongState): Long = state.longValue

internal fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readThirdIntState(state: MutableIntState): Int = state.intValue

private fun readInnerFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeInnerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSecondInnerFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSecondInnerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Replaces the controller's callbacks with the handle's and stores sizes converted to pixels, so
 * it must run again if density or gridEdge changes.
 */
private fun configureReorderDrag(
    controller: ReorderDragController,
    handle: PlatformGridReorderHandle,
    density: Density,
    layout: LazyGridReorderDragLayout,
    gridEdge: Dp,
) {
    controller.onPickUp = handle.onPickUp
    controller.onMove = handle.onMove
    // Keys that are not String map to null instead of throwing, so those items get no working
    // index from the handle.
    controller.workingIndexOfKey = { key -> (key as? String)?.let(handle.workingIndexOf) }
    controller.onDrop = handle.onDrop
    // Cross-axis padding of the drag layout, in pixels.
    layout.crossAxisPaddingPx = with(density) { gridEdge.toPx() }
    // Auto-scroll threshold and maximum speed, converted to pixels.
    controller.autoScrollThresholdPx = with(density) { 56.dp.toPx() }
    // Both values are fixed at call time. At density 2.0 the threshold is 112 px and the top speed
    // is 28 px.
    controller.autoScrollMaxSpeedPx = with(density) { 14.dp.toPx() }
}
