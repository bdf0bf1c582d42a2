/*
 * Wraps the ViewModel's notice consumption as a plain callback with no arguments.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

/** Consumes the hub's current notice. */
class ConsumeNoticeAction(
    private val viewModel: ThemeHubViewModel,
) : () -> Unit {
    /**
     * The call is forwarded directly, with no check here for whether a notice is present.
     */
    override fun invoke() = viewModel.consumeNotice()
}
