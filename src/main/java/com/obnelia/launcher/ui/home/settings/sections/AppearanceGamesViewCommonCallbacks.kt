/*
 * Declares the callbacks for the settings common to all games view modes, each invoked with the
 * new value. It adds two callbacks that clear per-platform view overrides: one for a single
 * platform, identified by its folder path, and one for all platforms.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.TitleOverflowMode

interface AppearanceGamesViewCommonCallbacks {
    val onGameViewModeChanged: (GameViewMode) -> Unit
    val onGameSortOrderChanged: (GameSortOrder) -> Unit
    val onLaunchAnimationEnabledChanged: (Boolean) -> Unit
    val onShowGameCounterChanged: (Boolean) -> Unit
    val onTitleOverflowModeChanged: (
        TitleOverflowMode,
    ) -> Unit

    /**
     * Removes the per-platform view override for the given platform.
     */
    val onRemovePlatformViewOverride: (folderPath: String) -> Unit

    /**
     * Removes every per-platform view override.
     */
    val onRemoveAllViewOverrides: () -> Unit
}
