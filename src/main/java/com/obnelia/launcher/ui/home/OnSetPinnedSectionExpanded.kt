/*
 * Wraps an AppDrawerActions receiver as a Boolean callback that forwards each expanded flag to
 * onSetPinnedSectionExpanded.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.AppDrawerActions

class OnSetPinnedSectionExpanded(
    private val receiver: AppDrawerActions,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        receiver.onSetPinnedSectionExpanded(expanded)
    }
}
