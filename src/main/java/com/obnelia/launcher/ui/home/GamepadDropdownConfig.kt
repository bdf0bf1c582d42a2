/*
 * Describes one gamepad dropdown request: its options, width and offsets, anchor bounds supplier,
 * alignment, placement flags, trigger focus requester and dismissal callback.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * An empty options list makes GamepadDropdownHostState.show close any open dropdown instead of
 * showing this one.
 */
data class GamepadDropdownConfig(
    val options: List<GamepadDropdownOption>,
    val width: Dp,
    val verticalOffset: Dp = 0.dp,
    val triggerFocusRequester: FocusRequester?,
    val anchorBoundsProvider: () -> Rect? = { null },
    val alignment: GamepadDropdownAlignment = GamepadDropdownAlignment.Start,
    val leadingContentWidthBonusOverride: Dp? = null,
    val mediumWidthBonusOverride: Dp? = null,
    val longWidthBonusOverride: Dp? = null,
    val attachBelowAnchor: Boolean = false,
    val placeAboveAnchor: Boolean = false,
    val onDismissed: () -> Unit
)
