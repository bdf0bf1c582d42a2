/*
 * Callbacks for opening favorites, settings and their sections, scraping tabs and per-platform
 * appearance settings, and for toggling the virtual secondary.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection

interface NavigationActions {
    fun onOpenFavorites()
    fun onToggleVirtualSecondary()
    fun onOpenSettings()
    fun onSettingsSectionSelected(section: SettingsSection)
    fun onOpenScrapingSettings(tab: ScrapingTab)
    fun onOpenPlatformAppearanceSettings(platform: PlatformWithDetails)
}
