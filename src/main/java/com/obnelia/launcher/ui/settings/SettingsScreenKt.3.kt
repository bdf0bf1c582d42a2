package com.obnelia.launcher.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.ui.home.AndroidAppSelectionRequest
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogRequest
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsBootstrapDirection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusScope
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingUiState
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig

// Small bodies that forward platform and ROM actions to the view models, the state
// readers and setters used by the screen, and the helpers that build focus scope and
// move focus or tabs.
private fun onRefreshPlatformRoms(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    platformWithDetails: PlatformWithDetails
) {
    // ROM counts are refreshed only through onComplete, so they change once the refresh reports
    // completion rather than when the call returns.
    homeViewModel.refreshPlatformRoms(
        platformWithDetails.platform.id,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

private fun onRefreshAllPlatforms(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel
) {
    // As with a single platform, the counts are reloaded once, after every platform has been
    // refreshed.
    homeViewModel.refreshAllPlatforms(
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

private fun onAddPlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    internalName: String,
    displayName: String,
    colorHex: String,
    emulatorPackage: String,
    customExtensions: String?,
    romFolders: List<String>,
    iconScale: Float
) {
    // New platforms change the ROM totals, so the counts are reloaded when the add completes.
    homeViewModel.addPlatform(
        internalName = internalName,
        displayName = displayName,
        colorHex = colorHex,
        emulatorPackage = emulatorPackage,
        customExtensions = customExtensions,
        romFolders = romFolders,
        iconScale = iconScale,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

private fun onAddCustomPlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    displayName: String,
    colorHex: String,
    emulatorPackage: String,
    amStartArguments: String,
    customExtensions: String,
    romFolders: List<String>,
    iconScale: Float
) {
    // Unlike onAddPlatform, this takes no internal name and requires non-null am start arguments
    // and extensions.
    homeViewModel.addCustomPlatform(
        displayName = displayName,
        colorHex = colorHex,
        emulatorPackage = emulatorPackage,
        amStartArguments = amStartArguments,
        customExtensions = customExtensions,
        romFolders = romFolders,
        iconScale = iconScale,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

private fun onUpdatePlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    platformWithDetails: PlatformWithDetails,
    displayName: String,
    emulatorPackage: String,
    amStartArguments: String?,
    customExtensions: String?,
    iconScale: Float,
    imagePath: String?,
    logoPath: String?,
    bannerPath: String?,
    boxArtPath: String?,
    isEnabled: Boolean,
    notes: String?,
    updateOptions: PlatformUpdateOptions
) {
    homeViewModel.updatePlatform(
        platformWithDetails = platformWithDetails,
        displayName = displayName,
        emulatorPackage = emulatorPackage,
        amStartArguments = amStartArguments,
        customExtensions = customExtensions,
        iconScale = iconScale,
        imagePath = imagePath,
        logoPath = logoPath,
        bannerPath = bannerPath,
        boxArtPath = boxArtPath,
        isEnabled = isEnabled,
        notes = notes,
        shouldRefreshRoms = updateOptions.shouldRefreshRoms &&
            !platformWithDetails.platform.isNativeAndroid,
        onRefreshRoms = { settingsViewModel.refreshRomCounts() },
        launchSettingsPatch = updateOptions.launchSettings
    )
    // Editing is cancelled as soon as updatePlatform returns, without waiting for the update or
    // the ROM refresh callback to finish.
    settingsViewModel.cancelPlatformEditing()
}

/**
 * The tab, platform screen and focus key are all null outside the sections and screens that own
 * them, so two states that differ only in unrelated fields give the same scope.
 */
private fun buildFocusScope(settingsState: SettingsUiState): SettingsFocusScope {
    return SettingsFocusScope(
        section = settingsState.selectedSection,
        tab = when (settingsState.selectedSection) {
            SettingsSection.General -> settingsState.generalTab.name
            SettingsSection.Appearance -> settingsState.appearanceTab.name
            SettingsSection.Scraping -> settingsState.scrapingTab.name
            SettingsSection.Controls -> settingsState.controlsTab.name
            SettingsSection.Audio -> settingsState.audioTab.name
            // Inside Platforms, only the collection editor contributes a tab name. The platform
            // editor and the list screens give null.
            SettingsSection.Platforms -> {
                if (settingsState.activePlatformScreen == PlatformScreen.EditCollection) {
                    settingsState.collectionEditorTab.name
                } else {
                    null
                }
            }
            else -> null
        },
        platformScreen = if (settingsState.selectedSection == SettingsSection.Platforms) {
            settingsState.activePlatformScreen
        } else {
            null
        },
        focusKey = when {
            settingsState.selectedSection != SettingsSection.Platforms -> null
            settingsState.activePlatformScreen == PlatformScreen.Edit -> settingsState.editingPlatform?.platform?.id
            settingsState.activePlatformScreen == PlatformScreen.EditCollection -> settingsState.editingCollection?.id
            else -> null
        }
    )
}

/**
 * The delta is passed unchanged to the cycle call for the current section. Sections and platform
 * screens without tabs ignore it.
 */
private fun applyTabSwitchDelta(
    settingsViewModel: SettingsViewModel,
    settingsState: SettingsUiState,
    delta: Int
) {
    when (settingsState.selectedSection) {
        SettingsSection.General -> settingsViewModel.cycleGeneralTab(delta)
        SettingsSection.Appearance -> settingsViewModel.cycleAppearanceTab(delta)
        SettingsSection.Scraping -> settingsViewModel.cycleScrapingTab(delta)
        SettingsSection.Controls -> settingsViewModel.cycleControlsTab(delta)
        SettingsSection.Audio -> settingsViewModel.cycleAudioTab(delta)
        // Only the two editor screens have tabs to cycle. Every other platform screen drops the
        // delta.
        SettingsSection.Platforms -> when (settingsState.activePlatformScreen) {
            PlatformScreen.Edit -> settingsViewModel.cyclePlatformEditorTab(delta)
            PlatformScreen.EditCollection -> settingsViewModel.cycleCollectionEditorTab(delta)
            else -> Unit
        }
        else -> Unit
    }
}

private fun moveBootstrapFocus(
    focusManager: FocusManager,
    direction: SettingsBootstrapDirection
): Boolean {
    return when (direction) {
        // Because of short-circuiting, the Previous or Next fallback runs only when the
        // directional move finds no target.
        SettingsBootstrapDirection.Up ->
            focusManager.moveFocus(FocusDirection.Up) || focusManager.moveFocus(FocusDirection.Previous)
        SettingsBootstrapDirection.Down ->
            (focusManager.moveFocus(FocusDirection.Down) || focusManager.moveFocus(FocusDirection.Next)).also {
                // A successful Down or Next move is followed by a second step, Down first and Next
                // only if Down fails, so this branch can advance focus twice. The returned value
                // reflects only the first move.
                if (it && !focusManager.moveFocus(FocusDirection.Down)) {
                    focusManager.moveFocus(FocusDirection.Next)
                }
            }
        SettingsBootstrapDirection.Left ->
            focusManager.moveFocus(FocusDirection.Left) || focusManager.moveFocus(FocusDirection.Previous)
        SettingsBootstrapDirection.Right ->
            focusManager.moveFocus(FocusDirection.Right) || focusManager.moveFocus(FocusDirection.Next)
    }
}

/**
 * Reading State.value inside composition subscribes the caller to later changes, so these readers
 * should run where recomposition is wanted.
 */
private fun readSettingsState(state: State<SettingsUiState>): SettingsUiState = state.value
private fun readCollections(state: State<List<UserCollection>>): List<UserCollection> = state.value
private fun readHomeState(state: State<HomeUiState>): HomeUiState = state.value
private fun readScrapingState(state: State<ScrapingUiState>): ScrapingUiState = state.value
private fun readStringState(state: State<String?>): String? = state.value
private fun readBooleanState(state: State<Boolean>): Boolean = state.value
private fun readOverlayCards(state: State<Map<String, OverlayCardData>>): Map<String, OverlayCardData> = state.value
private fun readScreenConfig(state: State<ScreenConfig>): ScreenConfig = state.value
private fun readSecondScreenConfig(state: State<ScreenConfig>): ScreenConfig = state.value
private fun readExternalWidgetBoardConfig(state: State<ExternalWidgetBoardConfig>): ExternalWidgetBoardConfig = state.value
private fun setRomRootRemovalState(
    state: MutableState<RomRootRemovalState>,
    value: RomRootRemovalState
) {
    // Writing a MutableState recomposes every reader of it. Passing null to the request setters
    // below clears the pending request.
    state.value = value
}

private fun setAndroidAppSelectionRequest(
    state: MutableState<AndroidAppSelectionRequest?>,
    value: AndroidAppSelectionRequest?
) {
    state.value = value
}

private fun setScrapeDialogRequest(
    state: MutableState<ScrapeDialogRequest?>,
    value: ScrapeDialogRequest?
) {
    state.value = value
}

private fun setConfirmationDialogRequest(
    state: MutableState<ConfirmationDialogRequest?>,
    value: ConfirmationDialogRequest?
) {
    state.value = value
}

private fun setOverlayConfigRequest(
    state: MutableState<OverlayConfigRequest?>,
    value: OverlayConfigRequest?
) {
    state.value = value
}
