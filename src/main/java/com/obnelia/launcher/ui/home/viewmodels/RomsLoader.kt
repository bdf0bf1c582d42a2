/*
 * Binds loadRomsForPlatform of the given view model into a callback that takes a string.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal fun romsLoader(viewModel: HomeViewModel): (String) -> Unit =
    viewModel::loadRomsForPlatform
