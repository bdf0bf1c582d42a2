/*
 * Publishes the platform ids linked to the given external media source into settings UI state, and
 * a null source clears them to an empty set.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.update

internal suspend fun SettingsViewModel.updateExternalRootPlatformsWork(sourceId: String?) {
    val platformIds = if (sourceId == null) emptySet() else gameMediaDao.getPlatformIdsForExternalSource(sourceId).toSet()
    _settingsUiState.update { it.copy(externalMediaRootPlatforms = platformIds) }
}
