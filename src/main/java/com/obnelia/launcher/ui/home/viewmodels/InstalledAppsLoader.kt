/*
 * Wraps the view model's loadInstalledApps as a parameterless callback bound to that instance.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal fun installedAppsLoader(viewModel: HomeViewModel): () -> Unit =
    viewModel::loadInstalledApps
