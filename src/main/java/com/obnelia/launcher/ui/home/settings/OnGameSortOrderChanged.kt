/*
 * Implements (GameSortOrder) -> Unit by delegating the selected order directly to
 * setGameSortOrder, with no mapping or checks in between.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.GameSortOrder
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnGameSortOrderChanged(
    private val viewModel: SettingsViewModel,
) : (GameSortOrder) -> Unit {
    override fun invoke(sortOrder: GameSortOrder) = viewModel.setGameSortOrder(sortOrder)
}
