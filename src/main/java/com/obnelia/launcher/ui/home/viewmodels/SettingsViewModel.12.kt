package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.ui.home.CollectionEditorEntrySource
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.AppearanceTab
import com.obnelia.launcher.ui.home.settings.AudioTab
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.ControlsTab
import com.obnelia.launcher.ui.home.settings.ScrapingTab
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusPolicy
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusScope
import com.obnelia.launcher.ui.home.settings.navigation.SettingsTabSwitchPolicy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val platformRepository: PlatformRepository
) : ViewModel() {

    internal val _settingsUiState = MutableStateFlow(SettingsUiState())

    /**
     * Holds only the last focused node id per scope, kept in memory for the life of this
     * ViewModel, so focus can be restored when a scope is shown again.
     */
    private val settingsFocusMemory = mutableMapOf<SettingsFocusScope, String>()

    fun navigateBackInPlatformSettings() {
        when (_settingsUiState.value.activePlatformScreen) {
            PlatformScreen.EditCollection -> cancelCollectionEditing()
            PlatformScreen.Add, PlatformScreen.Edit -> cancelPlatformEditing()
            // On the list screen there is no editor to cancel, so back does nothing here.
            PlatformScreen.List -> Unit
        }
    }

    fun reorderPlatforms(newOrder: List<String>) {
        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared; settings state
        // is not updated here.
        viewModelScope.launch {
            platformRepository.reorderPlatforms(newOrder)
        }
    }

    fun togglePlatformVisibility(platform: PlatformWithDetails) {
        // Runs in viewModelScope and leaves settings state untouched; the change happens only in
        // the repository.
        viewModelScope.launch {
            platformRepository.togglePlatformVisibility(platform)
        }
    }

    fun onSettingsSectionSelected(section: SettingsSection) {
        updateSettingsState { state ->
            if (section == SettingsSection.Platforms) {
                // Re-selecting Platforms keeps any platform or collection edit in progress; only
                // leaving the section resets it.
                state.copy(settingsSection = section)
            } else {
                // Leaving the platforms section resets the platform editor to its list.
                state.copy(
                    settingsSection = section,
                    activePlatformScreen = PlatformScreen.List,
                    editingPlatformId = null,
                    editingPlatformDraft = null,
                    isPlatformSaving = false,
                    collectionEditorTab = CollectionEditorTab.Info,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit
                )
            }
        }
    }

    fun onSettingsNodeFocused(scope: SettingsFocusScope, nodeId: String) {
        settingsFocusMemory[scope] = nodeId
    }

    fun preferredNodeForScope(scope: SettingsFocusScope, availableNodeIds: Set<String>): String? {
        // Passes null when nothing was remembered for this scope; the policy picks from
        // availableNodeIds.
        return SettingsFocusPolicy.preferredNode(settingsFocusMemory[scope], availableNodeIds)
    }

    fun setAppearanceTab(tab: AppearanceTab) {
        updateSettingsState { it.copy(appearanceTab = tab) }
    }

    fun cycleAppearanceTab(delta: Int) {
        val tabs = AppearanceTab.values()
        updateSettingsState { state ->
            state.copy(
                appearanceTab = tabs[SettingsTabSwitchPolicy.move(state.appearanceTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setScrapingTab(tab: ScrapingTab) {
        updateSettingsState { it.copy(scrapingTab = tab) }
    }

    fun cycleScrapingTab(delta: Int) {
        val tabs = ScrapingTab.values()
        updateSettingsState { state ->
            state.copy(
                scrapingTab = tabs[SettingsTabSwitchPolicy.move(state.scrapingTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setControlsTab(tab: ControlsTab) {
        updateSettingsState { it.copy(controlsTab = tab) }
    }

    fun cycleControlsTab(delta: Int) {
        val tabs = ControlsTab.values()
        updateSettingsState { state ->
            state.copy(
                controlsTab = tabs[SettingsTabSwitchPolicy.move(state.controlsTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setAudioTab(tab: AudioTab) {
        updateSettingsState { it.copy(audioTab = tab) }
    }

    fun cycleAudioTab(delta: Int) {
        val tabs = AudioTab.values()
        updateSettingsState { state ->
            state.copy(
                audioTab = tabs[SettingsTabSwitchPolicy.move(state.audioTab.ordinal, delta, tabs.size)]
            )
        }
    }

    fun setCollectionEditorTab(tab: CollectionEditorTab) {
        updateSettingsState { it.copy(collectionEditorTab = tab) }
    }

    fun cycleCollectionEditorTab(delta: Int) {
        val tabs = CollectionEditorTab.values()
        updateSettingsState { state ->
            state.copy(
                collectionEditorTab = tabs[SettingsTabSwitchPolicy.move(state.collectionEditorTab.ordinal, delta, tabs.size)]
            )
        }
    }
}
