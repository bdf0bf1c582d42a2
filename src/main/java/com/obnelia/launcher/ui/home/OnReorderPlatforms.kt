/*
 * Forwards a new platform order, given as a list of IDs, to the repository.
 */
package com.obnelia.launcher.ui.home

internal suspend fun HomeActionsFactory.onReorderPlatforms(platformIds: List<String>) {
    platformRepository.reorderPlatforms(platformIds)
}
