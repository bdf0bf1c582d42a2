/*
 * Forwards the Boolean toggle to setReverseOrderWhenRightAligned; the block body returns Unit and
 * does nothing besides this call.
 */
package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class OnReverseOrderWhenRightAlignedChanged(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setReverseOrderWhenRightAligned(enabled)
    }
}
