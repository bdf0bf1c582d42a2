/*
 * Acts as a (List<String>) -> Unit callback; the list reference, even an empty one, reaches
 * setSecondaryBackgroundMediaPriority without copying or reordering.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SecondaryBackgroundMediaPriorityChanged(
    private val viewModel: SettingsViewModel
) : (List<String>) -> Unit {
    override fun invoke(priority: List<String>) {
        viewModel.setSecondaryBackgroundMediaPriority(priority)
    }
}
