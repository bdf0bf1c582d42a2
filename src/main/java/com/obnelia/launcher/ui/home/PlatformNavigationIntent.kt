package com.obnelia.launcher.ui.home

import com.obnelia.launcher.managers.PlatformNavigationDirection
import kotlin.math.abs

/**
 * Resolves a single [PlatformNavigationDirection] for moving selection from [from] to [to] under
 * the current view mode and grid orientation/column count. Returns
 * [PlatformNavigationDirection.None] when [from] == [to] or either index is out of range, and the
 * [requested] direction verbatim when an explicit direction was supplied.
 */
fun platformSelectionDirection(
    from: Int,
    to: Int,
    count: Int,
    viewMode: PlatformBrowserViewMode,
    gridConfig: PlatformBrowserGridConfig,
    requested: PlatformNavigationDirection = PlatformNavigationDirection.None,
): PlatformNavigationDirection {
    if (from == to || from !in 0..<count || to !in 0..<count) {
        return PlatformNavigationDirection.None
    }
    // Checked after the range guard, so equal or out-of-range indices still yield None despite a
    // request.
    if (requested != PlatformNavigationDirection.None) return requested
    if (viewMode == PlatformBrowserViewMode.Slides) {
        // Slides mode ignores the grid columns; a non-positive switch direction maps to Left.
        return if (platformSwitchDirection(from, to, count) > 0) {
            PlatformNavigationDirection.Right
        } else {
            PlatformNavigationDirection.Left
        }
    }

    val columns = effectivePlatformGridColumns(gridConfig)
    val horizontalFlow = gridConfig.gridOrientation == PlatformGridOrientation.Horizontal
    // Example: four columns, horizontal flow, from 1 to 6 gives mainDelta 1 and crossDelta 1, so
    // the result is Right.
    val fromMain = if (horizontalFlow) from / columns else from % columns
    val toMain = if (horizontalFlow) to / columns else to % columns
    val mainDelta = toMain - fromMain
    val fromCross = if (horizontalFlow) from % columns else from / columns
    val toCross = if (horizontalFlow) to % columns else to / columns
    val crossDelta = toCross - fromCross
    return when {
        // Ties go to the main axis, so diagonal moves resolve to Right or Left.
        abs(crossDelta) > abs(mainDelta) ->
            if (crossDelta > 0) PlatformNavigationDirection.Down else PlatformNavigationDirection.Up

        mainDelta > 0 -> PlatformNavigationDirection.Right
        else -> PlatformNavigationDirection.Left
    }
}
