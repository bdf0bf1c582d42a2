/*
 * Function object that forwards a browsing-transition flag to the home view model unchanged.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

private class BrowsingTransitionSetter(
    private val viewModel: HomeViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.setBrowsingTransitionActive(value)
    }
}
