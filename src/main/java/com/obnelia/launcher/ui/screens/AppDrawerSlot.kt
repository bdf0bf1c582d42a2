/*
 * Renders the app drawer inside a widgets screen slot by forwarding every app list, section flag
 * and callback from a fixed HomeUiState snapshot to AppDrawerContent. The state and callbacks are
 * captured as vals at construction, so showing newer state needs a new instance. Calling the
 * instance like a function composes the drawer. Nothing is held here beyond the constructor
 * arguments.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.runtime.Composable

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.models.ShortcutPlatformSelectionOption
import com.obnelia.launcher.ui.home.AppDrawerContent
import com.obnelia.launcher.ui.home.HomeUiState

/** App drawer shown in a widgets screen slot, fed from [HomeUiState] and the given callbacks. */
@Suppress("FunctionName")
internal class AppDrawerSlot(
    private val homeUiState: HomeUiState,
    private val onAppClick: (InstalledApp) -> Unit,
    private val onShortcutClick: (LauncherShortcutItem) -> Unit,
    private val onAppLongClick: (InstalledApp) -> Unit,
    private val onPinApp: (InstalledApp) -> Unit,
    private val onTogglePinShortcut: (LauncherShortcutItem) -> Unit,
    private val onDeleteShortcut: (LauncherShortcutItem) -> Unit,
    private val onSetPinnedSectionExpanded: (Boolean) -> Unit,
    private val onSetEmulatorsSectionExpanded: (Boolean) -> Unit,
    private val onSetGamesSectionExpanded: (Boolean) -> Unit,
    private val onSetShortcutsSectionExpanded: (Boolean) -> Unit,
    private val onSetAllAppsSectionExpanded: (Boolean) -> Unit,
    private val onGetShortcutUsagePlatformNames: suspend (LauncherShortcutItem) -> List<String>,
    private val onGetShortcutPlatformSelectionOptions: suspend (LauncherShortcutItem) -> List<ShortcutPlatformSelectionOption>,
    private val onApplyShortcutPlatformSelections: (LauncherShortcutItem, Set<String>) -> Unit,
    private val onUninstallApp: (InstalledApp) -> Unit,
    private val onSwapScreens: () -> Unit,
    private val onOpenSystemSettings: () -> Unit,
    private val onVolumeAdjustStart: (Int) -> Unit,
    private val onVolumeAdjustStop: () -> Unit,
) {
    /**
     * Composable entry point that composes AppDrawerContent from the captured fields. It keeps no
     * state or side effects of its own, so recomposing it repeats the same call with the same
     * snapshot.
     */
    @Composable
    operator fun invoke(isFocused: Boolean) {
        // Grid highlighting and the drawer footer are always switched off here, while the footer
        // callbacks (swap screens, system settings, volume start/stop) are still passed on. The
        // five section expanded flags are read from homeUiState, and their changes go out through
        // the onSet...SectionExpanded callbacks under the drawer's ...ExpandedChange names. The
        // two suspend loaders go out as onLoad... parameters.
        AppDrawerContent(
            installedApps = homeUiState.installedApps,
            pinnedApps = homeUiState.pinnedApps,
            pinnedShortcutApps = homeUiState.pinnedShortcutApps,
            emulatorApps = homeUiState.emulatorApps,
            gameApps = homeUiState.gameApps,
            shortcutApps = homeUiState.shortcutApps,
            otherApps = homeUiState.otherApps,
            hasShortcutHostPermission = homeUiState.hasShortcutHostPermission,
            isLaunching = homeUiState.isAppLaunching,
            pinnedSectionExpanded = homeUiState.appDrawerPinnedSectionExpanded,
            emulatorsSectionExpanded = homeUiState.appDrawerEmulatorsSectionExpanded,
            gamesSectionExpanded = homeUiState.appDrawerGamesSectionExpanded,
            shortcutsSectionExpanded = homeUiState.appDrawerShortcutsSectionExpanded,
            allAppsSectionExpanded = homeUiState.appDrawerAllAppsSectionExpanded,
            onAppClick = onAppClick,
            onShortcutClick = onShortcutClick,
            onAppLongClick = onAppLongClick,
            onPinApp = onPinApp,
            onPinShortcut = onTogglePinShortcut,
            onDeleteShortcut = onDeleteShortcut,
            onSetPinnedSectionExpanded = onSetPinnedSectionExpanded,
            onSetEmulatorsSectionExpanded = onSetEmulatorsSectionExpanded,
            onSetGamesSectionExpanded = onSetGamesSectionExpanded,
            onSetShortcutsSectionExpanded = onSetShortcutsSectionExpanded,
            onSetAllAppsSectionExpanded = onSetAllAppsSectionExpanded,
            onGetShortcutUsagePlatformNames = onGetShortcutUsagePlatformNames,
            onGetShortcutPlatformSelectionOptions = onGetShortcutPlatformSelectionOptions,
            onApplyShortcutPlatformSelections = onApplyShortcutPlatformSelections,
            onUninstallApp = onUninstallApp,
            // A drawer page of the secondary screen is never dismissed.
            onDismiss = {},
            onOpenSystemSettings = onOpenSystemSettings,
            onVolumeAdjustStart = onVolumeAdjustStart,
            onVolumeAdjustStop = onVolumeAdjustStop,
        )
    }
}
