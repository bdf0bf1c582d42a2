/*
 * Groups the state and callbacks for a gamepad-bound view-mode selector and its settings panel;
 * every member except action and onButtonPositioned defaults to a closed state or a no-op.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntOffset

/**
 * resetPlatformOverride takes a callback of its own, which is given a ViewSettingsSaveResult.
 */
data class ViewModeActionHandle(
    val action: GamepadAction,
    val onButtonPositioned: (IntOffset) -> Unit,
    val openSelector: () -> Unit = {},
    val closeSelector: (restoreInitialMode: Boolean) -> Unit = {},
    val isOpen: Boolean = false,
    val anchorPosition: IntOffset = IntOffset.Zero,
    val isSettingsOpen: Boolean = false,
    val dismissSettings: () -> Unit = {},
    val saveSettingsForAllPlatforms: () -> Unit = {},
    val saveSettingsForPlatform: () -> Unit = {},
    val resetPlatformOverride: ((ViewSettingsSaveResult) -> Unit) -> Unit = {},
    val viewSettingsSaveError: Boolean = false,
    val selectorOverlay: @Composable () -> Unit = {},
)
