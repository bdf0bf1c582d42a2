/*
 * An immutable snapshot of everything the dual-screen settings section shows. Every property has a
 * default, so a bare constructor gives a state with no second screen, dual screen off, empty
 * widget lists and projection permission not required.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.managers.ProjectionPermissionState
import com.obnelia.launcher.ui.dualscreen.ScreenSwapStyle
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig

/**
 * Being a data class, it is updated with copy(), and equality covers every field. So an unchanged
 * snapshot compares equal to the previous one.
 */
data class DualScreenSettingsUiState(
    val isSecondScreenConnected: Boolean = false,
    val isDualScreenEnabled: Boolean = false,
    val screenSwapAnimationStyle: ScreenSwapStyle = ScreenSwapStyle.default,
    val virtualScreenConfig: ScreenConfig = ScreenConfig(emptyList()),
    val physicalScreenConfig: ScreenConfig = ScreenConfig(emptyList()),
    val supportsExternalAppWidgets: Boolean = false,
    val externalWidgetBoardConfig: ExternalWidgetBoardConfig = ExternalWidgetBoardConfig(),
    val mainScreenMirrorConfig: MainScreenMirrorConfig = MainScreenMirrorConfig.DEFAULT,
    val mainScreenMirrorProjectionPermissionState: ProjectionPermissionState = ProjectionPermissionState.NotRequired,
    val isMainScreenMirrorAccessibilityServiceEnabled: Boolean = false,
)
