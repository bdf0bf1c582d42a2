/*
 * Every constructor value is a read-only snapshot, so the handler sees focus state, selection, ids
 * and sizes only as they were when it was built. When any of these change, a new instance is
 * needed for navigation to use current values. The handler itself holds no state and only forwards
 * the values to navigateGrid.
 */
package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

/**
 * Preview key handler for the icons grid. Only key-down events are handled; they are passed on
 * to [navigateGrid] together with the pressed key code.
 */
internal class GridKeyHandler(
    private val summaryRowHasFocus: Boolean,
    private val achievementIds: List<Int>,
    private val onAchievementFocused: (Int) -> Unit,
    private val achievementHasFocus: Boolean,
    private val currentSelectedId: Int?,
    private val columns: Int,
    private val headerOffset: Int,
    private val iconsGridState: LazyGridState,
    private val gridScope: CoroutineScope,
    private val firstId: Int?,
    private val firstTileOwnsDefaultFocus: Boolean,
    private val defaultFocusRequester: FocusRequester?,
    private val focusRequesters: Map<Int, FocusRequester>,
    private val iconMinTileSizePx: Int,
    private val ringExtentScaledPx: Int
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returning false for key-up and other event types leaves them unconsumed, so they reach
        // later handlers and the default focus handling.
        if (event.type != KeyEventType.KeyDown) return false
        // The Android key code from the native event picks the direction, and the Boolean result
        // from navigateGrid decides whether the key-down is consumed.
        return navigateGrid(
            summaryRowHasFocus = summaryRowHasFocus,
            achievementIds = achievementIds,
            onAchievementFocused = onAchievementFocused,
            achievementHasFocus = achievementHasFocus,
            currentSelectedId = currentSelectedId,
            columns = columns,
            headerOffset = headerOffset,
            iconsGridState = iconsGridState,
            gridScope = gridScope,
            firstId = firstId,
            firstTileOwnsDefaultFocus = firstTileOwnsDefaultFocus,
            defaultFocusRequester = defaultFocusRequester,
            focusRequesters = focusRequesters,
            iconMinTileSizePx = iconMinTileSizePx,
            ringExtentScaledPx = ringExtentScaledPx,
            keyCode = event.nativeKeyEvent.keyCode
        )
    }
}
