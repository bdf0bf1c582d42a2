/*
 * Turns navigation requests from the secondary display into edits of the shared settings state,
 * followed where needed by the openSettings lambda that brings the screen up. Every edit goes
 * through updateSettingsState with a copy of the current state, so fields not named keep their
 * values. The appearance shortcut reuses section selection before starting the platform edit.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.actions.NavigationActions
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Navigation actions on the secondary display. Settings navigation updates the
 * settings state; favorites and virtual-secondary toggling are no-ops here.
 */

internal class SecondaryNavigationActions(
    private val openSettings: () -> Unit,
    private val settingsViewModel: SettingsViewModel,
) : NavigationActions {
    override fun onOpenSettings() = openSettings()

    /**
     * Picking Platforms keeps the platform screen, editing platform, editing collection and
     * creation flag as they are; any other section resets them to List, null, null and false, so
     * leaving Platforms drops an edit in progress.
     */
    override fun onSettingsSectionSelected(section: SettingsSection) =
        settingsViewModel.updateSettingsState {
            it.copy(
                selectedSection = section,
                activePlatformScreen =
                    if (section == SettingsSection.Platforms) {
                        it.activePlatformScreen
                    } else {
                        PlatformScreen.List
                    },
                editingPlatform =
                    if (section == SettingsSection.Platforms) {
                        it.editingPlatform
                    } else {
                        null
                    },
                editingCollection =
                    if (section == SettingsSection.Platforms) {
                        it.editingCollection
                    } else {
                        null
                    },
                isCreatingCollection =
                    if (section == SettingsSection.Platforms) {
                        it.isCreatingCollection
                    } else {
                        false
                    },
            )
        }

    override fun onOpenScrapingSettings(tab: ScrapingTab) {
        settingsViewModel.updateSettingsState {
            // Applies the same resets as choosing a non-Platforms section, plus the requested
            // scraping tab, in one update.
            it.copy(
                selectedSection = SettingsSection.Scraping,
                activePlatformScreen = PlatformScreen.List,
                scrapingTab = tab,
                editingPlatform = null,
                editingCollection = null,
                isCreatingCollection = false,
            )
        }
        // The state is written first, so settings open on the Scraping section and requested tab.
        openSettings()
    }

    override fun onOpenPlatformAppearanceSettings(platform: PlatformWithDetails) {
        // Selecting Platforms leaves the platform fields untouched, then startEditPlatform picks
        // this platform on the Appearance tab before settings open.
        onSettingsSectionSelected(SettingsSection.Platforms)
        settingsViewModel.startEditPlatform(platform, PlatformEditorTab.Appearance)
        openSettings()
    }

    /**
     * Favourites do nothing on this display, as does the virtual-secondary toggle below.
     */
    override fun onOpenFavorites() = Unit

    override fun onToggleVirtualSecondary() = Unit
}
