/*
 * Adapts NavigationActions to two injected callbacks and the settings view model. Plain navigation
 * forwards straight to a callback. Section and editor navigation first rewrite the settings state
 * and only then invoke the open-settings callback, so settings appear already on the chosen
 * section.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

class NavigationActionsImpl(
    private val onOpenSettings: () -> Unit,
    private val onToggleVirtualSecondary: () -> Unit,
    private val settingsViewModel: SettingsViewModel
) : NavigationActions {

    override fun onOpenSettings() {
        onOpenSettings.invoke()
    }

    override fun onToggleVirtualSecondary() {
        onToggleVirtualSecondary.invoke()
    }

    /**
     * Leaving Platforms resets the platform sub-screen to List and clears editing and
     * collection-creation state. Staying in Platforms keeps them, so reselecting Platforms while
     * editing a platform leaves its editor open.
     */
    override fun onSettingsSectionSelected(section: SettingsSection) {
        settingsViewModel.updateSettingsState {
            it.copy(
                selectedSection = section,
                activePlatformScreen =
                    if (section == SettingsSection.Platforms) it.activePlatformScreen
                    else PlatformScreen.List,
                editingPlatform = if (section == SettingsSection.Platforms) it.editingPlatform else null,
                editingCollection = if (section == SettingsSection.Platforms) it.editingCollection else null,
                isCreatingCollection =
                    if (section == SettingsSection.Platforms) it.isCreatingCollection else false
            )
        }
    }

    /**
     * Sets the section and tab and clears platform editing in a single state copy before settings
     * open.
     */
    override fun onOpenScrapingSettings(tab: ScrapingTab) {
        settingsViewModel.updateSettingsState {
            it.copy(
                selectedSection = SettingsSection.Scraping,
                activePlatformScreen = PlatformScreen.List,
                editingPlatform = null,
                editingCollection = null,
                isCreatingCollection = false,
                scrapingTab = tab
            )
        }
        onOpenSettings.invoke()
    }

    override fun onOpenPlatformAppearanceSettings(platform: PlatformWithDetails) {
        // Selecting Platforms first keeps any existing platform state. startEditPlatform then
        // targets this platform on its Appearance tab, and settings open last.
        onSettingsSectionSelected(SettingsSection.Platforms)
        settingsViewModel.startEditPlatform(platform, PlatformEditorTab.Appearance)
        onOpenSettings.invoke()
    }
    override fun onOpenFavorites() {}
}
