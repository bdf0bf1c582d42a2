/*
 * Bundles the quick menu overlay's state into one immutable snapshot. By default it opens on the
 * Achievements tab with no game, Idle achievements, icon view and a default QuickMenuThemeSpec.
 * Updates come from copying it with new values.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import com.obnelia.launcher.ui.overlay.OverlayStatusPillContent

/**
 * Default null for game, fanartUri, selectedAchievementId and statusPill leaves each one unset.
 */
internal data class QuickMenuUiState(
    val tab: QuickMenuTab = QuickMenuTab.Achievements,
    val bluetooth: BluetoothPanelState = BluetoothPanelState(),
    val game: DualScreenManager.GameInfo? = null,
    val fanartUri: String? = null,
    val achievements: RetroAchievementsUiState = RetroAchievementsUiState.Idle,
    val viewMode: GameAchievementsViewMode = GameAchievementsViewMode.ICONS,
    val selectedAchievementId: Int? = null,
    val statusPill: OverlayStatusPillContent? = null,
    val themeSpec: QuickMenuThemeSpec = QuickMenuThemeSpec()
)
