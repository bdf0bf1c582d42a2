/*
 * Writes the negation of the passed object's isVisible flag, so a stale copy toggles from its own
 * value, not the stored one.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails

internal suspend fun SettingsViewModel.togglePlatformVisibilityWork(platform: PlatformWithDetails) {
    platformRepository.setPlatformVisibility(platform.platform.id, !platform.platform.isVisible)
}
