/*
 * Gathers what the settings panel needs (view models, a combined settings snapshot, platforms, ROM
 * counts, a focus requester and many UI callbacks) and hands it all to SettingsScreenPanelContent
 * from one composable. Most values pass through unchanged. The settings, user collection and focus
 * values are read as Compose State, so a change to them recomposes the content. The only logic
 * added here is a focus callback: it records whether the panel content holds focus and turns off
 * auto-focus once it does. The caller owns the three mutable focus states and sees the writes made
 * here.
 */
package com.obnelia.launcher.ui.settings

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Keeps only its constructor inputs. Build it with the current values, then call Content inside a
 * composition.
 */
internal class SettingsScreenContent(
    private val settingsViewModel: SettingsViewModel,
    private val homeViewModel: HomeViewModel,
    private val scrapingViewModel: ScrapingViewModel,
    private val combinedSettingsState: SettingsUiState,
    private val platforms: List<PlatformWithDetails>,
    private val romCounts: Map<String, Int>,
    private val onNavigateBack: () -> Unit,
    private val handleBackNavigation: () -> Unit,
    private val shouldReturnToHomeFromCollectionEdit: Boolean,
    private val sectionRailFocusRequester: FocusRequester,
    private val onRestartApp: () -> Unit,
    private val onSelectAssetsFolder: () -> Unit,
    private val onSelectBackupFile: () -> Unit,
    private val onAddRomRootFolder: () -> Unit,
    private val onRegrantRomFolder: (String) -> Unit,
    private val onSetPlatformOverride: (String) -> Unit,
    private val onRescanPlatformOverride: (String) -> Unit,
    private val onCancelPlatformOverrideScan: (String) -> Unit,
    private val onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    private val onClearExternalRoot: () -> Unit,
    private val onCancelExternalRootScan: () -> Unit,
    private val onRescanExternalRoot: () -> Unit,
    private val onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    private val onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    private val romRootActionsEnabled: Boolean,
    private val onTriggerPlatformWizard: () -> Unit,
    private val requestRomRootRemoval: (RomRootItem) -> Unit,
    private val settingsState: State<SettingsUiState>,
    private val userCollectionsState: State<List<UserCollection>>,
    private val hasFocusState: MutableState<Boolean>,
    private val contentHasFocusState: MutableState<Boolean>,
    private val allowAutoFocusState: MutableState<Boolean>,
) {
    // Reading the State objects through delegates subscribes this scope, so a new settings
    // snapshot, collection list or focus value recomposes it.
    @Composable
    fun Content() {
        // state is the live value of settingsState, while combinedSettingsState is the fixed
        // constructor value; the panel receives both separately.
        val state by settingsState
        val userCollections by userCollectionsState
        // hasFocus is only read here. The panel reports its own focus through onFocusStateChanged,
        // which writes to contentHasFocusState instead.
        val hasFocus by hasFocusState
        // Once the content gains focus, auto-focus after a tab switch is no longer allowed
        val onFocusStateChanged = remember {
            { focused: Boolean ->
                contentHasFocusState.value = focused
                // Losing focus leaves allowAutoFocusState untouched. For example, focused true
                // then false ends with contentHasFocus false and allowAutoFocus still false, and
                // nothing in this class sets it back to true.
                if (focused) allowAutoFocusState.value = false
            }
        }
        // requestRomRootRemoval is passed under the name onRequestRemoveRomRoot, and every other
        // argument keeps its name. Because remember has no keys, the focus callback is the same
        // instance, with the states it captured first, on every recomposition.
        SettingsScreenPanelContent(
            settingsViewModel = settingsViewModel,
            homeViewModel = homeViewModel,
            scrapingViewModel = scrapingViewModel,
            settingsState = state,
            combinedSettingsState = combinedSettingsState,
            platforms = platforms,
            romCounts = romCounts,
            userCollections = userCollections,
            onNavigateBack = onNavigateBack,
            handleBackNavigation = handleBackNavigation,
            shouldReturnToHomeFromCollectionEdit = shouldReturnToHomeFromCollectionEdit,
            hasFocus = hasFocus,
            onFocusStateChanged = onFocusStateChanged,
            sectionRailFocusRequester = sectionRailFocusRequester,
            onRestartApp = onRestartApp,
            onSelectAssetsFolder = onSelectAssetsFolder,
            onSelectBackupFile = onSelectBackupFile,
            onAddRomRootFolder = onAddRomRootFolder,
            onRegrantRomFolder = onRegrantRomFolder,
            onSetPlatformOverride = onSetPlatformOverride,
            onRescanPlatformOverride = onRescanPlatformOverride,
            onCancelPlatformOverrideScan = onCancelPlatformOverrideScan,
            onLaunchExternalRootPicker = onLaunchExternalRootPicker,
            onClearExternalRoot = onClearExternalRoot,
            onCancelExternalRootScan = onCancelExternalRootScan,
            onRescanExternalRoot = onRescanExternalRoot,
            onToggleExternalRootMediaType = onToggleExternalRootMediaType,
            onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
            romRootActionsEnabled = romRootActionsEnabled,
            onTriggerPlatformWizard = onTriggerPlatformWizard,
            onRequestRemoveRomRoot = requestRomRootRemoval,
        )
    }
}
